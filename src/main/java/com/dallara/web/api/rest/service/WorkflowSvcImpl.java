/*
 * Serves the /workflows REST resource: it reads, lists, deletes, runs, creates, approves and
 * updates workflows held in a directory service, and it routes sub-resources. Each request handler
 * turns the HTTP session id into a Directory through the injected login service. Most handlers
 * then call directory.executeWait on a "/workflow" name, either filtered by workflow id or the
 * bare "/workflow:" name, with a named operation and an argument array. The results are wrapped in
 * JSON built with JBuilder, plus hypermedia links from the private link builders. Directory and
 * workflow exceptions are translated into JAX-RS HTTP exceptions, each catch picking the status.
 * The only instance state is the two final collaborators set in the constructor.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Any;
import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryEnumeration;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.JSONException;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.JSONUtils.JBuilder;
import com.dallara.situate.LicenseViolationException;
import com.dallara.situate.NoJSONMappingException;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.ObjectDisabledException;
import com.dallara.situate.PermissionDeniedException;
import com.dallara.situate.wf.WorkflowException;
import com.dallara.web.api.model.ApprovalResponse;
import com.dallara.web.api.model.ResourceListing;
import com.dallara.web.api.model.ValidationSessionResponse;
import com.dallara.web.api.rest.service.subresource.AdminHoldSvcImpl;
import com.dallara.web.api.rest.service.subresource.TriggerSvcImpl;
import com.dallara.web.api.rest.service.subresource.WorkflowContainerSvcImpl;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.http.PATCH;
import com.dallara.web.model.Link;
import com.dallara.web.utils.DirBuilder;
import com.dallara.web.utils.WebApiHelper;
import com.dallara.wf.Workflow;
import com.dallara.wf.WorkflowApproveOptions;
import com.dallara.wf.io.WorkflowIoHelper;
import com.dallara.wf.io.WorkflowIoHelperImpl;
import com.dallara.wf.validate.ValidationSession;
import com.dallara.wf.validate.ValidationSession.ValidationEntry;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Methods with an {id} path address one workflow, and the others address the whole collection.
 * Request data lives only in locals and parameters, and the fields are the logger and two final
 * collaborators.
 */
