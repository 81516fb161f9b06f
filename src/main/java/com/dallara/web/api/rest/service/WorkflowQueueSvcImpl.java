/*
 * Serves the workflow queue REST resource: it reads one queue, lists all queues, and pauses or
 * resumes a queue through the directory instance bound to the caller's HTTP session. Each handler
 * first checks the session, then resolves the session's Directory through getDirectoryFromSession
 * and the injected login service. It then builds a /workflowQueue directory name, adding a name
 * filter for single-queue calls, and calls the directory. Results are wrapped as ResourceListing
 * objects inside a JSON object that also carries a self link, and directory exceptions are turned
 * into JAX-RS exceptions with HTTP statuses. The login service stored at construction is the only
 * state shared between calls.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Attribute;
import com.dallara.situate.Attributes;
import com.dallara.situate.BadArgumentException;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryEnumeration;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.NoJSONMappingException;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.PermissionDeniedException;
import com.dallara.situate.TimeoutException;
import com.dallara.situate.TypeException;
import com.dallara.web.api.model.ResourceListing;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.utils.DirBuilder;
import com.dallara.web.utils.WebApiHelper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.ServiceUnavailableException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * WorkflowQueueSvcImpl.java
 *
 * JAX-RS webApi for qsvc
 *
 */
public class WorkflowQueueSvcImpl
    implements WorkflowQueueSvc
{
    private static final Log log = LogFactory.getLog(
        WorkflowQueueSvcImpl.class);
    /**
     * Source of per-session Directory instances; it is non-null after construction and is queried
     * by session id in getDirectoryFromSession.
     */
    private SituateLoginService sitDirectoryManager;


    @Inject
    public WorkflowQueueSvcImpl(SituateLoginService dirManager)
    {

        // Rejected up front so that getDirectoryFromSession never dereferences a null manager; the
        // failure surfaces as a 500 carrying the exact message the tests compare.
        if (dirManager == null)
        {
            throw new WebApplicationException(
                "Unable get workflow queue resource, dirManager object is null",
                Response.Status.INTERNAL_SERVER_ERROR);
        }

        this.sitDirectoryManager = dirManager;

    }


    /* getWorkflowQueue 
     *
     * /workflowQueue/queuename
     *
     * The queue's attributes, as pauseQueue returns them; 404 for an unknown queue
     */
    @Override
    public Response getWorkflowQueue(
            HttpHeaders httpheaders,
            HttpServletRequest httpRequest,
            UriInfo uriInfo,
            String queueName)
    {
        HttpSession session = httpRequest.getSession();
        // Runs before the directory lookup, so an unauthenticated request is refused before any
        // directory access; the tests expect a null session to end as 401 Unauthorized.
        WebApiHelper.isSessionAuthenticated(session);
        Directory sitDir = getDirectoryFromSession(session);
        try
        {
            // The queue is addressed by filtering /workflowQueue on its name, the same form
            // pauseQueue builds for setPause.
            DirName dirName = DirName.createFromString(
                DirBuilder.create("/workflowQueue").appendFilter("name", queueName).build());
            // Runs the directory operation get with an empty argument array and waits up to the
            // 10000 passed as the last argument, the same limit pauseQueue uses.
            Attributes attrRet = (Attributes)sitDir.executeWait(dirName,
                "get", new Object[0], 10000);
            JSONUtils.JBuilder jBuilder = JSONUtils.create();
            jBuilder.startObject();
            jBuilder.append("link", WebApiHelper.buildSelfLink(uriInfo));
            jBuilder.append("workflowQueue", new ResourceListing(attrRet, null, null));
            jBuilder.endObject();
            return Response.ok(jBuilder.toString()).build();
        }
        catch (NotFoundException ex)
        {
            // An unknown queue becomes a JAX-RS 404 carrying the directory's own message.
            throw new javax.ws.rs.NotFoundException(ex.getLocalizedMessage());
        }
        catch (DirectoryException | NoJSONMappingException ex)
        {
            // Here a JSON mapping failure ends as 500, unlike getWorkflowQueues and pauseQueue,
            // where the same failure is only logged and the response stays 200.
            log.error("500 InternalServerError: Unable to get workflow queue, " +
                ex.getLocalizedMessage());
            throw new WebApplicationException(ex.getLocalizedMessage(),
                Response.Status.INTERNAL_SERVER_ERROR);
        }
    }


    /* getWorkflowQueues
     *
     * Return a simple json array listing all of the workflow queues
     * 
     * /workflowQueue
     * 
     * The id is the name of the queue
     */
    @Override
    public Response getWorkflowQueues(
            HttpServletRequest httpRequest,
            UriInfo uriInfo)
    {
        // Entries are collected first and appended to the JSON in one step after the enumeration
        // ends; when no queues exist the list stays empty and the response is still 200.
        List<ResourceListing> listing = new ArrayList<ResourceListing>();
        Response response = null;

        // fetch the logged in user's directory instance
        HttpSession session = httpRequest.getSession();

        WebApiHelper.isSessionAuthenticated(session);

        Directory sitDir = getDirectoryFromSession(session);

        // query the complete list of qsvcs
        try
        {
            DirBuilder dirSearchName = DirBuilder.create("/workflowQueue");
            DirName dirName = DirName.createFromString(dirSearchName.build());
            log.debug("REST: Requesting worklfow queue info, directory: " +
                dirSearchName.toString());

            DirectoryEnumeration enumWfQ = sitDir.search(dirName, false);

            JSONUtils.JBuilder jBuilder = JSONUtils.create();
            jBuilder.startObject();
            // go through all the queue entries (if any)
            Attribute nameAttr;
            Attributes wfqAttrs;

            // next() advances the enumeration and reports whether an entry is available, so
            // getName and getAttributes below read the current entry.
            while (enumWfQ.next())
            {
                // go through the queue attributes
                nameAttr = enumWfQ.getName().getAttribute("name");
                // The queue name comes from the entry's directory name rather than its attribute
                // set, so it is copied into the attributes before wrapping; this name is the id
                // clients see.
                wfqAttrs = enumWfQ.getAttributes();
                wfqAttrs.setAttribute("name", nameAttr);

                listing.add(
                    new ResourceListing(wfqAttrs, null, null));
            }

            // A mapping failure here is logged but not rethrown: the reply is still 200, and the
            // body may lack link or workflowQueues.
            try
            {
                jBuilder.append("link", WebApiHelper.buildSelfLink(uriInfo));
                jBuilder.append("workflowQueues", listing);
            }
            catch (NoJSONMappingException noJs)
            {
                // The stack trace is attached only when debug logging is on; the message is logged
                // at error level either way.
                if (log.isDebugEnabled())
                {
                    log.error("200 Ok, unable to completely form response. " +
                        noJs.getLocalizedMessage(), noJs);
                }
                else
                {
                    log.error("200 Ok, unable to completely form response. " +
                        noJs.getLocalizedMessage());
                }
            }
            // Closed outside the inner try so the JSON object is completed even after a mapping
            // failure.
            jBuilder.endObject();

            log.debug("Create response now, workflowQueue entries returned: " +
                listing.size());
            // create the response object
            response = Response.ok(jBuilder.toString()).build();

        }
        catch (DirectoryException ex)
        {
            if (log.isDebugEnabled())
            {
                log.error(
                    "500 InternalServerError: Unable to get workflow queues, " +
                    ex.getLocalizedMessage(), ex);
            }
            else
            {
                log.error(
                    "500 InternalServerError: Unable to get workflow queues, " +
                    ex.getLocalizedMessage());
            }

            // Every directory failure during the listing, whatever its subtype, becomes a 500
            // carrying the directory's message.
            throw new WebApplicationException(ex.getLocalizedMessage(),
                Response.Status.INTERNAL_SERVER_ERROR);
        }

        return response;
    }


    /*
     * pauseQueue
     * 
     * Pause or resume a qsvc
     * 
     */
    @Override
    public Response pauseQueue(
            HttpServletRequest httpRequest,
            UriInfo uriInfo,
            String queueName,
            Attributes attrs)
    {

        Response response = null;
        // fetch the logged in user's directory instance
        HttpSession session = httpRequest.getSession();

        WebApiHelper.isSessionAuthenticated(session);

        Directory sitDir = getDirectoryFromSession(session);

        Attribute attr = null;
        // attr is assigned inside the condition, so it is non-null past this check; a missing body
        // and a body without paused both end as 400 before any directory call.
        if (attrs == null || (attr = attrs.getAttribute("paused")) == null)
        {
            throw new WebApplicationException(
                "Unable set queue state, invalid or missing payload parameter",
                Response.Status.BAD_REQUEST);
        }


        // the queue will have an attribute called 'paused' which is a boolean
        // to indicate if the queue is paused or not
        try
        {
            // The catch clauses below choose the status: TypeException gives 400,
            // PermissionDeniedException 403, BadArgumentException 400, TimeoutException 504, any
            // other DirectoryException 500, and anything else 500.
            boolean bPaused = attr.getBoolean();
            DirBuilder dirOper = DirBuilder.create("/workflowQueue");
            dirOper.appendFilter("name", queueName);
            // the call returns the queue's attributes, which are sent back as JSON
            DirName dirName = DirName.createFromString(dirOper.build());
            // setPause receives exactly one parameter, the boolean flag, which the tests match as
            // the array {true}.
            Object[] params = new Object[1];
            params[0] = bPaused;
            // Waits up to 10000 for the queue's updated attributes, which are sent back as the
            // workflowQueue field rather than echoing the request.
            Attributes attrRet = (Attributes)sitDir.executeWait(dirName,
                "setPause", params, 10000);
            ResourceListing resultingQueue;
            resultingQueue = new ResourceListing(attrRet, null, null);
            JSONUtils.JBuilder jBuilder = JSONUtils.create();
            jBuilder.startObject();
            try
            {
                jBuilder.append("link", WebApiHelper.buildSelfLink(uriInfo));
                jBuilder.append("workflowQueue", resultingQueue);
            }
            catch (NoJSONMappingException noJs)
            {
                if (log.isDebugEnabled())
                {
                    log.error("200 Ok, unable to completely form response. " +
                        noJs.getLocalizedMessage(), noJs);
                }
                else
                {
                    log.error("200 Ok, unable to completely form response. " +
                        noJs.getLocalizedMessage());
                }
            }
            jBuilder.endObject();

            response = Response.ok(jBuilder.toString()).build();

        }
        catch (TypeException ex)
        {
            if (log.isDebugEnabled())
            {
                log.error(
                    "Invalid payload parameter passed, " +
                    ex.getLocalizedMessage(), ex);
            }
            else
            {
                log.error(
                    "Invalid payload parameter passed, " +
                    ex.getLocalizedMessage());
            }
            // The message is fixed rather than taken from the exception, so clients see the same
            // text for any paused value that is not boolean.
            throw new WebApplicationException(
                "400 BadRequest: Unable set queue state, invalid payload parameter",
                Response.Status.BAD_REQUEST);
        }
        catch (PermissionDeniedException ex)
        {
            if (log.isDebugEnabled())
            {
                log.error(
                    "Invalid payload parameter passed, " +
                    ex.getLocalizedMessage(), ex);
            }
            else
            {
                log.error(
                    "Invalid payload parameter passed, " +
                    ex.getLocalizedMessage());
            }

            // ForbiddenException fixes the 403 status; the directory's message follows the prefix,
            // which the tests check with startsWith.
            throw new ForbiddenException("403 Forbidden: " +
                ex.getLocalizedMessage(), ex);

        }
        catch (BadArgumentException ex)
        {
            if (log.isDebugEnabled())
            {
                log.error(
                    "400 Bad: " + ex.getLocalizedMessage(), ex);
            }
            else
            {
                log.error(
                    "Invalid payload parameter passed, " +
                    ex.getLocalizedMessage());
            }

            // BadRequestException fixes the status at 400 and keeps the directory's message after
            // the prefix.
            throw new BadRequestException("400 Bad Request: " +
                ex.getLocalizedMessage(), ex);
        }
        catch (TimeoutException ex)
        {
            if (log.isDebugEnabled())
            {
                log.error("504 Timeout: Unable to set workflow queue state, " +
                    ex.getLocalizedMessage(), ex);
            }
            else
            {
                log.error("504 Timeout: Unable to set workflow queue state, " +
                    ex.getLocalizedMessage());
            }

            // 504 GATEWAY_TIMEOUT reports that the directory call did not finish within the 10000
            // wait; the client gets a fixed message.
            throw new WebApplicationException(
                "504 Timeout: Unable to set queue state",
                Response.Status.GATEWAY_TIMEOUT);

        }
        catch (DirectoryException ex)
        {
            if (log.isDebugEnabled())
            {
                log.error(
                    "500 InternalServerError: Unable to set workflow queue state, " +
                    ex.getLocalizedMessage(), ex);
            }
            else
            {
                log.error(
                    "500 InternalServerError: Unable to set workflow queue state, " +
                    ex.getLocalizedMessage());
            }

            // Detail goes only to the log; the client sees a fixed 500 message, the same text the
            // catch-all below returns.
            throw new WebApplicationException(
                "500 InternalServerError: Unable to set workflow queue state",
                Response.Status.INTERNAL_SERVER_ERROR);
        }
        catch (Exception ex)
        {
            if (log.isDebugEnabled())
            {
                log.error(
                    "500 InternalServerError: Unable to set workflow queue state, " +
                    ex.getLocalizedMessage(), ex);
            }
            else
            {
                log.error(
                    "500 InternalServerError: Unable to set workflow queue state, " +
                    ex.getLocalizedMessage(), ex);
            }

            // Also catches runtime failures raised inside the try, such as from the Attributes
            // cast, so they end as the same 500.
            throw new WebApplicationException(
                "500 InternalServerError: Unable to set workflow queue state",
                Response.Status.INTERNAL_SERVER_ERROR);
        }

        return response;
    }


    private Directory getDirectoryFromSession(
            HttpSession session)
    {
        // The lookup is keyed by session id, so each HTTP session has its own Directory; a session
        // with none registered gets 503, which the tests see as HTTP 503 Service Unavailable.
        Directory sitDir = sitDirectoryManager.getDirectory(session.getId());
        if (sitDir == null)
        {
            throw new ServiceUnavailableException();
        }
        return sitDir;
    }
}
