/*
 * Serves the workflow-instance REST calls: every call except options first resolves the caller's
 * directory from the HTTP session, then reads one instance's attributes, searches for instances,
 * or runs a named operation on one instance through execute. Instances are addressed by a
 * directory name that instanceName builds from the id and an optional state. Results go through
 * ok, which wraps them with a self link into one JSON object. Failures of the directory calls go
 * through failure, which logs them and turns them into the matching HTTP error; the only fields
 * are the two collaborators, checked once in the constructor.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Attributes;
import com.dallara.situate.BadArgumentException;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryEnumeration;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.NoJSONMappingException;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.NotImplementedException;
import com.dallara.situate.PermissionDeniedException;
import com.dallara.situate.UserPrompt2;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.server.ConfigManager;
import com.dallara.web.utils.DirBuilder;
import com.dallara.web.utils.WebApiHelper;
import com.dallara.wf.WorkflowLogRecord;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.ServiceUnavailableException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * REST resource at /workflowInstances: the runs of workflows, reached as "/workflowInstance:id=..."
 * through the directory bound to the caller's HTTP session.
 */
public class WorkflowInstanceSvcImpl implements WorkflowInstanceSvc {

    private static final Log log = LogFactory.getLog(WorkflowInstanceSvcImpl.class);

    private SituateLoginService sitDirectoryManager;
    private ConfigManager configManager;

    @Inject
    public WorkflowInstanceSvcImpl(SituateLoginService sitDirectoryManager, ConfigManager configManager) {
        // Both dependencies are checked here, so a missing binding fails with a 500 at
        // construction instead of as a null dereference inside a later request.
        if (sitDirectoryManager == null) {
            throw new WebApplicationException("Unable get workflowInstance resource, dirManager object is null",
                    Response.Status.INTERNAL_SERVER_ERROR);
        }
        this.sitDirectoryManager = sitDirectoryManager;
        if (configManager == null) {
            throw new WebApplicationException("Unable to get workflowInstance resource, configuration is invalid",
                    Response.Status.INTERNAL_SERVER_ERROR);
        }
        this.configManager = configManager;
        log.debug("Instantiating WorkflowInstanceSvc...");
    }

    /**
     * The instance's attributes, 404 when it does not exist or is not in the given state.
     */
    @Override
    public Response getWorkflowInstance(HttpServletRequest servletRequest, UriInfo uriInfo, String id, String state) {
        // Checked before the session lookup, so a missing id gives 400 even when the caller has no
        // directory.
        if (id == null || id.length() == 0) {
            throw new BadRequestException("Unable to get workflowInstance, missing or invalid workflow id");
        }
        Directory dir = getDirectoryFromRequest(servletRequest);
        Attributes attrs = null;
        try {
            // Catching Exception means runtime errors from the directory also become a logged HTTP
            // error instead of escaping unlogged.
            attrs = dir.getAttributes(instanceName(id, state));
        } catch (Exception e) {
            throw failure("Unable to get workflowInstance", e);
        }
        return ok(uriInfo, "workflowInstance", attrs);
    }

    /**
     * Every query parameter (state, queue, ...) filters the list; 200 with an empty list when none
     * matches.
     */
    @Override
    public Response getWorkflowInstances(HttpServletRequest servletRequest, UriInfo uriInfo, String workFilter,
            String queue) {
        Directory dir = getDirectoryFromRequest(servletRequest);
        List<Attributes> instances = new ArrayList<Attributes>();
        try {
            log.debug("Number of query params found: " + uriInfo.getQueryParameters().size());
            // All query parameters become filters on the search name, so workFilter and queue take
            // effect only as entries of uriInfo's parameters, together with any others the client
            // sends.
            DirBuilder dirBuilder = DirBuilder.create("/workflowInstance", uriInfo.getQueryParameters());
            DirectoryEnumeration dirEnum = dir.search(DirName.createFromString(dirBuilder.build()), false, new String[0]);
            log.debug("REST: Getting list of workflow instances in domain: "
                    + dir.getLoginPrincipal().getSituateDomain() + ", directory: " + dirBuilder);
            // One entry's attributes are read for each true returned by next, so nothing is read
            // before the first call.
            while (dirEnum.next()) {
                instances.add(dirEnum.getAttributes());
            }
        } catch (Exception e) {
            throw failure("Unable to get list of workflowInstances", e);
        }
        // The matches go under the key workflowInstances beside the self link, e.g.
        // {"link":…,"workflowInstances":[…]}.
        return ok(uriInfo, "workflowInstances", instances);
    }

