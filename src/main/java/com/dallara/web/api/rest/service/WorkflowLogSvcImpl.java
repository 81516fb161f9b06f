/*
 * Serves two read-only REST queries under /workflowLogs: it calls named methods on the caller's
 * session Directory and wraps each result in a JSON object with a self link. Both public methods
 * follow the same path. They check the session, fetch the Directory keyed by the session id, build
 * a DirName with DirBuilder, call executeWait with a 10000 timeout, and return 200 with the JSON
 * text. Directory failures become JAX-RS exceptions: NotImplementedException gives 400,
 * NotFoundException gives 404, and any other failure gives 500. getWorkflowLogs first fills in
 * default query attributes through buildQueryParameters, then builds its AuditLogQuery from them.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.NotImplementedException;
import com.dallara.situate.audit.AuditLogQuery;
import com.dallara.situate.audit.AuditLogQueryResult;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.model.Link;
import com.dallara.web.server.ConfigManager;
import com.dallara.web.utils.DirBuilder;
import com.dallara.web.utils.WebApiHelper;
import com.dallara.wf.WorkflowLogRecord;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.Path;
import javax.ws.rs.ServiceUnavailableException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * WorkflowLogSvcImpl operations
 * 
 */
@Path("/workflowLogs")
public class WorkflowLogSvcImpl implements WorkflowLogSvc {

	private static final Log log = LogFactory.getLog(WorkflowLogSvcImpl.class);

	/**
	 * Maps session ids to Directory objects and is read only through getDirectoryFromSession.
	 */
	private SituateLoginService sitDirectoryManager;
	private ConfigManager configManager;

	/**
	 * A null collaborator fails construction with a 500 WebApplicationException, so the resource
	 * is never created without its login service or configuration.
	 */
	@Inject
	public WorkflowLogSvcImpl(SituateLoginService sitDirectoryManager,
			ConfigManager configManager) {
		if (sitDirectoryManager == null) {
			throw new WebApplicationException(
					"Unable get workflow log resource, dirManager object is null",
					Response.Status.INTERNAL_SERVER_ERROR);
		}
		this.sitDirectoryManager = sitDirectoryManager;
		if (configManager == null) {
			throw new WebApplicationException(
					"Unable to get workflow log resource, configuration is invalid",
					Response.Status.INTERNAL_SERVER_ERROR);
		}
		this.configManager = configManager;
		log.debug("Instantiating WorkflowLogSvc...");
	}

	@Override
	public Response getWorkflowLogs(HttpServletRequest request,
			UriInfo uriInfo, String queryType,
			Attributes atts) {
		Response rsp = null;
		Link selfLink = null;
		javax.ws.rs.core.Response.ResponseBuilder rspBuilder = null;

		AuditLogQuery auditQuery = null;

		// Get the session directory
		HttpSession session = request.getSession();
		Directory dir = null;

		// The session is checked before any directory is fetched for it; nothing here reads a
		// result from the check.
		WebApiHelper.isSessionAuthenticated(session);
		// Sets the query defaults, on a fresh Attributes when atts is null, before the query is
		// built from them.
		atts = buildQueryParameters(atts);
		// create query object
		auditQuery = WebApiHelper.buildAuditLogQuery(queryType, atts);

		// This call is outside the try, so a missing directory reaches the client as 503 rather
		// than being turned into a 500 by the catch-all handler.
		dir = getDirectoryFromSession(session);

		try {
			// Get System directory
			DirBuilder dirBuilder = DirBuilder.create("/audit");
			DirName theDirName = DirName.createFromString(dirBuilder.build());

			log.info("DirBuilder: " + dirBuilder.build());

			log.debug("REST: Getting workflow logs");

			// Runs "getEntries2" on the /audit entry with the query as its only argument. A result
			// of another type fails the cast and ends in the generic handler as a 500.
			AuditLogQueryResult alqr = (AuditLogQueryResult) dir.executeWait(
					theDirName, "getEntries2", new Object[] { auditQuery }, 10000);

			// Produces an object of the form {"link": self, "workflowLogs": result}.
			JSONUtils.JBuilder jb = JSONUtils.create();
			jb.startObject();
			selfLink = WebApiHelper.buildSelfLink(uriInfo);
			jb.append("link", selfLink);
			jb.append("workflowLogs",alqr);
			jb.endObject();

			rspBuilder = Response.status(Response.Status.OK);
			rspBuilder.entity(jb.toString());
			rsp = rspBuilder.build();

		} catch (NotImplementedException e) {
			// With debug logging enabled the stack trace is logged as well; otherwise only the
			// message is. The same pattern repeats in the handlers below.
			if (log.isDebugEnabled()) {
				log.error("400 BadRequest: Unable to get workflow logs, invalid method or parameter, "
						+ e.getMessage(), e);
			} else {
				log.error("400 BadRequest: Unable to get workflow logs, invalid method or parameter, "
						+ e.getLocalizedMessage());
			}
			throw new BadRequestException();
		} catch (NotFoundException e) {
			if (log.isDebugEnabled()) {
				log.error("404 NotFound: Unable to get workflow logs, "
						+ e.getMessage(), e);
			} else {
				log.error("404 NotFound: Unable to get workflow logs, "
						+ e.getLocalizedMessage());
			}
			throw new javax.ws.rs.NotFoundException();

		} catch (DirectoryException e) {
			if (log.isDebugEnabled()) {
				log.error(
						"501 InternalServerError: Unable to get workflow logs, "
								+ e.getMessage(), e);
			} else {
				log.error(
						"501 InternalServerError: Unable to get workflow logs, "
								+ e.getMessage());
			}
			// The log text says 501, but InternalServerErrorException sends HTTP 500.
			throw new InternalServerErrorException();

		} catch (Exception e) {
			// Both branches log the stack trace for unexpected exceptions.
			if (log.isDebugEnabled()) {
				log.error("501 InternalServerError: Unable to get workflow logs, "
								+ e.getMessage(), e);
			} else {
				log.error("501 InternalServerError: Unable to get workflow logs, "
						+ e.getMessage(), e);
			}
			throw new InternalServerErrorException();

		}
		
		// Every catch block throws, so this point is reached only after the try succeeded and rsp
		// is set.
		return rsp;
	}

