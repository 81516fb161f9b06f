package com.dallara.web.api.rest.service;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * The server's licence information.
 */
public interface LicenseSvc {

    /**
     * Returns the licence information with a self link.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    Response getLicenseInfo(@Context HttpServletRequest httpRequest, @Context UriInfo uriInfo);
}