    /**
     * Removes a closed instance: 204.
     */
    @Override
    public Response confirmWorkflowInstance(HttpServletRequest servletRequest, UriInfo uriInfo, String instanceId) {
        if (instanceId == null || instanceId.length() == 0) {
            throw new BadRequestException("Unable to confirm workflowInstance, missing or invalid instance id");
        }
        // The operation's result is not used; success is just the absence of an exception, after
        // which the 204 has no body.
        execute(servletRequest, instanceId, "confirm", new Object[0], "Unable to confirm workflowInstance");
        return Response.noContent().build();
    }

    /**
     * Closes the instance (again: no change): 200 with its link.
     */
    @Override
    public Response cancelWorkflowInstance(HttpServletRequest servletRequest, UriInfo uriInfo, String instanceId) {
        if (instanceId == null || instanceId.length() == 0) {
            throw new BadRequestException("Unable to cancel workflowInstance, missing or invalid instance id");
        }
        execute(servletRequest, instanceId, "cancel", new Object[0], "Unable to cancel workflowInstance");
        // Unlike the other calls, the entity here is the bare self link, not an object built by
        // ok.
        return Response.ok(WebApiHelper.buildSelfLink(uriInfo)).build();
    }

    /**
     * Answers the instance's first interact task with the response, merging the attributes into
     * its variables: 200 with the instance's attributes.
     */
    @Override
    public Response ackWorkflowInstance(HttpServletRequest servletRequest, UriInfo uriInfo, String workflowId,
            String response, Attributes additionalAttrs) {
        if (workflowId == null || workflowId.length() == 0) {
            throw new BadRequestException(
                    "Unable to send acknowledgement to workflowInstance, missing or invalid response id");
        }
        // response and additionalAttrs are passed unchecked, in this order, as the operation's two
        // arguments, so either may reach it as null.
        Object attrs = execute(servletRequest, workflowId, "ack", new Object[] {response, additionalAttrs},
                "Unable to send acknowledgement to workflowInstance");
        return ok(uriInfo, "workflowInstance", attrs);
    }

    @Override
    public Response options(UriInfo uriInfo) {
        // Static reply that touches no session or directory: the Allow header lists DELETE, GET,
        // PUT and OPTIONS and there is no body.
        return Response.status(Response.Status.NO_CONTENT).allow("DELETE", "GET", "PUT", "OPTIONS").build();
    }

    /**
     * The interact tasks the instance waits on.
     */
    @Override
    public Response getUserPrompts(HttpServletRequest servletRequest, UriInfo uriInfo, String instanceId) {
        if (instanceId == null || instanceId.length() == 0) {
            throw new BadRequestException("Unable to get user prompts, missing or invalid instance id");
        }
        Object prompts = execute(servletRequest, instanceId, "getUserPrompts", new Object[0],
                "Unable to get user prompts");
        return ok(uriInfo, "userPrompts", prompts);
    }

    /**
     * Answers the interact task that the prompt names: 200 with the instance's attributes.
     */
    @Override
    public Response setUserPrompts(HttpServletRequest servletRequest, UriInfo uriInfo, String instanceId,
            UserPrompt2 userPrompts) {
        if (instanceId == null || instanceId.length() == 0) {
            throw new BadRequestException("Unable to set user prompts, missing or invalid instance id");
        }
        // Checked after the id, so a call missing both is rejected for the id.
        if (userPrompts == null) {
            throw new BadRequestException("Unable to set user prompts, missing user prompts");
        }
        Object attrs = execute(servletRequest, instanceId, "setUserPrompts", new Object[] {userPrompts},
                "Unable to set user prompts");
        return ok(uriInfo, "workflowInstance", attrs);
    }

