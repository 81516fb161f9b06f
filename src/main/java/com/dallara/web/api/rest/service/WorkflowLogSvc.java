package com.dallara.web.api.rest.service;

import com.dallara.situate.Attributes;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * The logs of workflow runs.
 */
public interface WorkflowLogSvc {

    /**
     * GET /workflowLogs?queryType=: the audit records of workflow instances; the optional JSON
     * body holds further query attributes.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    Response getWorkflowLogs(@Context HttpServletRequest request, @Context UriInfo uriInfo,
            @QueryParam("queryType") String queryType, Attributes atts);

    /**
     * GET /workflowLogs/{workflowId}/{instanceId}?start=: the log entries of one run of a
     * workflow from the start index on, with the index to ask for next.
     */
    @GET
    @Path("{workflowId}/{instanceId}")
    @Produces(MediaType.APPLICATION_JSON)
    Response getLogEntries(@Context HttpServletRequest request, @Context UriInfo uriInfo,
            @PathParam("workflowId") String workflowId, @PathParam("instanceId") String workflowInstanceId,
            @QueryParam("start") int startIndex);
}
