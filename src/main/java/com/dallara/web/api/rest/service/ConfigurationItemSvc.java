package com.dallara.web.api.rest.service;

import com.dallara.situate.cmdb2.CI;
import com.dallara.situate.cmdb2.HistoryQuery;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * The root path literal must stay equal to RESOURCE_PATH_NAME. Annotation values are compile-time
 * constants, so the two are kept in step by hand.
 */
@Path("/configurationItems")
public interface ConfigurationItemSvc {
	
	
	
	/**
	 * The name of the resource as it appears in the resource-path.
	 * Note this is not the actual resource path
	 * It does not have a preceeding slash and is in lowercase plural form
	 */
	public static final String RESOURCE_PATH_NAME = "configurationItems";
	
	
	/**
	 * @param guid the id of the CI to get
	 * @return a single {@link CI}
	 */	
	@GET
	@Path("{id}")
	@Produces("application/json")	
	public Response getConfigurationItem(@Context HttpHeaders headers, @Context HttpServletRequest request, @Context UriInfo uriInfo, @PathParam("id") String guid);
	

		
	/**
	 * With typeName absent, the parameter arrives as null.
	 */
	@GET
	@Produces("application/json")	
	public Response getConfigurationItems(@Context HttpServletRequest request, @Context UriInfo uriInfo, @QueryParam("typeName") String typeName);

	
	@DELETE
	@Path("{id}")
	public Response deleteConfigurationItem(@Context HttpServletRequest request, @Context UriInfo uriInfo, @PathParam("id") String id);
	
	
	@POST //create
	@Produces(MediaType.APPLICATION_JSON)
	public Response create(@Context HttpServletRequest request, @Context UriInfo uriInfo, CI newCI);
	
	
	@PUT //update
	@Path("{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response update(@Context HttpServletRequest request, @Context UriInfo uriInfo, @PathParam("id") String guid, @QueryParam("typeName") String typeName, CI updateCI);
		
	/**
	 * A PUT with no {id} segment matches this method, and a PUT with one matches update. The
	 * target CI can only come from the request body.
	 */
	@PUT //update without an id in the path
	@Produces(MediaType.APPLICATION_JSON)
	public Response bulkUpdate(@Context HttpServletRequest request, CI updateCI);

	
	/**
	 * Serves GET history/{id}. queryType is bound twice, as the int queryType and as the String
	 * queryTypeName, so both receive the same query value. A non-numeric value cannot convert to
	 * int, so JAX-RS rejects the request before this method runs; an absent int parameter arrives
	 * as 0.
	 */
	@GET
	@Path("history/{id}")
	@Produces("application/json")
	public Response getHistory(@Context HttpServletRequest request, @Context UriInfo uriInfo, @PathParam("id") String id, @QueryParam("typeName") String typeName, @QueryParam("queryType") int queryType, @QueryParam("queryOptions") int queryOptions, @QueryParam("versions") int versions, @QueryParam("first") String firstId, @QueryParam("queryType") String queryTypeName);

	

	/**
	 * 
	 * @param guid - the GUID of the CI to get the history of
	 * @param historyQuery delivered as a JSON object in the content body
	 */	
	@GET
	@Path("{id}/history")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getConfigurationItemHistory(@Context HttpServletRequest request, @Context UriInfo uriInfo, @PathParam("id") String guid, @QueryParam("typeName") String typeName, HistoryQuery historyQuery);


	/**
	 * 
	 * @param guid
	 * @param typeName
	 * @return the previous version of the CI
	 */
	@GET
	@Path("{id}/previousVersion")
	@Produces(MediaType.APPLICATION_JSON)	
	public Response getConfigurationItemPreviousVersion(@Context HttpServletRequest request, @Context UriInfo uriInfo, @PathParam("id") String guid, @QueryParam("typeName") String typeName);
	
	/**
	 * Answers OPTIONS on the collection path only. Paths below it, such as {id}, are not mapped to
	 * OPTIONS here.
	 */
	@OPTIONS
	@Produces(MediaType.APPLICATION_JSON)
	public Response getOptions(@Context UriInfo uriInfo);
}
