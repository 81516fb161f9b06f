/*
 * JAX-RS sub-resource contract for changing an admin hold: a PATCH that takes a JSON Attributes
 * body, along with the servlet request and URI info, and answers with JSON.
 */
package com.dallara.web.api.rest.service.subresource;

import com.dallara.situate.Attributes;
import com.dallara.web.http.PATCH;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

public interface AdminHoldSvc {
  @PATCH
  @Consumes("application/json")
  @Produces("application/json")
  Response updateAdminHold(
          @Context HttpServletRequest servletRequest, 
          @Context UriInfo info,
          Attributes attributes);
}
