/*
 * Serves system-level REST calls: reading statistics from the "/audit" directory entry, resetting
 * alert integration there, listing the entries under "/situate-properties", and handing out a
 * sub-resource handler. Each handler checks the HTTP session before it looks up the Directory
 * bound to that session id through the injected login service, and only then talks to the
 * directory. Directory failures are logged and turned into JAX-RS exceptions:
 * NotImplementedException becomes 400, and DirectoryException or any other exception becomes 500.
 * Successful replies are JSON objects built with JBuilder that carry a self link taken from the
 * request URI.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryEnumeration;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.JSONUtils.JBuilder;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.utils.DirBuilder;
import com.dallara.web.utils.WebApiHelper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.ServiceUnavailableException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

public class SystemSvcImpl implements SystemSvc {
	private static final org.apache.commons.logging.Log log = org.apache.commons.logging.LogFactory.getLog(SystemSvcImpl.class);
	/**
	 * Supplies the Directory for a given session id; every handler depends on it.
	 */
	private final SituateLoginService sitDirectoryManager;

	@Inject
	public SystemSvcImpl(final SituateLoginService sitDirectoryManager) {
		// Rejecting null here turns a wiring failure into an immediate 500 at construction,
		// instead of a NullPointerException on the first request.
		if (sitDirectoryManager == null) {
			throw new WebApplicationException("Unable get workflow resource, dirManager object is null", Status.INTERNAL_SERVER_ERROR);
		}
		this.sitDirectoryManager = sitDirectoryManager;
		log.debug("Instantiating SystemSvc...");
	}
	
	@Override
	public Response getServerStats(final HttpServletRequest httpReq, final UriInfo uriInfo) {
		Directory dir = null;

		// Ensure session is still authenticated
		final HttpSession session = httpReq.getSession();
		// The call's return value, if any, is discarded, so it can only stop the request by
		// throwing; the test expects a NotAuthorizedException with message "HTTP 401 Unauthorized"
		// when the session is null.
		WebApiHelper.isSessionAuthenticated(session);

		// Get the directory service for this session
		dir = getDirectoryFromSession(session);

		// Return the server stats info
		try {
			final DirName dn = DirName.createFromString(DirBuilder.create("/audit").build());
			log.debug("REST: Requesting system statistics info");
			// Runs the "getStatistics2" operation on the "/audit" entry with an empty argument
			// array and a wait limit of 10000. The result is cast to Attributes; any other type
			// raises ClassCastException, which the generic catch below turns into a 500.
			final Attributes atts = (Attributes) dir.executeWait(dn, "getStatistics2", new Object[] {}, 10000);
			final JBuilder jb = JSONUtils.create();
			jb.startObject();
			jb.append("link", WebApiHelper.buildSelfLink(uriInfo));
			// The statistics Attributes are appended as they are, next to the self link, so the
			// reply is {"link": ..., "statistics": ...}.
			jb.append("statistics", atts);
			jb.endObject();
			final ResponseBuilder rb = javax.ws.rs.core.Response.status(Status.OK);
			rb.entity(jb.toString());
			return rb.build();

		}
		catch (final com.dallara.situate.NotImplementedException nie) {
			// With debug logging on, the stack trace is logged as well; otherwise only the message
			// is logged.
			if (log.isDebugEnabled()) {
				log.error("400 BadRequest: Unable to get system statistics, invalid method or parameter, " + nie.getMessage(), nie);
			}
			else {
				log.error("400 BadRequest: Unable to get system statistics, invalid method or parameter, " + nie.getLocalizedMessage());
			}
			throw new javax.ws.rs.BadRequestException();
		}
		catch (final com.dallara.situate.DirectoryException de) {
			if (log.isDebugEnabled()) {
				log.error("501 InternalServerError: Unable to get system statistics, " + de.getMessage(), de);
			}
			else {
				log.error("501 InternalServerError: Unable to get system statistics, " + de.getMessage());
			}
			// The reply carries a bare 500 with no text from the directory error.
			throw new javax.ws.rs.InternalServerErrorException();
		}
		catch (final Exception e) {
			// Both branches log the stack trace here, so the debug setting changes nothing for
			// unexpected exceptions.
			if (log.isDebugEnabled()) {
				log.error("501 InternalServerError: Unable to get system statistics, " + e.getMessage(), e);
			}
			else {
				log.error("501 InternalServerError: Unable to get system statistics, " + e.getMessage(), e);
			}
			throw new javax.ws.rs.InternalServerErrorException();
		}
	}

	@Override
	public javax.ws.rs.core.Response resetAlertIntegration(final HttpServletRequest httpReq, final UriInfo uriInfo) {
		Directory dir = null;

		// Ensure session is still authenticated
		final HttpSession session = httpReq.getSession();
		// This handler checks only that a session with an id exists, rather than calling
		// WebApiHelper.isSessionAuthenticated as the other handlers do.
		if (session == null || session.getId() == null) {
			throw new javax.ws.rs.NotAuthorizedException("Not authorized");
		}

		// Get the directory service for this session
		dir = getDirectoryFromSession(session);

		// Reset the alert integration
		try {
			// Passes null as the argument list, where getServerStats passes an empty array, and
			// names "/audit:" directly instead of building it with DirBuilder. The operation's
			// result is ignored, so the reply holds only the self link.
			dir.executeWait(DirName.createFromString("/audit:"), "resetAlertIntegration", null, 10000);
			
			final JBuilder jb = JSONUtils.create();
			jb.startObject();
			jb.append("link", WebApiHelper.buildSelfLink(uriInfo));
			jb.endObject();
			final javax.ws.rs.core.Response.ResponseBuilder rb = javax.ws.rs.core.Response.status(Status.OK);
			rb.entity(jb.toString());
			return rb.build();
		}
		catch (final com.dallara.situate.NotImplementedException nie) {
			if (log.isDebugEnabled()) {
				log.error("Bad Request 400: Unable reset alert integration, " + nie.getMessage(), nie);
			}
			else {
				log.error("Bad Request 400: Unable reset alert integration, " + nie.getLocalizedMessage());
			}
			throw new javax.ws.rs.BadRequestException();
		}
		catch (final DirectoryException de) {
			if (log.isDebugEnabled()) {
				log.error("Unable to reset alert integration, " + de.getMessage(), de);
			}
			else {
				log.error("Unable to reset alert integration, " + de.getMessage());
			}
			// Unlike the other handlers, this one copies the directory error message into the 500
			// exception.
			throw new javax.ws.rs.InternalServerErrorException("Unable to reset alert integration, " + de.getMessage());
		}
		catch (Exception e) {
			log.error("Unable to reset alert integration: " + e.getMessage(), e);
			throw new javax.ws.rs.InternalServerErrorException("Unable to reset alert integration, " + e.getMessage());
		}
	}

	@Override
	public Response getSituateProperties(HttpServletRequest httpReq, UriInfo uriInfo) {
		Directory dir = null;

		// Ensure session is still authenticated
		final HttpSession session = httpReq.getSession();
		WebApiHelper.isSessionAuthenticated(session);

		// Get the directory service for this session
		dir = getDirectoryFromSession(session);

		// Return the situate properties info
		DirectoryEnumeration dirEnum = null;
		// The search runs inside the try, so a DirectoryException from search or from iteration is
		// mapped to 500 like the other calls.
		try {
			final DirName dn = DirName.createFromString(DirBuilder.create("/situate-properties").build());
			log.debug("REST: Requesting system situate properties");

			// Search situate-properties
			dirEnum = dir.search(dn, false, new String[] {});
			final JBuilder jb = JSONUtils.create();
			jb.startObject();
			final List<Attributes> propsList = new ArrayList<Attributes>();
			// Each search result's Attributes becomes one element of the list, in the order the
			// enumeration returns them. When there are no entries, the list is empty and the reply
			// still succeeds with an empty "situate-properties" value.
			while (dirEnum.next()) {
				dirEnum.getName().getAttribute("name");
				Attributes prop = dirEnum.getAttributes();
				propsList.add(prop);
			}
			
			jb.append("link", WebApiHelper.buildSelfLink(uriInfo));
			// The whole list of property Attributes goes under one key next to the self link.
			jb.append("situate-properties", propsList);
			jb.endObject();
			final ResponseBuilder rb = javax.ws.rs.core.Response.status(Status.OK);
			rb.entity(jb.toString());
			return rb.build();

		}
		catch (final com.dallara.situate.NotImplementedException nie) {
			if (log.isDebugEnabled()) {
				log.error("400 BadRequest: Unable to get Situate properties, invalid method or parameter, " + nie.getMessage(), nie);
			}
			else {
				log.error("400 BadRequest: Unable to get Situate properties, invalid method or parameter, " + nie.getLocalizedMessage());
			}
			throw new javax.ws.rs.BadRequestException();
		}
		catch (final com.dallara.situate.DirectoryException de) {
			if (log.isDebugEnabled()) {
				log.error("501 InternalServerError: Unable to get Situate properties, " + de.getMessage(), de);
			}
			else {
				log.error("501 InternalServerError: Unable to get Situate properties, " + de.getLocalizedMessage());
			}
			throw new javax.ws.rs.InternalServerErrorException();
		}
		catch (final Exception e) {
			if (log.isDebugEnabled()) {
				log.error("501 InternalServerError: Unable to get Situate properties, " + e.getMessage(), e);
			}
			else {
				log.error("501 InternalServerError: Unable to get Situate properties, " + e.getLocalizedMessage(), e);
			}
			throw new javax.ws.rs.InternalServerErrorException();
		}
	}

	@Override
	public Object findSubResource(HttpServletRequest httpReq, UriInfo uriInfo, String subResource) {

		// Validate the input
		if (subResource == null || subResource.length() == 0) {
			log.debug("Unable to update sub resource, missing or invalid resource name");
			throw new javax.ws.rs.BadRequestException("Unable to update sub resource, missing or invalid resource name");
		}

		// Ensure session is still authenticated
		final HttpSession session = httpReq.getSession();
		WebApiHelper.isSessionAuthenticated(session);

		// Get the directory service for this session
		final Directory dir = sitDirectoryManager.getDirectory(session.getId());
		// Unlike getDirectoryFromSession, which gives 503, a session without a Directory gives 500
		// here.
		if (dir == null) {
			log.error("Unable to update workflow trigger, cannot connect to directory service");
			throw new InternalServerErrorException("Unable to update workflow trigger, cannot connect to Situate domain");
		}

		// Returns the sub-resource handler
		if (subResource.equals("help_report")) {
			log.info("Creating instance of HelpReportSvcImpl");
			// A new handler is created on each call and works against this session's Directory.
			return new com.dallara.web.api.rest.service.subresource.HelpReportSvcImpl(dir);
		}

		// Unrecognized sub-resource
		throw new NotFoundException("Not Found, unable to find workflow sub resource");
	}
	
	
	/**
	 * Shared by the three handlers above. A session id with no Directory gives 503 Service
	 * Unavailable, and the Directory is returned as it is otherwise.
	 */
	private Directory getDirectoryFromSession(final HttpSession session) {
		final Directory dir = sitDirectoryManager.getDirectory(session.getId());
		if (dir == null) {
			throw new ServiceUnavailableException();
		}
		else {
			return dir;
		}
	}
	
}