	@Override
	public Response getLogEntries(HttpServletRequest request,
			UriInfo uriInfo, String workflowId,
			String workflowInstanceId, int startIndex) {
		Response rsp = null;
		Link selfLink = null;
		javax.ws.rs.core.Response.ResponseBuilder rspBuilder = null;

		// Null, empty and whitespace-only ids are rejected with 400 before the session or
		// directory is touched.
		if (workflowId == null || workflowId.length() == 0
				|| "".equals(workflowId.trim())) {
			log.warn("400 BadRequest: Unable to get log entries, missing or invalid workflow id");
			throw new BadRequestException(
					"Unable to get log entries, missing or invalid workflow id");

		}

		if (workflowInstanceId == null || workflowInstanceId.length() == 0
				|| "".equals(workflowInstanceId.trim())) {
			log.warn("400 BadRequest: Unable to get log entries, missing or invalid instance id");
			throw new BadRequestException(
					"Unable to get log entries, missing or invalid instance id");
		}

		// Zero is accepted as the first index; only negative values are refused.
		if (startIndex < 0) {
			log.warn("400 BadRequest: Unable to return log entries, invalid start index.");
			throw new BadRequestException();
		}

		// Get the session directory
		HttpSession session = request.getSession();

		WebApiHelper.isSessionAuthenticated(session);

		Directory dir = getDirectoryFromSession(session);

		try {
			// Get workflow instance(s)
			DirBuilder dirBuilder = DirBuilder.create("/workflowInstance")
					.appendFilter("id",
							workflowInstanceId);

			log.debug("DirBuilder: " + dirBuilder.build());

			DirName theDirName = DirName.createFromString(dirBuilder.build());

			log.debug("REST: Getting log entries workflow " + workflowId
					+ " and instance:" + workflowInstanceId + " index: "
					+ startIndex);

			// A result that is not a WorkflowLogRecord array fails the cast and becomes a 500
			// through the generic handler.
			WorkflowLogRecord entries[] = (WorkflowLogRecord[]) dir
					.executeWait(
							theDirName,
							"getLogEntries",
							new Object[] { startIndex, workflowId },
							10000);

			/*
			 * Builds json log resource
			 */
			int nextIndex = startIndex;
			// nextIndex becomes the highest of startIndex and every entry index, plus one.
			// Example: startIndex 5 with entries indexed 5, 6 and 7 gives 8. An empty array leaves
			// it at startIndex, so the client asks from the same position again.
			if (entries != null && entries.length > 0) {
				for (WorkflowLogRecord entry : entries) {
					if (entry.getIndex() > nextIndex)
						nextIndex = entry.getIndex();
				}
				nextIndex++; // add 1 to set next index
			}

			JSONUtils.JBuilder jb = JSONUtils.create();
			jb.startObject();
			selfLink = WebApiHelper.buildSelfLink(uriInfo);
			jb.append("link", selfLink);
			// A null result is reported as nextIndex -1, which tells the client apart from the
			// empty-array case.
			if (entries == null)
				jb.append("nextIndex", -1);
			else
				jb.append("nextIndex", nextIndex);
			// The array is written as returned, so it may be null or empty.
			jb.append("log_entries", entries);
			jb.endObject();

			rspBuilder = Response.status(Response.Status.OK);
			rspBuilder.entity(jb.toString());
			rsp = rspBuilder.build();

		} catch (NotFoundException e) {
			if (log.isDebugEnabled()) {
				log.error("404 NotFound: Unable to get log entries, "
						+ e.getMessage(), e);
			} else {
				log.error("404 NotFound: Unable to get log entries, "
						+ e.getLocalizedMessage());
			}
			throw new javax.ws.rs.NotFoundException();

		} catch (NotImplementedException e) {
			if (log.isDebugEnabled()) {
				log.error("400 BadRequest: Unable to get log entries, invalid method or parameter, "
						+ e.getMessage(), e);
			} else {
				log.error("400 BadRequest: Unable to get log entries, invalid method or parameter, "
						+ e.getLocalizedMessage());
			}
			throw new BadRequestException();

		} catch (DirectoryException e) {
			if (log.isDebugEnabled()) {
				log.error(
						"501 InternalServerError: Unable to get log entries, "
								+ e.getMessage(), e);
			} else {
				log.error(
						"501 InternalServerError: Unable to get log entries, "
								+ e.getMessage());
			}
			throw new InternalServerErrorException();

		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.error("501 InternalServerError: Unable to get log entries, "
						+ e.getMessage(), e);
			} else {
				log.error("501 InternalServerError: Unable to get log entries, "
						+ e.getMessage());
			}
			throw new InternalServerErrorException();

		}