    /**
     * The instance's log entries from the start index on, and the index to ask for next.
     */
    @Override
    public Response getLogEntries(HttpServletRequest servletRequest, UriInfo uriInfo, String instanceId, int start) {
        // One check covers all three cases and the 400 carries no message; start 0 asks for the
        // log from its first entry.
        if (start < 0 || instanceId == null || instanceId.length() == 0) {
            throw new BadRequestException();
        }
        // The operation's result is cast to a WorkflowLogRecord array, so the operation must
        // return one.
        WorkflowLogRecord[] entries = (WorkflowLogRecord[]) execute(servletRequest, instanceId, "getLogEntries",
                new Object[] {start}, "Unable to get log entries");
        // nextIndex is start plus the number of entries returned: start 20 with 15 entries gives
        // 35, and with none it stays 20, so the client can ask again with the same value.
        return ok(uriInfo, "nextIndex", start + entries.length, "log_entries", entries);
    }

    /**
     * Runs the operation on the instance, with the failures mapped to HTTP errors.
     */
    private Object execute(HttpServletRequest request, String instanceId, String operation, Object[] args,
            String failureMessage) {
        Directory dir = getDirectoryFromRequest(request);
        try {
            // Every operation addresses the instance by id with no state filter, and the
            // operation's return value is handed back unchanged to the caller.
            return dir.executeWait(instanceName(instanceId, null), operation, args, 10000);
        } catch (Exception e) {
            throw failure(failureMessage, e);
        }
    }

    private static DirName instanceName(String id, String state) throws DirectoryException {
        // Filters are appended id first, then state; the built string is parsed back into a
        // DirName, whose DirectoryException callers catch and map through failure.
        return DirName.createFromString(
                DirBuilder.create("/workflowInstance").appendFilter("id", id).appendFilter("state", state).build());
    }

    /**
     * The session's directory: 401 without a session, 503 when none is bound to it.
     */
    private Directory getDirectoryFromRequest(HttpServletRequest request) {
        // getSession() creates a session when the request has none, so the check on the next line,
        // not this call, decides whether the caller is logged in.
        HttpSession session = request.getSession();
        WebApiHelper.isSessionAuthenticated(session);
        Directory dir = sitDirectoryManager.getDirectory(session.getId());
        if (dir == null) {
            // Thrown outside any try block, so it reaches the client as is and is not logged.
            throw new ServiceUnavailableException();
        }
        return dir;
    }

    /**
     * 200 with a JSON object of the self link and the given keys and values.
     */
    private Response ok(UriInfo uriInfo, Object... members) {
        // members must alternate a String key and its value, so its length is even.
        JSONUtils.JBuilder jb = JSONUtils.create();
        jb.startObject();
        try {
            // The self link is always the first member, before the caller's pairs, e.g.
            // ok(uriInfo, "userPrompts", p) writes {"link":…,"userPrompts":p}.
            jb.append("link", WebApiHelper.buildSelfLink(uriInfo));
            for (int i = 0; i < members.length; i += 2) {
                jb.append((String) members[i], members[i + 1]);
            }
        } catch (NoJSONMappingException e) {
            throw failure("Unable to write workflowInstance response", e);
        }
        jb.endObject();
        return Response.ok(jb.toString()).build();
    }

    /**
     * The HTTP error for a failure: NotFound 404, PermissionDenied 403, a bad argument or
     * operation 400, others 500 with the message.
     */
    private WebApplicationException failure(String message, Exception e) {
        // The stack trace is logged only when debug logging is on; otherwise only the message and
        // the cause's message.
        if (log.isDebugEnabled()) {
            log.error(message + ", " + e.getMessage(), e);
        } else {
            log.error(message + ", " + e.getMessage());
        }
        // Tested in this order; the directory's own NotFoundException is matched by its imported
        // name, and the JAX-RS one is written fully qualified to avoid the clash.
        if (e instanceof NotFoundException) {
            return new javax.ws.rs.NotFoundException();
        }
        if (e instanceof PermissionDeniedException) {
            return new ForbiddenException();
        }
        if (e instanceof BadArgumentException || e instanceof NotImplementedException) {
            // Only the 400 and 500 answers carry the message with the cause's text; the 404 and
            // 403 go out without one.
            return new BadRequestException(message + ", " + e.getMessage());
        }
        return new InternalServerErrorException(message + ", " + e.getMessage());
    }
}
