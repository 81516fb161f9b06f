/*
 * Declares the JAX-RS contract for the assets resource: listing assets filtered by groupName or
 * groupId, reading or deleting one asset by its id path segment, adding one from a JSON AssetData
 * body, and answering OPTIONS. Implementations supply the behaviour, and each method returns a raw
 * Response so status and body are chosen there.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.AssetData;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("/" + AssetSvc.RESOURCE_PATH_NAME)
public interface AssetSvc
{
	final static String RESOURCE_PATH_NAME = "assets";

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAssets(
			@Context final HttpServletRequest request,
			@Context final UriInfo uri,
			@QueryParam("groupName") final String groupName,
			@QueryParam("groupId") final String groupId);

	@GET
	@Path("{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAsset(
			@Context final HttpHeaders headers,
			@Context final HttpServletRequest request,
			@Context final UriInfo uri,
			@PathParam("id") final String id);

	/**
	 * Delete takes the id from the path plus an optional group query parameter and declares no
	 * produced media type.
	 */
	@DELETE
	@Path("{id}")
	public Response deleteAsset(
			@Context final HttpServletRequest request,
			@Context final UriInfo uri,
			@PathParam("id") final String id,
			@QueryParam("group") final String group);

	/**
	 * The JSON request body is bound to the AssetData parameter.
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response addAsset(
			@Context final HttpServletRequest request,
			@Context final UriInfo uri,
			final AssetData assetData);

	/**
	 * OPTIONS on the resource root, answered as JSON from the request's URI details.
	 */
	@OPTIONS
	@Produces( { MediaType.APPLICATION_JSON })
	public Response getOptions(final @Context UriInfo info);

}
