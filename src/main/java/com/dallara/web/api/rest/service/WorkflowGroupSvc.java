/*
 * Declares the JAX-RS contract for workflow groups: fetching one group by id or listing all,
 * deleting, creating and updating from a JSON request body, and answering OPTIONS. Implementations
 * receive the servlet request, UriInfo and headers from the container through @Context.
 */
package com.dallara.web.api.rest.service;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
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
 * The class-level path is built from RESOURCE_PATH_NAME, so changing that constant moves every
 * endpoint.
 */
@Path("/" + WorkflowGroupSvc.RESOURCE_PATH_NAME)
public interface WorkflowGroupSvc
{
  final static String RESOURCE_PATH_NAME = "workflowGroups";
  final static String OPERATION_DELETED_NAME = "deleted";
  
  @GET
  @Produces({MediaType.APPLICATION_JSON})
  @Path(value="{id}")
  public Response getGroup(@Context HttpHeaders headers, @Context HttpServletRequest req,
    @Context UriInfo uriInfo, @PathParam(value="id") String id, @QueryParam("queue") String queue);

  @GET
  @Produces({MediaType.APPLICATION_JSON})
  public Response getGroups(@Context HttpServletRequest req, @Context UriInfo uriInfo);
  
  @DELETE
  @Path(value="{id}")
  public Response deleteGroup(@Context HttpServletRequest req, @Context UriInfo uriInfo,
    @PathParam(value="id") String id, @QueryParam("queue") String queue);
  
  @POST
  @Consumes({MediaType.APPLICATION_JSON})
  @Produces({MediaType.APPLICATION_JSON})
  public Response addGroup(@Context HttpServletRequest req, @Context UriInfo uriInfo, InputStream body);
  
  /**
   * The queue query parameter arrives here as lastQueue, and the body comes as a raw stream for
   * the implementation to parse.
   */
  @PUT
  @Path(value="{id}")
  @Consumes({MediaType.APPLICATION_JSON})
  @Produces({MediaType.APPLICATION_JSON})
  public Response updateGroup(@Context HttpServletRequest req, @Context UriInfo uriInfo,
    @PathParam(value="id") String id, @QueryParam("queue") String lastQueue,
    InputStream is);
  
  @OPTIONS
  @Produces({MediaType.APPLICATION_JSON})
  public Response getOptions(@Context UriInfo uriInfo);
}
