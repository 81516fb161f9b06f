package com.dallara.web.api.rest.service;

import com.dallara.situate.Attributes;

import javax.ws.rs.core.Response;

/**
 * Sub-resource of /analytics/{format}: its implementation carries the verb and media types.
 */
public interface AnalyticsSvc {

    /**
     * The statistics asked for by the query attributes.
     */
    Response getStats(Attributes attrs);
}
