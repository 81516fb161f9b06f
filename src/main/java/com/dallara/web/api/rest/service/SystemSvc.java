package com.dallara.web.api.rest.service;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Root path for server-wide endpoints; the named paths are fixed segments, and any other single
 * segment goes to findSubResource.
 */
@Path("/system")
public interface SystemSvc {

    /**
     * GET statistics for the Situate server.
     * 
     * @param httpreq
     * @param uriinfo
     * @return Response with JSON representation of server statistics
     */
    @GET
    @Path("statistics")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServerStats(@Context HttpServletRequest httpreq, @Context UriInfo uriinfo);

    /**
     * GET Situate user-configurable property values.
     * @param httpreq
     * @param uriinfo
     * @return Response with JSON representation of property values
     */
    @GET
    @Path("situate-properties")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSituateProperties(@Context HttpServletRequest httpreq, @Context UriInfo uriinfo);

    /**
     * PUT reset the Alert Integration.
     * 
     * @param httpreq
     * @param uriinfo
     * @return Response
     */
    @PUT
    @Path("alert-integration-reset")
    @Produces(MediaType.APPLICATION_JSON)
    public Response resetAlertIntegration(@Context HttpServletRequest httpreq, @Context UriInfo uriinfo);

    /**
     * Locates the sub-resource for the given path segment.
     * 
     * @param subResource
     */
    @Path("{subResource}")
    public Object findSubResource(@Context HttpServletRequest httpreq, @Context UriInfo uriinfo, @PathParam("subResource") final String subResource);

}
