package com.dallara.web.api.rest.service;

import com.dallara.situate.Attributes;
import com.dallara.situate.UserPrompt2;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * This REST service is used to interact with workflow instances within SITuate.
 * <p/>
 * <ul>
 * <li>workflowInstances (class) - the collection of workflow instances</li>
 * <li>workflowInstances/{id} (method) - a single workflow instance</li>
 * </ul>
 */
@Path(WorkflowInstanceSvc.RESOURCE_PATH_NAME)
public interface WorkflowInstanceSvc {

   /**
    * Resource path for every method in this interface; a change moves all endpoints under a new
    * root.
    */
   public final String RESOURCE_PATH_NAME = "workflowInstances";

   /**
    * Fetches the current state of the workflow instance specified by
    * the input ID.<P>
    * <p/>
    * Content ::= <code>application/json</code><P>
    *
    * @param id in-specified workflow instance ID to fetch
    */
   @GET
   @Path("{id}")
   @Produces(MediaType.APPLICATION_JSON)
   public javax.ws.rs.core.Response getWorkflowInstance(
      @Context HttpServletRequest servletRequest,
      @Context UriInfo uriInfo,
      @PathParam("id") String id,
      @QueryParam("state") String state);

   /**
    * Returns a list of JSON objects describing the workflow instances of the specified
    * state (e.g., states, including 'active,' 'closed,' and 'failed').<P>
    * Example data within the JSON collection for each workflow instance:
    * <p/>
    * <ul>
    * <li><code>systems</code> : array of one or more instance IDs</li>
    * <li><code>instanceId</code> : a unique ID assigned to the workflow instance</li>
    * <li><code>state</code> : <code>null</code> , <code>active</code> , <code>waiting</code> , <code>closed</code></li>
    * <li><code>startTime</code> : a time representing when the workflow instance began</li>
    * <li><code>updateTime</code> : a time representing when the workflow instance was last updated</li>
    * <li><code>terminateTime</code> : a time representing when the workflow instance ended</li>
    * </ul><P>
    *
    * @param servletRequest servlet request
    * @param uriInfo        uri info
    * @param workFilter     state filter
    * @param queue          queue filter (optional)
    */
   @GET
   @Produces(MediaType.APPLICATION_JSON)
   public javax.ws.rs.core.Response getWorkflowInstances(
      @Context HttpServletRequest servletRequest,
      @Context UriInfo uriInfo,
      @QueryParam("state") String workFilter,
      @QueryParam("queue") String queue);

   /**
    * DELETE /workflowInstances/{id}
    * <p/>
    * Deletes a workflow instance.
    */
   @DELETE
   @Path("{id}")
   @Produces(MediaType.APPLICATION_JSON)
   public javax.ws.rs.core.Response confirmWorkflowInstance(
      @Context HttpServletRequest servletRequest,
      @Context UriInfo uriInfo,
      @PathParam("id") String instanceId);

   /**
    * PUT /workflowInstances/{id}
    * <p/>
    * Cancels a workflow instance.  HTTP semantics require idempotentcy; therefore the
    * semantic is "cancel".   Otherwise, if using 'DELETE' or 'POST,' the semantics seem
    * to imply that it can only be used once (how is possible to delete something twice?).
    */
   @PUT
   @Path("{id}")
   @Produces(MediaType.APPLICATION_JSON)
   public javax.ws.rs.core.Response cancelWorkflowInstance(
      @Context HttpServletRequest servletRequest,
      @Context UriInfo uriInfo,
      @PathParam("id") String instanceId);

   /**
    * Sends an acknowledgment to a currently suspended workflow waiting for this input.<P>
    * <p/>
    * Additional model attributes may be passed along to be merged into the workflow model.
    *
    * @param workflowId      workflow instance ID
    * @param response        response to the acknowledgment
    * @param additionalAttrs additional model attributes (optional)
    */
   @PUT
   @Path("{id}/ack")
   @Produces(MediaType.APPLICATION_JSON)
   @Consumes({MediaType.APPLICATION_JSON})
   javax.ws.rs.core.Response ackWorkflowInstance(
      @Context HttpServletRequest servletRequest,
      @Context UriInfo uriInfo,
      @PathParam("id") String workflowId,
      @QueryParam("response") String response,
      Attributes additionalAttrs);

   /**
    * OPTIONS /workflowInstances
    * <p/>
    * See the CORS description by the W3C at:
    * <p/>
    * - http://www.w3.org/TR/cors/
    * - http://www.html5rocks.com/en/tutorials/cors/
    * - http://www.w3.org/TR/cors/#access-control-allow-origin-response-header
    * <p/>
    * Meanwhile, here's a refresher from the HTTP book:
    * The Access-Control-Allow-Origin header states what sites have permission; for example:
    * Access-Control-Allow-Origin: http://bar.example
    * <p/>
    * This says that the other site (http://bar.example) is allowed to access
    * resources from this server.  The wildcard '*' may also be used.
    * <p/>
    * The Access-Control-Max-Age: states for how long the response to the preflight request is valid.
    * <p/>
    * OPTIONS is an HTTP method originally intended "to allow a client to determine the options
    * and/or requirements associated with a resource, or the capabilities of a server, without
    * implying a resource operation or initiating a resource retrieval."
    */
   @OPTIONS
   @Produces({MediaType.APPLICATION_JSON})
   public Response options(
      @Context UriInfo uriInfo);

   /**
    * GET /workflowInstances/{instance}/user-prompts
    * <p/>
    * Returns a collection of messages for the specified workflow instance.  The messages
    * (i.e., user prompts) have been constructed at runtime and sent to users
    * for acknowledgement.
    */
   @GET
   @Path("{id}/user-prompts")
   @Produces({MediaType.APPLICATION_JSON})
   public Response getUserPrompts(
      @Context HttpServletRequest servletRequest,
      @Context UriInfo uriInfo,
      @PathParam("id") String instanceId);

   /**
    * PUT /workflowInstances/{instance}/user-prompts
    * <p/>
    * Sets the user prompts for this workflow instance resource.<P>
    * The workflow instance ID is specified as a parameter.
    */
   @PUT
   @Path("{id}/user-prompts")
   @Produces({MediaType.APPLICATION_JSON})
   @Consumes({MediaType.APPLICATION_JSON})
   public Response setUserPrompts(
      @Context HttpServletRequest servletRequest,
      @Context UriInfo uriInfo,
      @PathParam("id") String instanceId,
      UserPrompt2 userPrompts);

   /**
    * GET /workflowInstances/{instance}/log-entries
    * <p/>
    * Returns a collection of log entries for the specified workflow instance.
    */
   @GET
   @Path("{id}/log-entries")
   @Produces({MediaType.APPLICATION_JSON})
   @Deprecated
   public Response getLogEntries(
      @Context HttpServletRequest servletRequest,
      @Context UriInfo uriInfo,
      @PathParam("id") String instanceId,
      @QueryParam("start") int start);
}
