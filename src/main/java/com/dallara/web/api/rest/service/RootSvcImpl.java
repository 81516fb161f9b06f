/*
 * Answers GET on the root path with a JSON list of two links. The first is a self link to the
 * request's absolute path, and the second is a "workflows" link to the workflow resource. Both
 * links are built by buildResourceLink from the request's UriInfo.
 */
package com.dallara.web.api.rest.service;

import com.dallara.web.model.Link;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.GenericEntity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("/")
public class RootSvcImpl implements RootSvc {

    private static final Log log = LogFactory.getLog(RootSvcImpl.class);

    /**
     * Creates a RootSvc object.
     */
    public RootSvcImpl() {
        // empty
    }

    /**
     * @inheritDoc
     */
    @Override
    @Produces({MediaType.APPLICATION_JSON})
    @GET
    public Response options(@Context UriInfo uriInfo) {

        // Without UriInfo no link can be built, so the request fails with 500 instead of returning
        // an empty list.
        if (uriInfo == null) {
            throw new InternalServerErrorException("Unable to obtain OPTIONS, "
                    + "uriInfo is null");
        }

        log.debug("REST: Getting options for base resource");

        List<Link> options = new ArrayList<Link>();

        // self link
        Link self = buildSelfLink(uriInfo);
        options.add(self);

        // Workflow
        Link workflowLink = buildResourceLink(uriInfo, WorkflowSvcImpl.class,
                "workflows");
        options.add(workflowLink);

        log.debug("REST: Building response object for options");

        // The anonymous GenericEntity subclass keeps the List<Link> element type at runtime, so
        // the JSON writer can serialize the generic list.
        Response response = Response.ok(
                new GenericEntity<List<Link>>(options) {
        }).build();

        return response;
    }

    @Override
    public Link buildSelfLink(UriInfo uriInfo) {
        return buildResourceLink(uriInfo, null, "self");
    }

    public static Link buildResourceLink(UriInfo uriInfo, Class resourcePath,
            String rel) {

        Link result = new Link();

        if (uriInfo == null) {
            return null;
        }

        UriBuilder uriBuilder = uriInfo.getAbsolutePathBuilder();

        if (resourcePath != null) {
            uriBuilder.path(resourcePath);
        }

        result.setRel(rel);
        result.setHref(uriBuilder.build());

        return result;
    }
}
