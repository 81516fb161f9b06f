/*
 * Declares the JAX-RS contract for the "users" resource: listing, fetching, creating, updating and
 * deleting user records. JSON is the format in and out, and each method receives the servlet
 * request and URI info through @Context. Paths with "{id}" address one user, and the rest address
 * the collection.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.dommgr.UserData2;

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

@Path("/" + UserSvc.RESOURCE_PATH_NAME)
public interface UserSvc {
		final static String RESOURCE_PATH_NAME = "users";
		final static String OPERATION_DELETED_NAME = "deleted";
		
		

	/**
	 * "cls" is optional; when it is absent, JAX-RS passes null for a String query parameter with
	 * no default.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public abstract Response getUsers(@Context HttpServletRequest httpReq, @Context UriInfo uriInfo, @QueryParam("cls") String classNameOrAlias);

	/**
	 * Only this method also receives the request HttpHeaders.
	 */
	@GET
	@Path("{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public abstract Response getUser(@Context HttpHeaders headers, @Context HttpServletRequest httpReq, @Context UriInfo uriInfo, @PathParam("id") String id);

	@DELETE
	@Path("{id}")
	public abstract Response deleteUser(@Context HttpServletRequest httpReq, @Context UriInfo uriInfo, @PathParam(value = "id") String id);
	
	/**
	 * POST goes to the collection path "/users", and the JSON body is bound to UserData2 by the
	 * registered provider.
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public abstract javax.ws.rs.core.Response createUser(@Context HttpServletRequest httpReq, @Context UriInfo uriInfo, com.dallara.situate.dommgr.UserData2 user);

	/**
	 * PUT needs both the id in the path and a JSON UserData2 body.
	 */
	@PUT
	@Path("{id}")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public abstract Response updateUser(@Context HttpServletRequest httpReq, @Context UriInfo uriInfo, @PathParam(value = "id") String id, UserData2 user);

}
