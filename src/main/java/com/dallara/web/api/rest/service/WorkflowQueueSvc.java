package com.dallara.web.api.rest.service;

import com.dallara.situate.Attributes;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Every method sits under the "workflowQueues" root path; getWorkflowQueue and pauseQueue add the
 * queue id as a further segment.
 */
@Path("/" + WorkflowQueueSvc.RESOURCE_PATH_NAME)
public interface WorkflowQueueSvc {

    /**
     * Changing this value moves the whole resource URL, including links that clients have stored.
     */
    static final String RESOURCE_PATH_NAME = "workflowQueues";

    /**
     * Get a workflow queue by it's id
     * @param httpHeaders the http headers
     * @param httpServletRequest the http servlet request
     * @param uriInfo the uri info
     * @param id the workflow queue id
     * @return the workflow queue with the given id
     */
    @GET
    @Path("{id}")
    @Produces(value = MediaType.APPLICATION_JSON)
    public Response getWorkflowQueue(
        @Context HttpHeaders httpHeaders,
        @Context HttpServletRequest httpServletRequest,
        @Context UriInfo uriInfo,
        @PathParam("id") String id);

    /**
     * Get all workflow queues
     * @param httpServletRequest the http servlet request
     * @param uriInfo the uri info
     * @return a list of all workflow queues
     */
    @GET
    @Produces(value = MediaType.APPLICATION_JSON)
    public Response getWorkflowQueues(
        @Context HttpServletRequest httpServletRequest,
        @Context UriInfo uriInfo);
    
    /**
     * Pause Queue
     * @param httpServletRequest the http servlet request
     * @param uriInfo the uri info
     * @param id the workflow queue id
     * @param attrs the request body attributes
     * @return a paused workflow queue
     */

    @PUT
    @Path("{id}")
    @Produces(value = MediaType.APPLICATION_JSON)
    @Consumes(value = MediaType.APPLICATION_JSON)
    public Response pauseQueue(
            @Context HttpServletRequest httpServletRequest,
            @Context UriInfo uriInfo,
            @PathParam("id") String id,
            Attributes attrs);
}
