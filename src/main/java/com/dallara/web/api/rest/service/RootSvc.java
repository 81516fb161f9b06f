package com.dallara.web.api.rest.service;

import com.dallara.web.model.Link;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * The root resource: a listing of links to the top-level resources.
 */
public interface RootSvc {

    /**
     * Lists a self link and one link per top-level resource.
     *
     * @param uriInfo URI information record.
     * @return HTTP response.
     */
    Response options(UriInfo uriInfo);

    /**
     * A "self" link to the requested resource.
     *
     * @param uriInfo URI information record.
     * @return the link.
     */
    Link buildSelfLink(UriInfo uriInfo);
}
