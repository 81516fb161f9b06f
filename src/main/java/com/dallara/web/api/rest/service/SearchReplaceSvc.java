package com.dallara.web.api.rest.service;

import com.dallara.wf.searchreplace.SearchReplace;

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
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Search and replace definitions service
 */
@Path("/" + SearchReplaceSvc.RESOURCE_PATH_NAME)

public interface SearchReplaceSvc {

    public static final String RESOURCE_PATH_NAME = "searches";
    public static final String OPERATION_DELETED_NAME = "deleted";

    /**
     * Returns the search & replace definition for the provided id.
     *
     * This method responds to REST requests using the following URL:
     *
     * GET /searches/{id}
     *
     * Method: GET Path: {id} Produces: APPLICATION_JSON
     *
     * @param headers injected request headers
     * @param httpRequest injected http request
     * @param uriInfo injected uri
     * @return search With REST-API Link object set
     */
    @GET
    @Path("{id}")
    @Produces({MediaType.APPLICATION_JSON})
    Response get(
            @Context HttpHeaders headers,
            @Context HttpServletRequest httpRequest,
            @Context UriInfo uriInfo,
            @PathParam("id") String id);

    /**
     * Returns links to all search definition objects.
     *
     * This method responds to REST requests using the following URL:
     *
     * GET /searches
     *
     * Method: GET
     *
     * Produces: APPLICATION_JSON
     *
     * @param httpRequest injected http request
     * @return a set of search links
     */
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    Response getItems(
            @Context HttpServletRequest httpRequest, @Context UriInfo uriInfo);

    /**
     * Deletes existing search definition.
     *
     * This method responds to REST requests using the following URL:
     *
     * DELETE /searches/{id}
     *
     * Method: DELETE Path: {id}
     *
     * @param httpRequest Http Request, used to obtain session.
     * @param uriInfo Uri Info.
     * @param id String representing the search definition ID.
     * @return response object.
     */
    @DELETE
    @Path("{id}")
    Response delete(
            @Context HttpServletRequest httpRequest,
            @Context UriInfo uriInfo,
            @PathParam("id") String id);

    /**
     * Runs the search and replace definition with the given id.
     */
    @POST
    @Path("{id}")
    @Produces({MediaType.APPLICATION_JSON})
    Response searchReplace(
            @Context HttpServletRequest httpRequest,
            @Context UriInfo uriInfo,
            @PathParam("id") String id);

    /**
     * Submits a new search and replace definition.
     *
     * This method responds to REST requests using the following URL:
     *
     * POST /searches
     *
     * Method: POST Consumes: APPLICATION_JSON Produces: APPLICATION_JSON
     *
     * @param search new search definition
     * @return Service response.
     */
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    Response submit(
            @Context HttpServletRequest httpRequest,
            @Context UriInfo uriInfo,
            SearchReplace search);

    /**
     * Updates existing search.
     *
     * This method responds to REST requests using the following URL:
     *
     * PUT /searches/{id}
     *
     * Method: PUT Path: {id} Produces: APPLICATION_JSON
     *
     * @param httpRequest
     * @param uriInfo
     * @param id
     * @param search
     *
     * @return Service response.
     */
    @PUT
    @Path("{id}")
    @Produces({MediaType.APPLICATION_JSON})
    Response update(@Context HttpServletRequest httpRequest,
            @Context UriInfo uriInfo,
            @PathParam("id") String id,
            SearchReplace search);

    /**
     * Returns options available at this URL
     *
     * This method responds to REST requests using the following URL:
     *
     * OPTIONS /searches
     *
     * Method: OPTIONS Produces: APPLICATION_JSON
     *
     * @return Service response.
     */
    @OPTIONS
    @Produces(MediaType.APPLICATION_JSON)
    Response getOptions(@Context UriInfo uriInfo);
}
