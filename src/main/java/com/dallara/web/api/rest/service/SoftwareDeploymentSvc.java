package com.dallara.web.api.rest.service;

import com.dallara.situate.Attributes;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * SoftwareDeployment service interface.
 *
 */
@Path("/softwareDeployments")
public interface SoftwareDeploymentSvc {



    /**
     * Services a REST Get Software Deployment request.
     * Returns a SoftwareDeployment.
     */
    @GET
    @Path("{id}")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response getSoftwareDeployment(
        @Context HttpServletRequest request,
        @Context UriInfo uriInfo);




    /**
     * Services a REST Get Software Deployments request.
     * Returns an AttributesList.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response getSoftwareDeployments(
        @Context HttpServletRequest request,
        @Context UriInfo uriInfo);



    /**
     * Services a REST Create Software Deployment request.
     * Returns a Software Deployment.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response createSoftwareDeployment(
        @Context HttpServletRequest request,
        @Context UriInfo uriInfo,
        Attributes newSoftwareDeploymentAttributes);


    /**
     * Services a REST Update Software Deployment request.
     * Returns a Software Deployment
     */
    @PUT
    @Path("{ciId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateSoftwareDeployment(
        @Context HttpServletRequest request,
        @Context UriInfo uriInfo,
        @PathParam("ciId") String ciId,
        Attributes newSoftwareDeploymentAttributes);



}