@Path("/workflows")
public class WorkflowSvcImpl 
    implements WorkflowSvc
{    
    private static final Log log = 
        LogFactory.getLog(WorkflowSvcImpl.class);
    /**
     * Looks up the per-caller Directory by session id. Every handler except getOptions asks it,
     * and a null directory is answered with a 500.
     */
    private final SituateLoginService sitDirectoryManager;
    /**
     * Used only by readWorkflowDocument, to parse XML request bodies. JSON bodies go through
     * JSONUtils instead.
     */
    private final WorkflowIoHelper wfIoHelper;

    /**
     * Both collaborators are checked here and rejected with a 500-status WebApplicationException,
     * so the handlers can dereference the fields without further null checks.
     */
    @Inject
    public WorkflowSvcImpl(SituateLoginService sitDirectoryManager, WorkflowIoHelper wfIoHelper)
    {
        super();
        
        if (sitDirectoryManager == null)
        {
            throw new WebApplicationException(
                    "Unable get workflow resource, dirManager object is null", 
                    Response.Status.INTERNAL_SERVER_ERROR);
        }
        
        this.sitDirectoryManager = sitDirectoryManager;
        
        if (wfIoHelper == null)
        {
            throw new WebApplicationException(
                    "Unable get workflow resource, wfIoHelper object is null", 
                    Response.Status.INTERNAL_SERVER_ERROR);            
        }
        this.wfIoHelper = wfIoHelper;
        
        log.debug("Instantiating WorkflowSvc...");
    }    
    
    /**
     * Loads one workflow by id. It returns XML text when the first acceptable media type has
     * subtype xml, and otherwise a JSON object holding a link and the workflow. The state query
     * parameter chooses which stored version is loaded.
     */
    @GET
    @Path("{id}")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @Override public Response getWorkflow(
            @Context HttpHeaders headers,
            @Context HttpServletRequest httpReq,
            @Context UriInfo uriInfo,
            @PathParam("id") String id,
            @QueryParam("state") String state)
    {
        // The id is validated before any session or directory work, so a missing id never costs a
        // directory lookup.
        if (id == null || id.length() == 0)
        {
            throw new BadRequestException("Missing or invalid workflow id");
        }
        
        HttpSession session = httpReq.getSession();
        if (session == null || session.getId() == null)
        {
            throw new NotAuthorizedException("Not authorized");
        }

        // The session id is the key the login service uses to find this caller's directory
        // connection.
        Directory directory = sitDirectoryManager.getDirectory(session.getId());
        if (directory == null)
        {
            log.error("Unable to get workflow resource, " +
                    "cannot connect to directory service");                  

            throw new InternalServerErrorException(
                    "Unable to get workflow resource, " +
                    "cannot connect to directory service");
        }
        
        // The match is exact and case-sensitive. ?state=submitted gives true, while
        // ?state=Submitted, ?state=approved or no state at all gives false.
        Boolean isSubmittedVersion = false;
        if (state != null)
        {
            isSubmittedVersion = state.equals("submitted");            
        }
        try
        {
            // DirBuilder adds an id filter to "/workflow", and the directory's "load" operation
            // runs on that name with the version flag as its only argument and 10000 passed as the
            // wait limit.
            Workflow workflow = (Workflow)directory.executeWait(
                    DirName.createFromString(DirBuilder.create("/workflow").appendFilter("id", id).build()),
                    "load",
                    new Object[] {isSubmittedVersion},
                    10000);

            // JAX-RS returns acceptable types sorted by client preference, so index 0 is the most
            // preferred type. For example, Accept: application/xml;q=1, application/json;q=0.5
            // selects XML.
            List<MediaType> mediaTypeList = headers.getAcceptableMediaTypes();
            MediaType requestedMediaType = null;
            if (mediaTypeList != null)
            {
                requestedMediaType = mediaTypeList.get(0);
                log.debug("Requested media type: " + requestedMediaType.getSubtype());
            }

            // This NotFoundException is the directory library's type, so it is handled by the
            // first catch below, which turns it into the JAX-RS 404.
            if (workflow == null) 
            {
                throw new NotFoundException();
            }
            else
            {
                ResponseBuilder rBuilder;
                // Only the subtype is compared, so application/xml and text/xml both take the XML
                // branch. That branch sends the serialized document with no link wrapper.
                if (requestedMediaType != null && 
                        requestedMediaType.getSubtype().equals("xml"))
                {
                    // The workflow is written into an in-memory StringWriter, and the whole text
                    // becomes the 200 entity.
                    StringWriter stringWriter = new StringWriter();
                    WorkflowIoHelperImpl.store(workflow, stringWriter);
                    rBuilder = Response.ok(stringWriter.toString());
                }
                else
                {
                    // The state value is carried onto the link so that following it loads the same
                    // version. Callers put a raw list of strings, so getFirst later yields the
                    // string itself.
                    MultivaluedHashMap<String, List<String>> queryParams = null;
                    if (state != null)
                    {
                        queryParams = new MultivaluedHashMap<String, List<String>>();
                        List list = Arrays.asList(state);
                        queryParams.put("state", list);
                    }
                    
                    // A null path segment keeps the link at the request path, for example
                    // /workflows/42?state=submitted. The rel is the workflow's name rather than
                    // "self".
                    Link selfLink = buildResourceLink(uriInfo, 
                            null, 
                            workflow.getName(),
                            queryParams);
                            
                    // The resulting body has the shape {"link": {...}, "workflow": {...}}, and
                    // JBuilder serializes the Workflow itself.
                    JBuilder jBuilder =
                        JSONUtils.create();

                    jBuilder.startObject();
                    jBuilder.append("link", selfLink);
                    jBuilder.append("workflow", workflow);
                    jBuilder.endObject();
                    
                    rBuilder = Response.status(Response.Status.OK);
                    rBuilder.entity(jBuilder.toString());
                }
                return rBuilder.build();
                
            }
        }
        catch(NotFoundException nfe)
        {
            // The stack trace is logged only at debug level. Otherwise just the message is logged,
            // which keeps routine 404s short in the log.
            if (log.isDebugEnabled())
            {
                log.error("Unable to get list of workflows, " + nfe.getMessage(), nfe);
            }
            else
            {
                log.error("Unable to get list of workflows, " + nfe.getMessage());
            }            
            // The 404 message includes the directory's own message text.
            throw new javax.ws.rs.NotFoundException(
                    "Unable to get workflow resource. " + nfe.getMessage());
         }
        catch (Exception e)
        {
            // Every other failure, including runtime errors and JSON building errors, is logged
            // with its trace and becomes a 500 that carries the message.
            log.error("Unable to get workflow resource. " + e.getMessage(), e);
            
            throw new InternalServerErrorException(
                    "Unable to get workflow resource. " + e.getMessage());
        } 
    }

    /**
     * Lists the workflows matching the request's query parameters and returns {"link": self,
     * "workflows": [...]}. With workflow=true, each entry also carries the full loaded workflow,
     * at the cost of one extra directory "load" call per row.
     */
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Override public Response getWorkflows(
            @Context HttpServletRequest httpReq,
            @Context UriInfo uriInfo,
            @QueryParam("state") String state,
            @QueryParam("queue") String queue,
            @QueryParam("name") String name,
            @QueryParam("workflow") boolean includeWorkflow,
            @QueryParam("tagKey") String tagKey,
            @QueryParam("tagValue") String tagValue)
    {
        // Collects one ResourceListing for each search hit that survives the Builtin-queue filter.
        List<ResourceListing> workflowList = new ArrayList<ResourceListing>();      

        DirName dirName = null;
        {
            HttpSession session = httpReq.getSession();
            if (session == null || session.getId() == null)
            {
                throw new NotAuthorizedException("Not authorized");
            }

            Directory directory = sitDirectoryManager.getDirectory(session.getId());
            if (directory == null)
            {
                log.error("Unable to get list of workflows, " +
                        "cannot connect to directory service");                  

                throw new InternalServerErrorException(
                        "Unable to get list of workflows, " +
                        "cannot connect to directory service");
            }
            

            
            try
            {
                log.info("Number of query params found: " + 
                        uriInfo.getQueryParameters().size());
                
                // Filtering is taken from a mutable copy of the request's query map, so removing
                // "workflow" leaves the request's own map untouched. That key only switches
                // full-workflow loading on and must not become a directory filter.
                MultivaluedMap<String, String> queryparams = 
                        new MultivaluedHashMap<String, String>(uriInfo.getQueryParameters());
                queryparams.remove("workflow");
                // The XOR is true only when exactly one of the two keys is present. ?tagKey=env
                // alone fails with 400, while both or neither pass. An empty value still counts as
                // present.
                if (queryparams.containsKey("tagKey") ^ queryparams.containsKey("tagValue") )
                {
                	throw new BadRequestException("Both tagKey and tagValue must be specified");
                }
                log.info("query paramsters: " + queryparams.toString());
                // Every remaining query parameter, such as state, queue, name, tagKey and
                // tagValue, becomes a filter on "/workflow" in the built directory name.
                DirBuilder dirBuilder = DirBuilder.create("/workflow", queryparams);
                String dirNameString = dirBuilder.build();
                log.info("DirBuilder: " + dirNameString);
                
                // The search runs on the built name, and the enumeration then gives each hit's
                // name, attributes and ACL in turn.
                DirectoryEnumeration dirEnum = directory.search(
                        DirName.createFromString(dirNameString), 
                        false);

                log.debug("REST: Getting list of workflows in domain: " + 
                        directory.getLoginPrincipal().getSituateDomain());
                log.debug("directory: " + dirBuilder.toString());

                JBuilder jBuilder = JSONUtils.create();
                jBuilder.startObject();
                 
                // next() advances the enumeration and returns false once all hits are consumed. An
                // empty search therefore yields an empty "workflows" array.
                while(dirEnum.next())
                {
                     // The id is read from the entry's name rather than its attributes and copied
                     // into the attributes, so each listing carries it.
                     Any id = dirEnum.getName().getAttribute("id");
                     
                     Attributes workflowAttrs = dirEnum.getAttributes();
                     
                     workflowAttrs.setAttribute("id", id);
                     
                     // This reads the request's original parameters. With ?queue=Builtin the
                     // filter is skipped and Builtin entries are returned, while with no queue
                     // parameter they are dropped.
                     if (uriInfo.getQueryParameters().getFirst("queue") == null)
                     {
                        // remove workflows from the Builtin queue
                         Any queueAny = workflowAttrs.getAttribute("queue");
                         if (queueAny != null && 
                                 queueAny.getString().equals("Builtin"))
                         {
                             // don't add this workflow to list of 
                             // resources to return 
                             continue;
                         }
                     }
                     
                     Any anyName = workflowAttrs.getAttribute("name");
                     // An entry without a name attribute is listed under the rel "unknown" instead
                     // of failing.
                     String workflowName = "unknown";
                     if (anyName != null)
                     {
                         workflowName = anyName.getString();
                     }
                     
                     Workflow workflow = null;
                     if (includeWorkflow)
                     {
                         // The default of 1 yields false below, so the non-submitted version is
                         // loaded. Only an int32 state of 0 selects the submitted version: 0 gives
                         // true, while 2 or a string-typed state gives false.
                         int stateParam = 1;
                         
                         // a state stored as an int32 value overrides the default
                         Any val = workflowAttrs.getAttribute("state");
                         if (val != null && val.getType() == Any.TYPE_INT32)
                         {
                             stateParam = val.getInt32();
                         }
                         Boolean isSubmittedVersion = stateParam == 0;
                         
                         // This is the same "load" call as getWorkflow, made once per listed row,
                         // so large result sets with workflow=true multiply directory round trips.
                         workflow = (Workflow)directory.executeWait(DirName.createFromString(DirBuilder.create("/workflow").appendFilter("id", id.getString()).build()),
                             "load",
                             new Object[] {isSubmittedVersion},
                             10000);
                     }
                     
                     // The link appends the id to the collection path, for example /workflows plus
                     // 42 gives /workflows/42, with the workflow name as rel. The listing's query
                     // string is not carried into it.
                     Link link = buildResourceLink(uriInfo, 
                             id.getString(), 
                             workflowName, 
                             null);
                     
                     // Combines the attributes (now including id), the entry's ACL, the per-item
                     // link and the optional full workflow, which is null unless workflow=true.
                     ResourceListing wfl = new ResourceListing(
                             workflowAttrs,
                             dirEnum.getAcl(),
                             link,
                             workflow);
                     
                     
                     workflowList.add(wfl);
                 }
                
                // Passing null gives a self link of the bare request path, without the filter
                // parameters.
                Link link = buildSelfLink(uriInfo, null);
                jBuilder.append("link", link);
                jBuilder.append("workflows", workflowList);
                
                jBuilder.endObject();
                
                return Response.ok(jBuilder.toString()).build();
            }
            /*
             * The following section handles possible exceptions that could be
             * thrown.
             */
            catch(DirectoryException de)
            {
                // Directory failures become a 500 built from the exception's cause rather than its
                // message.
                log.error("Unable to get list of workflows, " + de.getMessage(), de);
                throw new InternalServerErrorException(de.getCause());
            }
            catch(BadRequestException bre)
            {
                // The 400 from the tag check is rethrown unchanged, so the generic catch below
                // does not turn it into a 500.
                throw bre;
            }
            catch(Exception e)
            {
                log.error("Runtime exception: " + e.getMessage(), e);
                throw new InternalServerErrorException(e.getCause());
            }            
        }

    }

    /**
     * Deletes one version of a workflow through the directory "delete" operation. The version is
     * chosen by the state parameter, exactly as in getWorkflow, and success returns 200.
     */
    @DELETE
    @Path("{id}")
    @Override public Response deleteWorkflow(
            @Context HttpServletRequest httpReq,
            @Context UriInfo uriInfo,
            @PathParam("id") String id,
            @QueryParam("state") String state)
    {        
        if (id == null || id.length() == 0)
        {
            throw new BadRequestException("Unable to delete, " +
                    "missing or invalid workflow id");
        }        
        HttpSession session = httpReq.getSession();
        if (session == null || session.getId() == null)
        {
            throw new NotAuthorizedException("Not authorized");
        }
        Directory directory = sitDirectoryManager.getDirectory(session.getId());
        if (directory == null)
        {
            log.error("Unable to delete workflows resource, " +
                    "cannot connect to directory service");                  

            throw new InternalServerErrorException(
                    "Unable to delete workflows resource, " +
                    "cannot connect to directory service");
        }
        
        // Only the exact value "submitted" targets the submitted version. Any other value, or
        // none, targets the other version.
        Boolean isSubmittedVersion = false;
        if (state != null)
        {
            isSubmittedVersion = state.equals("submitted");            
        }
        
        ResponseBuilder res = null; 
        try
        {
            // The operation's result is cast to String and is expected to be the deleted
            // workflow's name.
            String deletedWf = (String)directory.executeWait(DirName.createFromString(DirBuilder.create("/workflow").appendFilter("id", id).build()),
                    "delete",
                    new Object[] {isSubmittedVersion},
                    10000);

            // The deleted workflow's name is echoed back together with a deleted flag; without a
            // name the delete failed.
            if (deletedWf != null)
            {
                JBuilder jBuilder = JSONUtils.create();
                jBuilder.startObject();
                jBuilder.append("object", "workflows");
                jBuilder.append("workflow", deletedWf);
                jBuilder.append("deleted", true);
                
                jBuilder.endObject();
                
                res = Response.ok(jBuilder.toString());                
            }
            else
            {
                // A plain Exception is thrown on purpose, so the generic catch reports it as a 500
                // with a fixed message.
                throw new Exception("No workflow deleted");
            }
        }
        catch(PermissionDeniedException pde)
        {
            // Catches are tried top to bottom, so permission and not-found cases are matched
            // before the general DirectoryException. A permission failure becomes a 403.
            if (log.isDebugEnabled())
            {
                log.error("Unable to delete workflows resource, " +
                        "permission denied. " + pde.getMessage(), pde);
            }
            else
            {
                log.error("Unable to delete workflows resource, " +
                        pde.getMessage());
            }            
            throw new ForbiddenException("Unable to delete workflows resource, " +
                    "permission denied");
        }
        catch(NotFoundException nfe)
        {
            if (log.isDebugEnabled())
            {
                log.error("Unable to delete workflows resource, " +
                        "workflow not found. " + nfe.getMessage(), nfe);
            }
            else
            {
                log.error("Unable to delete workflows resource, " +
                        "workflow not found. " + nfe.getMessage());
            }            
            // A directory not-found becomes a 404 with a fixed text, so the directory message
            // stays in the log only.
            throw new javax.ws.rs.NotFoundException(
                    "Unable to delete workflows resource, not found");
        }        
        catch(DirectoryException de)
        {
            if (log.isDebugEnabled())
            {
                log.error("Unable to delete workflows resource, " + de.getMessage(), de);
            }
            else
            {
                log.error("Unable to delete workflows resource, " + de.getMessage());
            }            
            // Other directory errors become a 500 that exposes the directory message to the
            // client.
            throw new InternalServerErrorException(de.getMessage());
        }
        catch (Exception e)
        {
            log.error("Unable to delete workflows resource, " + 
                    e.getMessage(), e);
            
            throw new InternalServerErrorException(
                    "Unable to delete workflows resource");
        }
        
        // Every path that did not set res has thrown, so res is non-null when this line is
        // reached.
        return res.build();
    }
    
    /**
     * Runs a workflow by firing the named trigger, passing the request body Attributes as its
     * variable set, which may be null. It answers 201 with the new instance id, a self link and a
     * link to the instance resource.
     */
    @POST
    @Path("{id}")
    @Produces(MediaType.APPLICATION_JSON)
    @Override public Response execWorkflow(
            @Context HttpServletRequest httpReq,
            @Context UriInfo uriInfo,
            @PathParam("id") String id,
            @QueryParam("trigger") String trigger,
            Attributes vset)
    {
        if (id == null || id.length() == 0)
        {
            log.debug("Unable to execute workflow, " +
                    "missing or invalid workflow id");
            throw new BadRequestException("Unable to execute workflow, " +
                    "missing or invalid workflow id");
        }
        
        // The trigger is required because the directory operation receives it as its first
        // argument.
        if (trigger == null || trigger.length() == 0)
        {
            log.debug("Unable to execute workflow, " +
                    "missing or invalid trigger");
            throw new BadRequestException("Unable to execute workflow, " +
                    "missing or invalid trigger");            
        }
        // The variable set is serialized here only for the debug log. A JSON mapping failure is
        // logged and ignored, and it never stops the execution.
        if (vset != null)
        {
            try
            {
                log.debug("Passing a variable set to trigger, via Attributes: " +
                        vset.toJSON());
            }
            catch(NoJSONMappingException e)
            {
                log.error("Unable to call toJSON on Attributes.");
            }
        }
        HttpSession session = httpReq.getSession();
        if (session == null || session.getId() == null)
        {
            throw new NotAuthorizedException("Not authorized");
        }
        Directory directory = sitDirectoryManager.getDirectory(session.getId());
        if (directory == null)
        {
            log.error("Unable to execute workflow, " +
                    "cannot connect to directory service");                  

            throw new InternalServerErrorException(
                    "Unable to execute workflow, " +
                    "cannot connect to directory service");
        }
        
        ResponseBuilder res = null;
        
        try
        {
            // The "executeActionWorkflow" operation takes {trigger, variable set} and returns the
            // created instance id as a String.
            String instanceId = (String)directory.executeWait(
                    DirName.createFromString(DirBuilder.create("/workflow").appendFilter("id", id).build()),
                    "executeActionWorkflow",
                    new Object[] {trigger, vset},
                    10000);            
            
            JBuilder jBuilder = JSONUtils.create();
            jBuilder.startObject();
            
            jBuilder.append("id", instanceId);
            jBuilder.append("self", buildSelfLink(uriInfo, null));
            // This link is built from the application base URI rather than the request path, for
            // example base/workflowInstances/{instanceId}.
            jBuilder.append("workflowInstances", buildWorkflowInstanceResourceLink(
                    uriInfo, instanceId, "workflow instance resource"));

            jBuilder.endObject();
            
            // 201 is used because a new workflow instance now exists.
            res = Response.status(Response.Status.CREATED);
            res.entity(jBuilder.toString());

        }
        catch (PermissionDeniedException pde)
        {
            // A permission failure maps to 403 with a fixed message.
            if (log.isDebugEnabled())
            {
                log.error("Unable to execute workflow, " +
                        "permission denied. " + pde.getMessage(), pde);
            }
            else
            {
                log.error("Unable to execute workflow, " +
                        pde.getMessage());
            }            
            throw new ForbiddenException("Unable to execute workflow, " +
                    "permission denied");
        }
        catch(WorkflowException wfe)
        {
            if (log.isDebugEnabled())
            {
                log.error("Unable to execute workflow, " + 
                        wfe.getLocalizedMessage(), wfe);
            }
            else
            {
                log.error("Unable to execute workflow, " + 
                        wfe.getLocalizedMessage());
            }            

            // If trigger is disabled, return HTTP error code 403 Forbidden
            if (wfe != null && wfe.getUserMessageKey().equals("WorkflowException.triggerDisabled"))
            {
                // Only the triggerDisabled message key becomes a 403 carrying the localized
                // message. Any other workflow error is answered below with a 500.
                throw new ForbiddenException(wfe.getLocalizedMessage());
            }
            
            throw new InternalServerErrorException(wfe.getLocalizedMessage());            
        }
        catch(NotFoundException nfe)
        {
            if (log.isDebugEnabled())
            {
                log.error("Unable to execute workflow, " +
                        "not found. " + nfe.getMessage(), nfe);
            }
            else
            {
                log.error("Unable to execute workflow, " +
                        "not found. " + nfe.getMessage());
            }            
            // A directory not-found covers both a missing workflow and a missing trigger, and both
            // become the same 404 text.
            throw new javax.ws.rs.NotFoundException(
                    "Unable to execute workflow, workflow or trigger not found");            
        }
        catch(ObjectDisabledException ode)
        {
            if (log.isDebugEnabled())
            {
                log.error("Unable to execute workflow, " + ode.getMessage(), ode);
            }
            else
            {
                log.error("Unable to execute workflow, " + ode.getMessage());
            }            
            // A disabled object maps to 403, and its message is passed on to the client.
            throw new ForbiddenException(
                    "Unable to execute workflow, " + ode.getMessage());                        
        }
        catch(DirectoryException de)
        {
            if (log.isDebugEnabled())
            {
                log.error("Unable to execute workflow resource, " + 
                        de.getMessage(), de);
            }
            else
            {
                log.error("Unable to execute workflow resource, " + 
                        de.getMessage());
            }            
            // Other directory errors become a 500 with the directory message. Anything else is
            // caught last and gets a fixed 500 text.
            throw new InternalServerErrorException(de.getMessage());
        }
        catch (Exception e)
        {
            log.error("Unable to execute workflow, " + 
                    e.getMessage(), e);
            
            throw new InternalServerErrorException(
                    "Unable to execute workflow");
        }
        
        return res.build();
    }
    
	/**
	 * Creates a workflow from a JSON or XML body, with the format chosen by the Content-Type
	 * subtype, through the "newWorkflows" operation. It returns the validation session: 201 when
	 * validation has no errors and 400 when it has errors.
	 */
	@POST
	@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@Produces(MediaType.APPLICATION_JSON)
	@Override
	public Response createWorkflow(@Context HttpHeaders headers,
	        @Context HttpServletRequest httpReq,
	        @Context UriInfo uriInfo,
	        @QueryParam("preserveAcl") String preserveAcl,
			InputStream input) {
		// A null body is rejected before the session lookup.
		if (input == null) {
			throw new BadRequestException("Unable to submit workflow, "
					+ "input is invalid");
		}

		HttpSession session = httpReq.getSession();
		if (session == null || session.getId() == null) {
			throw new NotAuthorizedException("Not authorized");
		}

		Directory directory = sitDirectoryManager.getDirectory(session.getId());
		if (directory == null) {
			log.error("Unable to submit workflow, "
					+ "cannot connect to directory service");

			throw new InternalServerErrorException(
					"Unable to submit workflow, "
							+ "cannot connect to Situate domain");
		}

		ValidationSession vSession = null;
		try {
			ResponseBuilder res;
			// Parses the body; a JSON parse failure surfaces as JSONException and maps to 400
			// below.
			Workflow workflow = readWorkflowDocument(headers.getMediaType(), input);
        
			// The single workflow is wrapped in a one-element array. Presence alone decides
			// preserveAcl: ?preserveAcl with any value, including false, sends true.
			vSession = (ValidationSession) directory.executeWait(DirName
					.createFromString("/workflow:"),
					"newWorkflows",
					new Object[] {new Workflow[] {workflow}, preserveAcl != null ? true : false},
					10000);

			res = Response.status(Response.Status.CREATED);
			// The request locale is handed to the JSON builder here, unlike the builder calls in
			// the read and list handlers.
			JBuilder jBuilder = JSONUtils.create(0, httpReq.getLocale());
			jBuilder.startObject();
			// If the directory returns no session, the body is an empty JSON object and the status
			// stays 201.
			if (vSession != null) {
				ValidationSessionResponse response = new ValidationSessionResponse();
				// Only the first entry is read because exactly one workflow was submitted. Its id
				// names the new resource.
				ValidationEntry vEntry = (ValidationEntry) vSession.getEntries().get(0);
				if (vSession.containsErrors()) {
					// Validation errors switch the status to 400, but the validation session is
					// still returned so the client can read the errors.
					res = Response.status(Response.Status.BAD_REQUEST);
				} else {
					// On success the link points at the new workflow's submitted version, for
					// example /workflows/{entry id}?state=submitted, with the rel "workflow
					// resource".
					MultivaluedHashMap<String, List<String>> queryParams = new MultivaluedHashMap<String, List<String>>();
					List list = Arrays.asList("submitted");
					queryParams.put("state", list);
					response.setLink(buildResourceLink(uriInfo, vEntry
							.getId(), "workflow resource", queryParams));
				}
				response.setVs(vSession);
				// preserveAcl is echoed onto the self link so the link reproduces the request, for
				// example /workflows?preserveAcl=true.
				MultivaluedHashMap<String, List<String>> queryParams = null;
				if (preserveAcl != null)
				{
				    queryParams = new MultivaluedHashMap<String, List<String>>();
				    List list = Arrays.asList(preserveAcl);
				    queryParams.put("preserveAcl", list);
				}

				jBuilder.append("link", buildSelfLink(uriInfo, queryParams));
				jBuilder.append("workflow", response);
			}
			jBuilder.endObject();
			res.entity(jBuilder.toString());

			return res.build();
		} catch (LicenseViolationException lve) {
			if (log.isDebugEnabled()) {
				log.error("Unable to submit workflow resource, "
						+ lve.getMessage(), lve);
			} else {
				log.error("Unable to submit workflow resource, "
						+ lve.getMessage());
			}
			// A license violation maps to 403 with a message localized to the request locale, and
			// the exception is kept as the cause.
			throw new ForbiddenException("Unable to submit workflow. "
					+ lve.getLocalizedMessage(httpReq.getLocale()), lve);
		} catch (PermissionDeniedException pde) {
			if (log.isDebugEnabled()) {
				log.error("Unable to submit workflow resource, "
						+ pde.getMessage(), pde);
			} else {
				log.error("Unable to submit workflow resource, "
						+ pde.getMessage());
			}
			// A permission failure maps to 403 and includes the directory message.
			throw new ForbiddenException("Unable to submit workflow, "
					+ "not authorized. " + pde.getMessage());
		} catch (JSONException e) {
			if (log.isDebugEnabled()) {
				log.error("Unable to submit workflow resource, ", e);
			} else {
				log.error("Unable to submit workflow resource, ", e);
			}

			// An unreadable JSON body is the client's fault and maps to 400.
			throw new BadRequestException("Unable to read workflow, ", e);
		} catch(WorkflowException wfe)
		{
			if (log.isDebugEnabled()) {
				log.error("Unable to submit workflow resource, "
						+ wfe.getMessage(), wfe);
			} else {
				log.error("Unable to submit workflow resource, "
						+ wfe.getMessage());
			}
            // Workflow rule failures, and then other directory errors, map to 400. Only unexpected
            // exceptions become a 500.
            throw new BadRequestException("Unable to submit workflow, "
                    + wfe.getLocalizedMessage(httpReq.getLocale()), wfe);
		}
		catch(DirectoryException de) {
			if (log.isDebugEnabled()) {
				log.error("Unable to submit workflow resource, "
						+ de.getMessage(), de);
			} else {
				log.error("Unable to submit workflow resource, "
						+ de.getMessage());
			}
			throw new BadRequestException("Unable to submit workflow, "
					+ de.getMessage(), de);
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.error("Unable to submit workflow resource, "
						+ e.getMessage(), e);
			} else {
				log.error("Unable to submit workflow resource, "
						+ e.getMessage());
			}
			throw new InternalServerErrorException(
					"Unable to submit workflow, " + e.getMessage(), e);
		}
	}

	/**
	 * Approves a workflow through the directory "approve" operation with the given options. The
	 * returned approval requirements decide the status, and the ApprovalResponse entity is
	 * serialized by JAX-RS in the negotiated JSON or XML form.
	 */
	@PATCH
	@Path("{id}")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@Override
	public Response approveWorkflow(
			@Context HttpServletRequest httpReq,
			@Context UriInfo uriInfo,
			@PathParam("id") String id, 
			WorkflowApproveOptions options) {

		if (id == null || id.length() == 0) {
			log.debug("Unable to approve workflow, "
					+ "missing or invalid workflow id");
			throw new BadRequestException("Unable to approve workflow, "
					+ "missing or invalid workflow id");
		}

		// A missing body is replaced by default options, so the directory always receives an
		// options object.
		if (options == null)
		{
		    options = new WorkflowApproveOptions();
		}
		
		HttpSession session = httpReq.getSession();
		if (session == null || session.getId() == null) {
			throw new NotAuthorizedException("Not authorized");
		}

		Directory directory = sitDirectoryManager.getDirectory(session.getId());
		if (directory == null) {
			log.error("Unable to approve workflow, "
					+ "cannot connect to directory service");

			throw new InternalServerErrorException(
					"Unable to approve workflow, "
							+ "cannot connect to Situate domain");
		}

		List approvalReqs = null;

		try {
			ResponseBuilder res;

			// The result is a raw List of approval requirements that may be null or empty.
			approvalReqs = (List)directory.executeWait(DirName
					.createFromString(DirBuilder.create("/workflow").appendFilter("id", id).build()),
					"approve",
					new Object[] {options},
					10000);

			// A null segment keeps the link at the request path /workflows/{id}, with the rel
			// "workflow resource".
			Link link = buildResourceLink(uriInfo, null, "workflow resource", null);

			ApprovalResponse response = new ApprovalResponse();
			
			response.setLink(link);
			response.setApprovalRequirements(approvalReqs);
			
			// The status is 201 when nothing remains to approve, for a null or empty list, and 200
			// when requirements remain. For example, a list of two pending requirements gives 200.
			res = Response.status(Response.Status.CREATED);
			if (approvalReqs != null && approvalReqs.size() > 0) {
				res = Response.status(Response.Status.OK);
			}
			res.entity(response);

			return res.build();
		} catch (LicenseViolationException lve) {
			if (log.isDebugEnabled()) {
				log.error("Unable to approve workflow resource, "
						+ lve.getMessage(), lve);
			} else {
				log.error("Unable to approve workflow resource, "
						+ lve.getMessage());
			}
			// License and permission failures become 403, with messages localized to the request
			// locale.
			throw new ForbiddenException("Unable to approve workflow. "
					+ lve.getLocalizedMessage(httpReq.getLocale()));
		} catch (PermissionDeniedException pde) {
			if (log.isDebugEnabled()) {
				log.error("Unable to approve workflow resource, "
						+ pde.getMessage(), pde);
			} else {
				log.error("Unable to approve workflow resource, "
						+ pde.getMessage());
			}
			throw new ForbiddenException("Unable to approve workflow, "
					+ "not authorized. " + pde.getLocalizedMessage(httpReq.getLocale()));
		} catch (NotFoundException e) {
			if (log.isDebugEnabled()) {
				log.error("Unable to approve workflow resource, "
						+ e.getMessage(), e);
			} else {
				log.error("Unable to approve workflow resource, "
						+ e.getMessage());
			}
			// A directory not-found becomes a 404. Any other directory error becomes a 400 and
			// anything else a 500, each including the message.
			throw new javax.ws.rs.NotFoundException(
					"Unable to approve workflow, " + e.getMessage());
		} catch (DirectoryException de) {
			if (log.isDebugEnabled()) {
				log.error("Unable to approve workflow resource, "
						+ de.getMessage(), de);
			} else {
				log.error("Unable to approve workflow resource, "
						+ de.getMessage());
			}
			throw new BadRequestException("Unable to approve workflow, "
					+ de.getMessage());
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.error("Unable to approve workflow resource, "
						+ e.getMessage(), e);
			} else {
				log.error("Unable to approve workflow resource, "
						+ e.getMessage());
			}
			throw new InternalServerErrorException(
					"Unable to approve workflow, " + e.getMessage());
		}
	}

    /**
     * Replaces an existing workflow through the "saveWorkflows" operation, requiring the id in the
     * body to equal the path id. The response has the same shape and status rules as
     * createWorkflow.
     */
    @Override
    public Response updateWorkflow(HttpHeaders headers,
            HttpServletRequest httpReq,
            UriInfo uriInfo,
            String id, InputStream input)
    {
		if (input == null) {
			throw new BadRequestException("Unable to submit workflow, "
					+ "input is invalid");
		}

		HttpSession session = httpReq.getSession();
		if (session == null || session.getId() == null) {
			throw new NotAuthorizedException("Not authorized");
		}

		Directory directory = sitDirectoryManager.getDirectory(session.getId());
		if (directory == null) {
			log.error("Unable to submit workflow, "
					+ "cannot connect to directory service");

			throw new InternalServerErrorException(
					"Unable to submit workflow, "
							+ "cannot connect to Situate domain");
		}

		ValidationSession vSession = null;
		try {
			ResponseBuilder res;
			// JSON or XML is chosen by the Content-Type subtype, as in createWorkflow.
			Workflow workflow = readWorkflowDocument(headers.getMediaType(), input);
			
			// A mismatch is reported as a 404. It is thrown as the JAX-RS type so the dedicated
			// catch near the end rethrows it instead of letting the generic catch make it a 500.
			if (workflow.getId().equals(id) == false)
			{
			    throw new javax.ws.rs.NotFoundException("id in workflow does not match the URL");
			}
        
			// Unlike createWorkflow, no preserveAcl flag is sent; the only argument is the
			// one-element workflow array.
			vSession = (ValidationSession) directory.executeWait(DirName
					.createFromString("/workflow:"),
					"saveWorkflows",
					new Object[] { new Workflow[] {workflow} },
					10000);

			res = Response.status(Response.Status.CREATED);
			JBuilder jBuilder = JSONUtils.create(0, httpReq.getLocale());
			jBuilder.startObject();
			if (vSession != null) {
				ValidationSessionResponse response = new ValidationSessionResponse();
				ValidationEntry vEntry = (ValidationEntry) vSession.getEntries().get(0);
				if (vSession.containsErrors()) {
					res = Response.status(Response.Status.BAD_REQUEST);
				} else {
					MultivaluedHashMap<String, List<String>> queryParams = new MultivaluedHashMap<String, List<String>>();
					List list = Arrays.asList("submitted");
					queryParams.put("state", list);
					// The request path already ends in the id, so no segment is appended, giving
					// /workflows/{id}?state=submitted.
					response.setLink(buildResourceLink(uriInfo, null, "workflow resource", queryParams));
				}
				response.setVs(vSession);

				// The self link is the bare request path without query parameters.
				jBuilder.append("link", buildSelfLink(uriInfo, null));
				jBuilder.append("workflow", response);
			}
			jBuilder.endObject();
			res.entity(jBuilder.toString());

			return res.build();
		} catch (LicenseViolationException lve) {
			if (log.isDebugEnabled()) {
				log.error("Unable to submit workflow resource, "
						+ lve.getMessage(), lve);
			} else {
				log.error("Unable to submit workflow resource, "
						+ lve.getMessage());
			}
			throw new ForbiddenException("Unable to submit workflow. "
					+ lve.getLocalizedMessage(httpReq.getLocale()), lve);
		} catch (PermissionDeniedException pde) {
			if (log.isDebugEnabled()) {
				log.error("Unable to submit workflow resource, "
						+ pde.getMessage(), pde);
			} else {
				log.error("Unable to submit workflow resource, "
						+ pde.getMessage());
			}
			throw new ForbiddenException("Unable to submit workflow, "
					+ "not authorized. " + pde.getMessage());
		} catch (JSONException e) {
			if (log.isDebugEnabled()) {
				log.error("Unable to submit workflow resource, ", e);
			} else {
				log.error("Unable to submit workflow resource, ", e);
			}

			throw new BadRequestException("Unable to read workflow, ", e);
		} catch(WorkflowException wfe)
		{
		    // The full trace is logged only at debug level. Mapped keys throw without a further
		    // log line, and the fall-through case logs the message once more.
		    if (log.isDebugEnabled()) {
                log.error("Unable to submit workflow resource, "
                        + wfe.getMessage(), wfe);
            }
            
            // Message keys choose the status: existingWorkflowNotFoundOnSave gives 404,
            // saveChangedGroups and the two overwrite keys give 403, and any other key gives 400
            // with the localized message.
            if (wfe.getUserMessageKey().equals("WorkflowException.existingWorkflowNotFoundOnSave"))
            {
                throw new javax.ws.rs.NotFoundException(wfe);
            }
            else if (wfe.getUserMessageKey().equals("WorkflowException.saveChangedGroups"))
            {
                throw new ForbiddenException(wfe);
            }
            else if (wfe.getUserMessageKey().equals("WorkflowException.unableToOverwriteApproved"))
            {
                throw new ForbiddenException(wfe);
            }
            else if (wfe.getUserMessageKey().equals("WorkflowException.unableToOverwriteSubmitted"))
            {
                throw new ForbiddenException(wfe);
            }
            
            log.error("Unable to submit workflow resource, "
                    + wfe.getMessage());
		    
            throw new BadRequestException("Unable to submit workflow, "
                    + wfe.getLocalizedMessage(httpReq.getLocale()), wfe);
		}
		catch(DirectoryException de) {
			if (log.isDebugEnabled()) {
				log.error("Unable to submit workflow resource, "
						+ de.getMessage(), de);
			} else {
				log.error("Unable to submit workflow resource, "
						+ de.getMessage());
			}
			throw new BadRequestException("Unable to submit workflow, "
					+ de.getMessage(), de);
		} catch (javax.ws.rs.NotFoundException nfe) {
		    // Rethrows the id-mismatch 404 unchanged, ahead of the generic Exception catch.
		    throw nfe;
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.error("Unable to submit workflow resource, "
						+ e.getMessage(), e);
			} else {
				log.error("Unable to submit workflow resource, "
						+ e.getMessage());
			}
			throw new InternalServerErrorException(
					"Unable to submit workflow, " + e.getMessage(), e);
		}

    }
    
    /**
     * Sub-resource locator: it returns an object that handles the rest of the path below
     * /workflows/{id}/{resName}. Each returned handler is bound to the caller's directory and the
     * workflow id.
     */
    @Override public Object updateWorkflowResource(HttpServletRequest httpReq,
            UriInfo authUriInfo,
            String id,
            String resName)
    {
        if (id == null || id.length() == 0)
        {
            log.debug("Unable to update workflow trigger, " +
                    "missing or invalid workflow id");
            throw new BadRequestException("Unable to update workflow trigger, " +
                    "missing or invalid workflow id");            
        }
        
        // The resource name must be non-empty because it alone selects the handler below.
        if (resName == null || resName.length() == 0)
        {
            log.debug("Unable to update workflow resource, " +
                    "missing or invalid resource name");
            throw new BadRequestException("Unable to update workflow resource, " +
                    "missing or invalid resource name");                        
        }
        
        HttpSession session = httpReq.getSession();
        
        WebApiHelper.isSessionAuthenticated(session);
        
        Directory directory = sitDirectoryManager.getDirectory(session.getId());
        if (directory == null)
        {
            log.error("Unable to update workflow trigger, " +
                    "cannot connect to directory service");                  

            throw new InternalServerErrorException(
                    "Unable to update workflow trigger, " +
                    "cannot connect to Situate domain");
        }
        
        // Names are matched exactly and case-sensitively. "triggers", "workflowContainer" and
        // "adminHold" each get their own handler, while "Triggers" or any other name falls through
        // to the 404.
        if (resName.equals("triggers"))
        {
            return new TriggerSvcImpl(directory, id);
        }
        if (resName.equals("workflowContainer"))
        {
            return new WorkflowContainerSvcImpl(directory, id);
        }
        if (resName.equals("adminHold"))
        {
            return new AdminHoldSvcImpl(directory, id);
        }
        
        throw new javax.ws.rs.NotFoundException("Not Found, unable to find workflow sub resource");
    }
    
    @OPTIONS
    @Produces(MediaType.APPLICATION_JSON)
    @Override public Response getOptions(@Context UriInfo uriInfo)
    {
        if (uriInfo == null)
        {
            throw new InternalServerErrorException(
                    "Unable to obtain OPTIONS, uriInfo is null");
        }
        
        log.debug("Getting options for service: " + this.getClass().getSimpleName());
        
        // The status call replaces the 200 from ok(), so OPTIONS answers 204 with no body.
        ResponseBuilder resBuilder = Response.ok().status(Response.Status.NO_CONTENT);
        
        // The Allow header lists these five methods as a fixed list, not one read from the
        // annotations.
        String methodList[] = {"DELETE", "GET", "POST", "OPTIONS", "PATCH"};
        resBuilder.allow(methodList);
        return resBuilder.build();
    }
  
    
    /**
     * The URI is the absolute request path, without its query string, plus the given parameters,
     * and the rel is always "self". Only the first value of each key is added.
     */
    public Link buildSelfLink(UriInfo uriInfo, MultivaluedHashMap<String, List<String>> queryParams)
    {
        Link selfLink = new Link();
        
        UriBuilder uriBuilder = uriInfo.getAbsolutePathBuilder();
        if (queryParams != null)
        {
        	Set<String> keys = queryParams.keySet(); 
        	for (String key : keys)
        	{
	            // Callers store raw lists of strings, so getFirst yields the string. For example,
	            // put("preserveAcl", ["true"]) produces ?preserveAcl=true.
	            uriBuilder.queryParam(key, queryParams.getFirst(key));        		
        	}
        }
        selfLink.setRel("self");
        selfLink.setHref(uriBuilder.build());

        return selfLink;
    }
    
    private Link buildResourceLink(UriInfo uriInfo, 
            String pathSegment, 
            String resourceName,
            MultivaluedHashMap<String, List<String>> queryParams)
    {
        Link link = new Link();
        
        // A null UriInfo gives a null link instead of an exception.
        if (uriInfo == null)
        {
            return null;
        }
        
        UriBuilder uriBuilder = uriInfo.getAbsolutePathBuilder();
        if (pathSegment != null)
        {
            // The segment is appended to the request path, for example /workflows plus "42" gives
            // /workflows/42. A null segment leaves the path as it is.
            uriBuilder.path(pathSegment);            
        }
        if (queryParams != null)
        {
        	Set<String> keys = queryParams.keySet(); 
        	for (String key : keys)
        	{
	            uriBuilder.queryParam(key, queryParams.getFirst(key));        		
        	}
        }
        // The rel is whatever name the caller passes, such as a workflow name or "workflow
        // resource".
        link.setRel(resourceName);
        link.setHref(uriBuilder.build());

        return link;
    }
	
    /**
     * Builds a link from the application base URI instead of the request path, so it can point
     * outside /workflows.
     */
    private Link buildWorkflowInstanceResourceLink(UriInfo uriInfo, 
            String pathSegment, 
            String resourceName)
    {
        Link link = new Link();
        
        if (uriInfo == null)
        {
            return null;
        }
        
        UriBuilder uriBuilder = uriInfo.getBaseUriBuilder();
        if (pathSegment != null)
        {
            // With a segment, the href becomes base/workflowInstances/{segment}. Without one, it
            // is just the base URI.
            uriBuilder.path("workflowInstances");
            uriBuilder.path(pathSegment);            
        }
        link.setRel(resourceName);
        link.setHref(uriBuilder.build());

        return link;
    }
    
    /**
     * Reads a workflow from a request body. Content-Type subtype xml uses the injected XML helper,
     * and every other subtype is parsed as JSON into a Workflow.
     */
    private Workflow readWorkflowDocument(MediaType mediaType, InputStream stream) 
            throws DirectoryException, JSONException
    {
        if (mediaType.getSubtype().equals("xml"))
        {
            // No charset is given, so the reader decodes with the platform default charset.
            Reader reader = new InputStreamReader(stream);
            Workflow workflow = this.wfIoHelper.loadWorkflow(reader);
            try
            {
                // Closing the reader also closes the request stream. A close failure is only
                // logged, because the workflow has already been read.
                reader.close();
            }
            catch (IOException e)
            {
                log.warn("Failed to close reader");
            }
            return workflow;
        }
        
        // Reached for any non-xml subtype, so application/json and other types are all parsed as
        // JSON.
        return (Workflow)JSONUtils.convertFromJSON(Workflow.class, stream);
    }

}
