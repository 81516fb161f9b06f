package com.dallara.web.api.rest.service;

import com.dallara.situate.Attributes;
import com.dallara.web.http.PATCH;
import com.dallara.wf.WorkflowApproveOptions;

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
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * JAX-RS root resource for workflows. Several methods share the "{id}" path and are told apart
 * only by HTTP verb, so a new method on that path needs a verb that is not already used there.
 */
@Path("/workflows")
public interface WorkflowSvc {

  /** The path to the workflows resource. */
  final String RESOURCE_PATH_NAME = "workflows";

  /** Name of the deleted operation. */
  final String OPERATION_DELETED_NAME = "deleted";

  /**
   * Get a workflow resource.
   *
   * @param headers HTTP request headers.
   * @param servletRequest servlet request.
   * @param uriInfo URI information record.
   * @param resourceId resource ID.
   * @return HTTP response.
   */
  @GET
  @Path("{id}")
  @Produces({
      "application/json",
      "application/xml"
      })
  Response getWorkflow(@Context HttpHeaders headers, @Context HttpServletRequest servletRequest, @Context UriInfo uriInfo,
      @PathParam("id") String resourceId, @QueryParam("state") String state);

  /**
   * Get workflow resources.
   *
   * @param servletRequest servlet request.
   * @param uriInfo URI information record.
   * @param stateFilter filter for the workflow state.
   * @param queueFilter filter for the queue.
   * @param nameFilter filter for the workflow names.
   * @param isWorkflow workflow indicator.
   * @param tagFilter filter for the tag.
   * @param tagValueFilter filter for the tag value.
   * @return HTTP response.
   */
  @GET
  @Produces({
  "application/json",
  "application/xml"
  })
  Response getWorkflows(
      @Context HttpServletRequest servletRequest,
      @Context UriInfo uriInfo,
      @QueryParam("state") String stateFilter,
      @QueryParam("queue") String queueFilter,
      @QueryParam("name") String nameFilter,
      @QueryParam("workflow")  boolean isWorkflow,
      @QueryParam("tag") String tagFilter, @QueryParam("tagValue") String tagValueFilter);

  /**
   * Delete a workflow resource.
   *
   * @param servletRequest servlet request.
   * @param uriInfo URI information record.
   * @param resourceId resource ID.
   * @return HTTP response.
   */
  @DELETE
  @Path("{id}")
  Response deleteWorkflow(@Context HttpServletRequest servletRequest, @Context UriInfo uriInfo,
      @PathParam("id") String resourceId, @QueryParam("state") String state);

  /**
   * Runs the workflow named by the path id. It shares POST with createWorkflow, and JAX-RS
   * separates the two only by the "{id}" path segment. The body is bound to Attributes, and
   * trigger is passed through from the query string as given.
   */
  @POST
  @Path("{id}")
  @Produces("application/json")
  public Response execWorkflow(
     @Context HttpServletRequest servletRequest,
     @Context UriInfo info,
     @PathParam("id") String resourceId,
     @QueryParam("trigger") String trigger,
     Attributes attributes);

  /**
   * Create a new workflow resource.
   *
   * @param headers HTTP request headers.
   * @param servletRequest servlet request.
   * @param uriInfo URI information record.
   * @param preserveAclInfo preserve ACL indicator.
   * @param jobJsonDataInputStream the workflow data.
   * @return HTTP response.
   */
  @POST
  @Consumes({ "application/json", "application/xml" })
  @Produces("application/json")
  Response createWorkflow(@Context HttpHeaders headers, @Context HttpServletRequest servletRequest,
      @Context UriInfo uriInfo, @QueryParam("preserveAcl") String preserveAclInfo,
      InputStream jobJsonDataInputStream);

  /**
   * Update a workflow resource.
   *
   * @param headers HTTP request headers.
   * @param servletRequest servlet request.
   * @param uriInfo URI information record.
   * @param resourceId resource ID.
   * @param resourceJsonDataInputStream JSON data.
   * @return HTTP response.
   */
  @PUT
  @Path("{id}")
  @Produces("application/json")
  @Consumes({ "application/json", "application/xml" })
  Response updateWorkflow(@Context HttpHeaders headers, @Context HttpServletRequest servletRequest,
      @Context UriInfo uriInfo, @PathParam("id") String resourceId,
      InputStream resourceJsonDataInputStream);

  /**
   * Approve a workflow resource. 
   *
   * @param servletRequest servlet request.
   * @param uriInfo URI information record.
   * @param resourceId resource ID.
   * @param options approval information.
   * @return HTTP response.
   */
  @PATCH
  @Path("{id}")
  @Produces("application/json")
  Response approveWorkflow(@Context HttpServletRequest servletRequest, @Context UriInfo uriInfo,
      @PathParam("id") String resourceId, WorkflowApproveOptions options);

  /**
   * Sub-resource locator with no HTTP verb. JAX-RS hands the request on to the returned object,
   * which has to carry its own verb annotations, such as the PATCH on AdminHoldSvc.
   */
  @Path("{id}/{subResource}")
  Object updateWorkflowResource(
      @Context HttpServletRequest servletRequest,
      @Context UriInfo uriInfo,
      @PathParam("id") String id,
      @PathParam("subResource") String resource
      );

  /**
   * Gets the options of the workflows resource.
   *
   */
  @OPTIONS
  @Produces("application/json")
  Response getOptions(@Context UriInfo info);
}
