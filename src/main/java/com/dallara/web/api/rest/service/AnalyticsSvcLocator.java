/*
 * JAX-RS root resource at /analytics that hands requests under a format path segment to a
 * WorkflowAnalyticsSvcImpl sub-resource built per request. The injected login service is checked
 * once in the constructor and passed to each sub-resource it creates. A GET on the root itself
 * returns an empty 200 response.
 */
package com.dallara.web.api.rest.service;

import com.dallara.web.auth.SituateLoginService;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.ServiceUnavailableException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("/analytics")
public class AnalyticsSvcLocator {
	private static final Log log = LogFactory.getLog(AnalyticsSvcLocator.class);
	private SituateLoginService sitDirectoryManager;

	@Inject
	public AnalyticsSvcLocator(SituateLoginService dirManager) {
		// Refusing a null login service here with a 500 stops the locator existing without the
		// dependency every sub-resource is given.
		if (dirManager == null) {
			final String message = "Unable instantiate analytics service locator, dirManager object is null";
			throw new WebApplicationException(message,Response.Status.INTERNAL_SERVER_ERROR);
		}
		this.sitDirectoryManager = dirManager;
		log.debug("Instantiating AnalyticsSvcLocator...");
	}

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getOptions(@Context final HttpServletRequest request,
			@Context final UriInfo uri) {

		OPTIONS options = null; // TODO implement... what should this return?
		return Response.status(Response.Status.OK).build();
	}

	/**
	 * With no HTTP method annotation this is a sub-resource locator: JAX-RS passes the rest of the
	 * request to the returned object.
	 */
	@Path("{format}")
	@Consumes("application/json")
	public AnalyticsSvc getAnalyticsResource(@Context final HttpServletRequest request,
			@Context final UriInfo uri,
			@PathParam("format") String format) {
		if (format != null) {
			// A new instance per call carries this request's format, servlet request and URI
			// details.
			AnalyticsSvc svc = new WorkflowAnalyticsSvcImpl(format,request,uri,sitDirectoryManager);
			log.debug("REST: Returning sub-resource WorklfowAnalyticsSvc...");
			return svc;
		} else {
			log.debug("REST: Failed to create sub-resource AnalyticsSvc...");
			throw new ServiceUnavailableException();
		}
	}
}
