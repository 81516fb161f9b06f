/*
 * Serves the software deployment REST calls by turning each one into an operation on the session's
 * Directory under the name "/softwareDeployer". The read methods get the Directory through
 * directory(), build a DirName with DirBuilder, run a "get" or a search, and wrap the result with
 * ok() into a JSON object that leads with the self link. Create and update first check the id
 * attributes in the body. They then look up the Directory themselves and invoke "setRelease" with
 * the application id array and the artifact and container ids. Directory, type and workflow
 * failures are rethrown as JAX-RS exceptions, whose status the container sends to the client.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Any;
import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryEnumeration;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.NoJSONMappingException;
import com.dallara.situate.PermissionDeniedException;
import com.dallara.situate.TypeException;
import com.dallara.situate.wf.WorkflowException;
import com.dallara.web.api.model.ResourceListing;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.model.Link;
import com.dallara.web.utils.DirBuilder;
import com.dallara.web.utils.WebApiHelper;
import com.dallara.wf.ApprovalRequirement;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Rest api implementation to manage Situate Software Deployments. A
 * Software Deployment assigns an application to a build artifact and/or
 * a container. This interface exposes methods to create and update
 * a software deployment.
 */
public class SoftwareDeploymentSvcImpl implements SoftwareDeploymentSvc {

    /**
     * The log category is taken from ConfigurationItemSvcImpl, so entries from this class appear
     * under that name. Debug and info messages are guarded by level checks, so their strings are
     * built only when that level is on.
     */
    private static final Log log = LogFactory.getLog(ConfigurationItemSvcImpl.class);
    /**
     * Gives each session its Directory. It is assigned only in the constructor, which refuses
     * null, so the request methods use it without a check.
     */
    private SituateLoginService sitDirectoryManager;

    /**
     * The constructor rejects a null login service at construction time, so the failure shows up
     * once as a 500 WebApplicationException and not as a null dereference in each request.
     */
    @Inject
    public SoftwareDeploymentSvcImpl(final SituateLoginService dirmngr) {
        if (dirmngr != null) {
            this.sitDirectoryManager = dirmngr;
        } else {
            throw new WebApplicationException("Unable get software deployment resource, dirManager object is null", Response.Status.INTERNAL_SERVER_ERROR);
        }
        if (log.isDebugEnabled()) {
            log.debug("REST ENDPOINT: Instantiating SoftwareDeploymentSvc");
        }
    }

    /**
     * Answers the deployment of the application whose id is the path's {id}, with its self link;
     * 404 when that application has none.
     */
    @Override
    public Response getSoftwareDeployment(HttpServletRequest httpreq, UriInfo uriinfo) {
        // Resolved before the try block, so a missing session (401) or missing Directory (500)
        // propagates as is and is not rewrapped by the catch clauses below.
        Directory d = directory(httpreq);
        try {
            // Uses the first value of the path parameter "id" as a filter on the base name. If the
            // path has no such parameter, getFirst yields null and that null is what reaches
            // appendFilter.
            DirBuilder ddb = DirBuilder.create("/softwareDeployer").appendFilter("id", uriinfo.getPathParameters().getFirst("id"));
            // Invokes "get" with no arguments and 10000 as the wait argument, then places whatever
            // comes back under "softwareDeployment", after the self link.
            return ok(uriinfo, "softwareDeployment", d.executeWait(DirName.createFromString(ddb.build()), "get", new Object[]{}, 10000));
        } catch (com.dallara.situate.NotFoundException e) {
            // This is the directory package's NotFoundException, not the JAX-RS class with the
            // same simple name. It becomes a 404 that carries its message.
            log.error(e.getLocalizedMessage());
            throw new javax.ws.rs.NotFoundException("Unable to get software deployment, " + e.getMessage());
        } catch (DirectoryException | NoJSONMappingException e) {
            // Any other directory failure, or a result that ok() cannot map to JSON, ends as a 500
            // with the exception's message.
            log.error(e.getLocalizedMessage());
            throw new InternalServerErrorException(e.getLocalizedMessage());
        }
    }

