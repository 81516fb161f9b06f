package com.dallara.web.api.rest.service;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * The interact tasks that waiting workflow instances have sent to users.
 */
public interface WorkflowInteractSvc {

    /**
     * GET /workflowInteractTasks/{id}: the pending interact task with that id.
     */
    @GET
    @Path("{id}")
    @Produces(MediaType.APPLICATION_JSON)
    Response getPendingInteractTaskForWorkflow(@Context HttpHeaders headers, @Context HttpServletRequest req,
            @Context UriInfo uriInfo, @PathParam("id") String id);

    /**
     * GET /workflowInteractTasks: every pending interact task.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    Response getPendingInteractTasks(@Context HttpHeaders headers, @Context HttpServletRequest req,
            @Context UriInfo uriInfo);

    /**
     * OPTIONS /workflowInteractTasks: the methods this resource allows.
     */
    @OPTIONS
    @Produces(MediaType.APPLICATION_JSON)
    Response options(@Context UriInfo uriInfo);
}
