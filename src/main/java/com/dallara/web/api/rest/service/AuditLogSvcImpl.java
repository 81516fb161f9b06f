/*
 * Serves audit log queries. Request body attributes are merged with the URL query parameters and
 * turned into an AuditLogQuery with a disposition and a fixed limit. The query runs as the
 * getEntries2 operation on /audit through the caller's session directory connection. The result is
 * returned as JSON with a self link, and directory failures are mapped to 400, 404 or 500.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Any;
import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.NotImplementedException;
import com.dallara.situate.TypeException;
import com.dallara.situate.audit.AuditLogQuery;
import com.dallara.situate.audit.AuditLogQueryResult;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.utils.DirBuilder;
import com.dallara.web.utils.WebApiHelper;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.ServiceUnavailableException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuditLogSvcImpl implements AuditLogSvc {
	private static final Log log = LogFactory.getLog(AuditLogSvcImpl.class);

	private SituateLoginService sitDirectoryManager;

	@Inject
	public AuditLogSvcImpl(SituateLoginService sitDirectoryManager) {
		if (sitDirectoryManager == null) {
			throw new WebApplicationException("Unable get workflow resource, dirManager object is null", Response.Status.INTERNAL_SERVER_ERROR);
		}

		this.sitDirectoryManager = sitDirectoryManager;
		log.debug("Instantiating AuditLogSvc...");

	}

	/**
	 * Runs one audit query; the session check and the parameter merge both happen before the
	 * directory lookup.
	 */
	@Override
	public Response queryAuditRepo(HttpServletRequest request, UriInfo uriInfo, Attributes attributes) {
		// Every query is capped at 1000 entries; neither the body nor the URL can change this.
		int limit = 1000;
		// Default disposition, replaced when the body or query supplies a string disposition
		// attribute.
		String disposition = "l24";
		AuditLogQuery auditLogQuery = null;

		HttpSession session = request.getSession();
		WebApiHelper.isSessionAuthenticated(session);

		// Query parameters overwrite body attributes of the same name, except level, which the
		// body keeps.
		attributes = buildQueryParameters(attributes, uriInfo);
		Any dispositionAttr;

		if ((dispositionAttr = attributes.getAttribute("disposition")) != null) {
			try {
				// A disposition that is not a string leaves the default in place.
				disposition = dispositionAttr.getString();
			} catch (TypeException tex) {
				log.debug("Invalid diposition value passed, using default.");
			}
		}

		auditLogQuery = WebApiHelper.buildAuditLogQuery(disposition, attributes);
		auditLogQuery.setLimit(limit);

		// Outside the try, so a missing connection reaches the client as 503.
		Directory directory = getDirectoryFromSession(session);
		try {

			DirBuilder dirBuilder = DirBuilder.create("/audit");

			DirName dn = DirName.createFromString(dirBuilder.build());

			log.info("DirBuilder: " + dirBuilder.build());

			log.debug("REST: Getting audit log query results");
			// Passes 20000 to executeWait, twice the value the asset handlers pass.
			AuditLogQueryResult results = (AuditLogQueryResult) directory.executeWait(dn, "getEntries2", new Object[] { auditLogQuery },
					20000);

			JSONUtils.JBuilder jb = JSONUtils.create();
			jb.startObject();

			/*
			 * Append the self-referencing link to the base of the response.
			 */

			jb.append("link", WebApiHelper.buildSelfLink(uriInfo));
			jb.append("auditLogQueryResult", results);
			jb.endObject();

			Response.ResponseBuilder builder = Response.status(Response.Status.OK);
			builder.entity(jb.toString());

			return builder.build();

		} catch (NotImplementedException e) {
			// Each handler rethrows without cause or message, so the client sees only the status
			// while the details stay in the log.
			if (log.isDebugEnabled()) {
				log.error("400 BadRequest: Unable to get audit log events, invalid method or parameter, " + e.getMessage(), e);
			} else {
				log.error("400 BadRequest: Unable to get audit log events, invalid method or parameter, " + e.getLocalizedMessage());
			}
			// An unsupported method or parameter on the audit side is reported as 400.
			throw new BadRequestException();

		} catch (NotFoundException e) {
			if (log.isDebugEnabled()) {
				log.error("404 NotFound: Unable to get audit logs, " + e.getMessage(), e);
			} else {
				log.error("404 NotFound: Unable to get audit logs, " + e.getLocalizedMessage());
			}
			throw new javax.ws.rs.NotFoundException();

		} catch (DirectoryException e) {
			if (log.isDebugEnabled()) {
				log.error("501 InternalServerError: Unable to get audit logs, " + e.getMessage(), e);
			} else {
				log.error("501 InternalServerError: Unable to get audit logs, " + e.getMessage());
			}
			throw new InternalServerErrorException();

		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.error("501 InternalServerError: Unable to get audit logs, " + e.getMessage(), e);
			} else {
				log.error("501 InternalServerError: Unable to get audit logs, " + e.getMessage(), e);
			}
			throw new InternalServerErrorException();

		}
	}

	private Directory getDirectoryFromSession(HttpSession session) {

		Directory dir = this.sitDirectoryManager.getDirectory(session.getId());

		if (dir == null) {
			throw new ServiceUnavailableException();
		}

		return dir;

	}

	/**
	 * Looks for query parameters in the URL and stores the values in the
	 * Attributes object passed in as an argument (a new one when it is null),
	 * which is returned.
	 * 
	 * The "level" parameter is stored as an integer; all other parameters are
	 * stored as comma-separated strings.
	 */
	private Attributes buildQueryParameters(Attributes attrs, UriInfo uriInfo) {

		if (attrs == null) {
			attrs = new Attributes();
		}

		if (uriInfo != null) {
			// true asks JAX-RS for decoded values.
			MultivaluedMap<String, String> queryParamsMap = uriInfo.getQueryParameters(true);
			Set<String> queryKeys = queryParamsMap.keySet();

			/*
			 * Iterate through the query parameters, storing them in the
			 * Attributes object passed in.
			 */
			for (String key : queryKeys) {

				// level is taken from the URL only when the body did not set it, and only its
				// first value is used; a non-numeric value makes Integer.parseInt throw
				// NumberFormatException. A level already present fails both branches and is
				// ignored.
				if (key.equals("level") && attrs.getAttribute(key) == null) {
					/*
					 * The level parameter must be cast as an integer.
					 */
					attrs.setAttribute(key, Integer.parseInt(queryParamsMap.getFirst(key)));

				} else if (key != null && key.length() > 0 && !key.equals("level")) {
					List<String> queryParamValues = queryParamsMap.get(key);

					if (queryParamValues != null) {
						StringBuilder b = new StringBuilder();
						for (String v : queryParamValues) {
							// Values are joined in order with commas, so ?user=a&user=b stores
							// "a,b"; an empty first value leaves the builder empty, so the next
							// value gets no leading comma.
							if (b.length() == 0) {
								b.append(v);

							} else {
								b.append(",").append(v);

							}
						}
						attrs.setAttribute(key, b.toString());
						log.debug("Found query parameter key: " + key + " value: " + b.toString());
					}
				}

			}
		}
		return attrs;
	}

}
