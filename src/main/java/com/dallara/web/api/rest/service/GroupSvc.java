/*
 * Declares the JAX-RS contract for /groups: read one group by id, list groups filtered by the cls
 * query value, delete by id, create from a JSON body under an optional parent query value, and
 * update by id from a JSON body. An implementing method that carries no JAX-RS annotations of its
 * own inherits these HTTP method, path and media-type bindings, as GroupSvcImpl's create, update
 * and delete methods do.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.grouping.GroupConfigObject;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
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

@Path("/groups")
public interface GroupSvc {
	public final static String RESOURCE_PATH_NAME = "groups";
	/**
	 * Used by the delete handler as the JSON key that marks a successful delete in its response
	 * body.
	 */
	public final static String OPERATION_DELETED_NAME = "deleted";
	
	@GET
	@Path("{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getGroup(@Context HttpHeaders headers, @Context HttpServletRequest servReq, @Context UriInfo uriInfo, @PathParam("id") String id);
	
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getGroups(@Context HttpServletRequest servReq, @Context UriInfo uriInfo
			, @QueryParam("cls") String cls);
	
	@DELETE
	@Path("{id}")
	public Response deleteGroup(@Context HttpServletRequest servReq, @Context UriInfo uriInfo
			, @PathParam("id") String id);
	
	/**
	 * Has no path segment, so a POST to /groups itself creates the group, with the body read from
	 * JSON into a GroupConfigObject.
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response createGroup(@Context HttpServletRequest servReq, @Context UriInfo uriInfo			
			, @QueryParam("parent") String parent
			, GroupConfigObject configObj);
	
	@PUT @Path("{id}")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateGroup(@Context HttpServletRequest servReq, @Context UriInfo uriInfo
			, @PathParam("id") String id
			, GroupConfigObject groupConfigObj);
}