    /**
     * Lists the deployments, each with a link to it; the query parameters filter them.
     */
    @Override
    public Response getSoftwareDeployments(HttpServletRequest httpreq, UriInfo uriinfo) {
        Directory d = directory(httpreq);
        try {
            // Passes the whole query parameter map to DirBuilder along with the base name. The
            // search below uses the built name unchanged.
            DirBuilder ddb = DirBuilder.create("/softwareDeployer", uriinfo.getQueryParameters());
            DirectoryEnumeration deployments = d.search(DirName.createFromString(ddb.build()), false, new String[]{});
            List<ResourceListing> listings = new ArrayList<ResourceListing>();
            // next() is called before each read, so getName, getAttributes and getAcl always refer
            // to the entry just reached. An empty search leaves the list empty, and it is still
            // answered with 200.
            while (deployments.next()) {
                // The link id is the "id" attribute of the entry's name. getString can throw
                // TypeException, which the catch below maps to 500 for the whole listing, not only
                // for that entry.
                Link ref = WebApiHelper.buildResourceLink(uriinfo, deployments.getName().getAttribute("id").getString(), "software deployment");
                listings.add(new ResourceListing(deployments.getAttributes(), deployments.getAcl(), ref));
            }
            return ok(uriinfo, "softwareDeployments", listings);
        } catch (DirectoryException | NoJSONMappingException | TypeException e) {
            log.error(e.getLocalizedMessage());
            throw new InternalServerErrorException(e.getLocalizedMessage());
        }
    }

    /**
     * 200 with a JSON body: the self link, then the value under key.
     */
    private static Response ok(UriInfo uriinfo, String key, Object value) throws NoJSONMappingException {
        // The object is opened, filled and closed in that order, and toString is read only after
        // endObject, so the body is complete JSON. Because "link" is appended before key, the self
        // link always precedes the value.
        JSONUtils.JBuilder jbuilder = JSONUtils.create();
        jbuilder.startObject();
        jbuilder.append("link", WebApiHelper.buildSelfLink(uriinfo));
        jbuilder.append(key, value);
        jbuilder.endObject();
        return Response.ok(jbuilder.toString()).build();
    }

    /**
     * The Directory of the request's session: 401 without a session, 500 without a directory.
     */
    private Directory directory(HttpServletRequest httpreq) {
        // Servlet getSession() with no argument returns the current session or creates one. The
        // null checks here also cover a request that returns null, as the tests' mock does.
        HttpSession session = httpreq.getSession();
        if (session == null || session.getId() == null) {
            throw new NotAuthorizedException("Unauthorized");
        }
        // Directories are looked up by session id. A session that has no Directory yields a 500
        // here, not a 401.
        Directory d = sitDirectoryManager.getDirectory(session.getId());
        if (d == null) {
            throw new InternalServerErrorException("Unable to get software deployments, cannot connect to directory service");
        }
        return d;
    }