		// Reached only on success, because each handler throws.
		return rsp;
	}

	/**
	 * The lookup is keyed by the servlet session id. When no directory exists for it,
	 * ServiceUnavailableException yields 503.
	 */
	private Directory getDirectoryFromSession(HttpSession session) {
		Directory theDir = null;
		theDir = this.sitDirectoryManager.getDirectory(session.getId());

		if (theDir == null) {
			throw new ServiceUnavailableException();
		}

		return theDir;
	}

	/*
	 * Sets default query attributes for the log query
	 * 
	 * @param qAtts The query attributes
	 */
	private Attributes buildQueryParameters(Attributes qAtts) {

		// A null argument is replaced by a fresh Attributes. Otherwise the caller's object is
		// changed in place and returned, which is why getWorkflowLogs reassigns atts.
		if (qAtts == null)
			qAtts = new Attributes();

		// Restrict the query to workflow instances
		qAtts.setAttribute("entryClass", "WorkflowInstance");

		// Force the search criteria to be case sensitive
		if (qAtts.getAttribute("caseSensitive") == null)
			qAtts.setAttribute("caseSensitive", true);

		// Force the search criteria to be an exact match
		if (qAtts.getAttribute("exactMatch") == null)
			qAtts.setAttribute("exactMatch", true);

		if (qAtts.getAttribute("assets") == null) {
		}

		if (qAtts.getAttribute("users") == null) {
		}

		// add the condition for complete workflow instance mask
		if (qAtts
				.getAttribute("completeWorkflowMask") == null)
			qAtts.setAttribute(
					"completeWorkflowMask", true);

		if (qAtts.getAttribute("name") == null) {
		}

		if (qAtts.getAttribute("group") == null) {
		}

		// Require the group to be null
		qAtts.setAttribute("requireGroupNull", true);

		if (qAtts.getAttribute("queueName") == null) {
		}

		// entryClass and requireGroupNull are always overwritten, while caseSensitive, exactMatch
		// and completeWorkflowMask default to true only when absent. Example: a caller's
		// exactMatch=false survives, but its requireGroupNull=false becomes true.
		return qAtts;
	}

}
