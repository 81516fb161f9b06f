/*
 * Declares the JAX-RS contract for the /calendars resource. It covers listing calendars with an
 * optional groupName query filter, creating one from a JSON TraditionalCalendar body, and reading,
 * updating and deleting one by id. Implementations receive the servlet request and UriInfo through
 * @Context injection.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.calendar.TraditionalCalendar;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("/calendars")
public interface CalendarSvc {
	public static final String RESOURCE_PATH_NAME = "calendars";
	public static final String DIRECTORY_SERVICE_NAME = "calendar";
	public static final String OPERATION_DELETED_NAME = "deleted";

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getCalendars(@Context HttpServletRequest request, @Context UriInfo info, @QueryParam("groupName") String group);

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("{id}")
	public Response getCalendar(@Context HttpHeaders headers, @Context HttpServletRequest request, @Context UriInfo info,
			@PathParam("id") String id);

	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response create(@Context HttpServletRequest request, @Context UriInfo info, TraditionalCalendar tc);

	@PUT
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("{id}")
	public Response update(@Context HttpServletRequest request, @Context UriInfo info, @PathParam("id") String id, TraditionalCalendar tc);

	/**
	 * Only the path id identifies the calendar to delete.
	 */
	@DELETE
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("{id}")
	public Response delete(@Context HttpServletRequest request, @Context UriInfo info, @PathParam("id") String id);
}
