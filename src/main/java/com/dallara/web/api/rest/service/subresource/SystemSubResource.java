package com.dallara.web.api.rest.service.subresource;

import com.dallara.situate.Attributes;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * A sub-resource below /system that carries out an action given as Attributes.
 */
public interface SystemSubResource {

    Response execute(HttpServletRequest servletRequest, UriInfo info, Attributes attributes);
}