    /**
     * Expects "applicationId" together with "assignedArtifactId" and/or
     * "assignedContainerId".
     */
    @Override
    public Response createSoftwareDeployment(HttpServletRequest httpreq, UriInfo uriinfo, Attributes attributes) {
        // Validation runs before any session or Directory lookup, so a malformed body gets a 400
        // even from a caller with no session.
        Directory d = null;
        if (attributes == null) {
            String err = "Unable to create software deployment, attributes object is null";
            throw new BadRequestException(err);
        }
        Any aArtifactId = attributes.getAttribute("assignedArtifactId");
        Any aContainerId = attributes.getAttribute("assignedContainerId");
        Any aApplicationId = attributes.getAttribute("applicationId");
        // The rule is that applicationId is required, plus at least one of the two assigned ids.
        // Example: {applicationId:"#23.1"} alone fails with 400, while {applicationId:"#23.1",
        // assignedContainerId:"#25.1"} passes and leaves artifactId as "".
        if (aApplicationId == null || (aArtifactId == null && aContainerId == null)) {
            throw new BadRequestException("Unable to create software deployment, invalid or missing parameters");
        } else {
            // without a session the caller is not authorized
            HttpSession session = httpreq.getSession();
            if (session == null || session.getId() == null) {
                throw new NotAuthorizedException("Unauthorized");
            }
            d = sitDirectoryManager.getDirectory(session.getId());
            if (d != null) {
                try {
                    // An absent artifact or container id reaches setRelease as an empty string. A
                    // value that is not a string makes getString throw TypeException, which ends
                    // as a 400.
                    String appId = "";
                    if (aApplicationId != null) {
                        appId = aApplicationId.getString();
                    }
                    // setRelease takes an array of application ids, and this endpoint sends a
                    // one-element array.
                    String[] ids = new String[]{appId};
                    String artifactId = "";
                    if (aArtifactId != null) {
                        artifactId = aArtifactId.getString();
                    }
                    String containerId = "";
                    if (aContainerId != null) {
                        containerId = aContainerId.getString();
                    }

                    Object qryResult = null;
                    // No filter is added here, so setRelease runs on the bare base name and the
                    // ids travel only as call arguments.
                    DirBuilder ddb = DirBuilder.create("/softwareDeployer");
                    if (log.isInfoEnabled()) {
                        log.info("{\"REST ENDPOINT\": {\"DirBuilder\": \"" + ddb.build() + "\"}");
                    }
                    // Blocks on setRelease with 10000 as the wait argument. The result is then
                    // read as the list of approval requirements still outstanding.
                    qryResult = d.executeWait(DirName.createFromString(ddb.build()), "setRelease", new Object[]{ids, artifactId, containerId}, 10000);

                    // This is an unchecked cast. A result that is not a List throws
                    // ClassCastException, which falls to the final catch-all as a 500, and the
                    // element type is never checked. Both null and an empty list count as nothing
                    // pending.
                    List<ApprovalRequirement> approvalRequirements = (List<ApprovalRequirement>) qryResult;
                    if (approvalRequirements != null && approvalRequirements.size() > 0) {
                        if (log.isDebugEnabled()) {
                            log.debug("REST ENDPOINT: Approval requirements outstandings");
                        }
                        // Thrown inside the try block, so the WorkflowException clause below
                        // catches it and answers 500 with this exception's message as errMessage.
                        throw new com.dallara.situate.wf.WorkflowException("unableToDeploy");
                    } else {
                        // The link is built with a null id and sent as the 201 entity. No Location
                        // header is set.
                        Link ref = WebApiHelper.buildResourceLink(uriinfo, null, "software deployment");
                        return Response.status(Response.Status.CREATED).entity(ref).build();
                    }
                } catch (TypeException e) {
                    // With debug enabled the stack trace is logged as well, otherwise only the
                    // message. Every catch clause below follows this pattern.
                    if (log.isDebugEnabled()) {
                        log.error(e.getLocalizedMessage(), e);
                    } else {
                        log.error(e.getLocalizedMessage());
                    }
                    // A TypeException becomes a 400 whose body is {"errMessage": message}.
                    Response.ResponseBuilder rs = Response.status(Response.Status.BAD_REQUEST);
                    JSONUtils.JBuilder jbuilder = JSONUtils.create();
                    jbuilder.startObject();
                    try {
                        // If the message cannot be mapped, the exception is ignored and the body
                        // is whatever the builder holds after endObject.
                        jbuilder.append("errMessage", e.getLocalizedMessage());
                    } catch (NoJSONMappingException ex) {
                    }
                    jbuilder.endObject();
                    rs.entity(jbuilder.toString());
                    Response resp = rs.build();
                    // An exception thrown from a catch clause is not caught by the later clauses
                    // of the same try, so this 400 reaches the container and never reaches the
                    // catch-all.
                    throw new WebApplicationException(resp);
                } catch (ForbiddenException e) {
                    if (log.isDebugEnabled()) {
                        log.error(e.getLocalizedMessage(), e);
                    } else {
                        log.error(e.getLocalizedMessage());
                    }
                    // A ForbiddenException raised during the call becomes a 403 whose JSON body
                    // holds the fixed text "Forbidden" instead of the original message.
                    Response.ResponseBuilder rs = Response.status(Response.Status.FORBIDDEN);
                    JSONUtils.JBuilder jbuilder = JSONUtils.create();
                    jbuilder.startObject();
                    try {
                        jbuilder.append("errMessage", "Forbidden");
                    } catch (NoJSONMappingException ex) {
                    }
                    jbuilder.endObject();
                    rs.entity(jbuilder.toString());
                    Response resp = rs.build();
                    throw new WebApplicationException(resp);
                } catch (WorkflowException e) {
                    if (log.isDebugEnabled()) {
                        log.error(e.getLocalizedMessage(), e);
                    } else {
                        log.error(e.getLocalizedMessage());
                    }
                    // Workflow failures, including the pending-approval case above, are answered
                    // with 500 and the exception's message as errMessage.
                    Response.ResponseBuilder rs = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
                    JSONUtils.JBuilder jbuilder = JSONUtils.create();
                    jbuilder.startObject();
                    try {
                        jbuilder.append("errMessage", e.getLocalizedMessage());
                    } catch (NoJSONMappingException ex) {
                    }
                    jbuilder.endObject();
                    rs.entity(jbuilder.toString());
                    Response resp = rs.build();
                    throw new WebApplicationException(resp);
                } catch (DirectoryException e) {
                    if (log.isDebugEnabled()) {
                        log.error(e.getLocalizedMessage(), e);
                    } else {
                        log.error(e.getLocalizedMessage());
                    }
                    // Any other directory failure gives a 500 that carries its message as plain
                    // text, without the JSON errMessage wrapper.
                    throw new InternalServerErrorException(e.getLocalizedMessage());
                } catch (Exception e) {
                    if (log.isDebugEnabled()) {
                        log.error("Unable to create or update software deployment, " + e.getMessage(), e);
                    } else {
                        log.error("Unable to create or update software deployment, " + e.getMessage());
                    }
                    {
                        // Any remaining exception, such as the ClassCastException from the cast
                        // above, ends as a 500 with a fixed text. The cause appears only in the
                        // log.
                        throw new InternalServerErrorException("Unable to create or update software deployement, not authorized");
                    }
                }
            } else {
                String err = "Unable to create or update software deployment, cannot connect to directory service";
                log.error(err);
                // The thrown text differs from the logged one, and the tests assert the thrown
                // text.
                throw new InternalServerErrorException("Unable to create software deployment, cannot connect to directory service");
            }
        }
    }

