package com.dallara.web.api.rest.service;

import com.dallara.situate.Attributes;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * The server's audit records.
 */
@Path("/auditLogs")
public interface AuditLogSvc {

    /**
     * POST /auditLogs: the audit records that match the query attributes of the JSON body and of
     * the URL's query parameters.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    Response queryAuditRepo(@Context HttpServletRequest request, @Context UriInfo uriInfo, Attributes attributes);
}