    /**
     * Repeats createSoftwareDeployment's validation, setRelease call and 201 response, and the
     * tests assert the same create error texts here. The catches differ: PermissionDeniedException
     * maps to a bare 403, and the catch-all uses a different fixed message.
     */
    @Override
    public Response updateSoftwareDeployment(HttpServletRequest httpreq, UriInfo uriinfo, String ciId,
                                             Attributes attributes) {
        Directory d = null;
        if (attributes == null) {
            String err = "Unable to create software deployment, attributes object is null";
            throw new BadRequestException(err);
        }
        Any aArtifactId = attributes.getAttribute("assignedArtifactId");
        Any aContainerId = attributes.getAttribute("assignedContainerId");
        Any aApplicationId = attributes.getAttribute("applicationId");
        if (aApplicationId == null || (aArtifactId == null && aContainerId == null)) {
            throw new BadRequestException("Unable to create software deployment, invalid or missing parameters");
        } else {
            HttpSession session = httpreq.getSession();
            if (session == null || session.getId() == null) {
                throw new NotAuthorizedException("Unauthorized");
            }
            d = sitDirectoryManager.getDirectory(session.getId());
            if (d != null) {
                try {
                    String appId = "";
                    if (aApplicationId != null) {
                        appId = aApplicationId.getString();
                    }
                    String[] ids = new String[]{appId};
                    String artifactId = "";
                    if (aArtifactId != null) {
                        artifactId = aArtifactId.getString();
                    }
                    String containerId = "";
                    if (aContainerId != null) {
                        containerId = aContainerId.getString();
                    }

                    Object qryResult = null;

                    DirBuilder ddb = DirBuilder.create("/softwareDeployer");

                    if (log.isInfoEnabled()) {
                        log.info("{\"REST ENDPOINT\": {\"DirBuilder\": \"" + ddb.build() + "\"}");
                    }
                    // Same call and arguments as in create. A non-empty requirement list again
                    // ends in the WorkflowException clause as a 500.
                    qryResult = d.executeWait(DirName.createFromString(ddb.build()), "setRelease", new Object[]{ids, artifactId, containerId}, 10000);
                    List<ApprovalRequirement> approvalRequirements = (List<ApprovalRequirement>) qryResult;
                    if (approvalRequirements != null && approvalRequirements.size() > 0) {
                        if (log.isDebugEnabled()) {
                            log.debug("REST ENDPOINT: Approval requirements outstandings");
                        }
                        throw new com.dallara.situate.wf.WorkflowException("unableToDeploy");
                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("REST ENDPOING: APPROVED");
                        }
                        Link ref = WebApiHelper.buildResourceLink(uriinfo, null, "software deployment");
                        return Response.status(Response.Status.CREATED).entity(ref).build();
                    }
                } catch (TypeException e) {
                    if (log.isDebugEnabled()) {
                        log.error(e.getLocalizedMessage(), e);
                    } else {
                        log.error(e.getLocalizedMessage());
                    }
                    Response.ResponseBuilder rs = Response.status(Response.Status.BAD_REQUEST);
                    JSONUtils.JBuilder jbuilder = JSONUtils.create();
                    jbuilder.startObject();
                    try {
                        jbuilder.append("errMessage", e.getLocalizedMessage());
                    } catch (NoJSONMappingException ex) {
                    }
                    jbuilder.endObject();
                    rs.entity(jbuilder.toString());
                    Response resp = rs.build();
                    throw new WebApplicationException(resp);
                } catch (PermissionDeniedException e) {
                    if (log.isDebugEnabled()) {
                        // Catch clauses are tried in order, so a PermissionDeniedException is
                        // handled here before the DirectoryException clause can be reached.
                        log.error(e.getLocalizedMessage(), e);
                    } else {
                        log.error(e.getLocalizedMessage());
                    }
                    // Answers 403 without a JSON body, unlike the TypeException and
                    // WorkflowException clauses.
                    throw new ForbiddenException("HTTP 403 Forbidden");
                } catch (WorkflowException e) {
                    if (log.isDebugEnabled()) {
                        log.error(e.getLocalizedMessage(), e);
                    } else {
                        log.error(e.getLocalizedMessage());
                    }
                    Response.ResponseBuilder rs = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
                    JSONUtils.JBuilder jbuilder = JSONUtils.create();
                    jbuilder.startObject();
                    try {
                        jbuilder.append("errMessage", e.getLocalizedMessage());
                    } catch (NoJSONMappingException ex) {
                    }
                    jbuilder.endObject();
                    rs.entity(jbuilder.toString());
                    Response resp = rs.build();
                    throw new WebApplicationException(resp);
                } catch (DirectoryException e) {
                    if (log.isDebugEnabled()) {
                        log.error(e.getLocalizedMessage(), e);
                    } else {
                        log.error(e.getLocalizedMessage());
                    }
                    throw new InternalServerErrorException(e.getLocalizedMessage());
                } catch (Exception e) {
                    if (log.isDebugEnabled()) {
                        log.error("Unable to create or update software deployment, " + e.getMessage(), e);
                    } else {
                        log.error("Unable to create or update software deployment, " + e.getMessage());
                    }
                    {
                        // This catch-all takes unchecked failures, such as a setRelease result
                        // that is not a List, and answers 500 with a fixed text.
                        throw new InternalServerErrorException("Unable to create or update software deployment");
                    }
                }
            } else {
                String err = "Unable to create or update software deployment, cannot connect to directory service";
                log.error(err);
                throw new InternalServerErrorException("Unable to create software deployment, cannot connect to directory service");
            }
        }
    }

}
