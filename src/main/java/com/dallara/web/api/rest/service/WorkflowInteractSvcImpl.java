/*
 * Serves two read-only REST views of pending workflow-interact entries kept in a directory
 * service, plus an OPTIONS reply. Both GET handlers take the same path. They resolve the caller's
 * HTTP session id and ask the injected SituateLoginService for that session's Directory. They then
 * search the fixed "/workflowInteract:" name and wrap each returned Attributes set in an
 * AttributesResourceEntry with a self link. One handler filters results by the entry name's "id"
 * attribute and returns one entry or 404; the other returns all entries under a parent link, or
 * 204 when there are none.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Attribute;
import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryEnumeration;
import com.dallara.situate.NotFoundException;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.model.AttributesResourceEntries;
import com.dallara.web.model.AttributesResourceEntry;
import com.dallara.web.model.Link;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.Path;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("/workflowInteractTasks")

public class WorkflowInteractSvcImpl
  implements WorkflowInteractSvc
{
  private static final Log log = LogFactory.getLog(WorkflowInteractSvcImpl.class);
  /**
   * Source of per-session Directory handles; set once by the constructor and never null once it
   * returns.
   */
  private SituateLoginService sitDirectoryManager;

  @Inject
  public WorkflowInteractSvcImpl(SituateLoginService dirManager)
  {
    // Failing fast here lets every handler use sitDirectoryManager without a null check; the 500
    // status travels inside the WebApplicationException.
    if (dirManager == null) {
      throw new WebApplicationException("Unable get workflowInteract resource, dirManager object is null", Response.Status.INTERNAL_SERVER_ERROR);
    }
    this.sitDirectoryManager = dirManager;
    log.debug("Instantiating WorkflowInteractSvc...");
  }

  @Override
  public Response getPendingInteractTaskForWorkflow(HttpHeaders headers, HttpServletRequest req, UriInfo uriInfo, String id)
  {
    // Checked before the session, so a null or empty id yields 400 without reading the request.
    if ((id == null) || (id.length() == 0)) {
      throw new BadRequestException();
    }
    HttpSession session = req.getSession();
    // A missing session or session id counts as an unauthenticated caller and yields 401.
    if ((session == null) || (session.getId() == null)) {
      throw new NotAuthorizedException("Not authorized");
    }
    // The session id is the key the login service uses to find this caller's Directory; null is
    // reported as a 500.
    Directory directory = this.sitDirectoryManager.getDirectory(session.getId());
    if (directory == null) {
      log.error("Unable to get workflowInteract resource, cannot connect to directory service");
      throw new InternalServerErrorException("Unable to get workflowInteract resource, cannot connect to directory service");
    }

    try
    {
      StringBuilder buf = new StringBuilder();
      buf.append("/workflowInteract:");

      // Lists every entry under the workflowInteract name; matching on the requested id happens
      // below in Java, not in the search.
      DirectoryEnumeration dirResponse = directory.search(DirName.createFromString(buf.toString()), false, new String[0]);
      log.debug("REST: Getting pending interact task in domain: " + directory.getLoginPrincipal().getSituateDomain());
      log.debug("directory: " + buf.toString());

      MediaType mediaType = null;
      // A null list leaves mediaType null; an empty list would throw inside this try and come back
      // as a 500.
      List acceptedList = headers.getAcceptableMediaTypes();
      if (acceptedList != null) {
        mediaType = (MediaType)acceptedList.get(0);
      }

      AttributesResourceEntry resourceEntry = null;
      // Entries whose name lacks an "id" attribute, or has another value, are skipped; if several
      // match, each overwrites resourceEntry, so the last match in enumeration order wins.
      while (dirResponse.next()) {
        Attribute attribute = dirResponse.getName().getAttribute("id");
        Attributes attrs = dirResponse.getAttributes();

        if ((attribute == null) || (!attribute.getString().equals(id))) {
          continue;
        }
        resourceEntry = new AttributesResourceEntry();

        resourceEntry.setAttrs(attrs);

        // The self link is the absolute path of the current request, the URI the client called,
        // not one built from the entry.
        Link self = buildSelfLink(uriInfo);
        resourceEntry.setLink(self);
      }

      // No match, including an empty search, throws the directory library's NotFoundException,
      // which the catch below maps to HTTP 404.
      if (resourceEntry == null)
      {
        System.out.println("NOT FOUND!!!");
        throw new NotFoundException();
      }
      Response.ResponseBuilder rb = Response.status(Response.Status.OK);
      rb.entity(resourceEntry);
      return rb.build();
    }
    catch (NotFoundException ne)
    {
      // Catches that library exception whether it came from the search or the throw above, and
      // answers with a JAX-RS 404 carrying its default message.
      log.info("Unable to get list of pending interact tasks, not found.");
      throw new javax.ws.rs.NotFoundException();
    }
    catch (Exception e)
    {
      // Every other failure becomes a 500 whose message carries the underlying exception's
      // message.
      log.error("Unable to get pending interact task resource. " + e.getMessage(), e);
      throw new InternalServerErrorException("Unable to get pending interact task resource. " + e.getMessage());
    }
  }

  @Override
  public Response getPendingInteractTasks(HttpHeaders headers, HttpServletRequest req, UriInfo uriInfo)
  {
    List resourceEntities = new ArrayList();

    HttpSession session = req.getSession();
    if ((session == null) || (session.getId() == null)) {
      throw new NotAuthorizedException("Not authorized");
    }
    Directory directory = this.sitDirectoryManager.getDirectory(session.getId());
    if (directory == null) {
      log.error("Unable to get workflowInteract resource, cannot connect to directory service");
      throw new InternalServerErrorException("Unable to get workflowInteract resource, cannot connect to directory service");
    }

    MediaType mediaType = null;
    // Read outside the try, so an exception here is not converted into the 500 below.
    List acceptedList = headers.getAcceptableMediaTypes();
    if (acceptedList != null) {
      mediaType = (MediaType)acceptedList.get(0);
    }
    try {
      StringBuilder buf = new StringBuilder();
      buf.append("/workflowInteract:");

      DirectoryEnumeration dirResponse = directory.search(DirName.createFromString(buf.toString()), false, new String[0]);
      log.debug("REST: Getting list of pending interact tasks in domain: " + directory.getLoginPrincipal().getSituateDomain());
      log.debug("directory: " + buf.toString());
      // No id filtering here: every result is kept, each with a self link equal to the request's
      // own URI.
      while (dirResponse.next()) {
        Attributes attrs = dirResponse.getAttributes();

        AttributesResourceEntry resourceEntry = new AttributesResourceEntry();

        resourceEntry.setAttrs(attrs);

        Link self = buildSelfLink(uriInfo);
        resourceEntry.setLink(self);
        resourceEntities.add(resourceEntry);
      }
    } catch (Exception e) {
      log.error("Unable to get list of pending interact task resource. " + e.getMessage(), e);
      throw new InternalServerErrorException("Unable to get list of pending workflowInteract resources. " + e.getMessage());
    }

    Response.ResponseBuilder rb = null;

    // An empty result gives 204 with no body; otherwise 200 with the list and a parent link whose
    // href is the request path, since the path argument is null.
    if (resourceEntities.size() > 0) {
      Link parentLink = createResourceLink(uriInfo, null, "workflowInteract resource");
      AttributesResourceEntries resources = new AttributesResourceEntries();
      resources.setAttributesResourceEntries(resourceEntities);
      resources.setLink(parentLink);
      rb = Response.status(Response.Status.OK);
      rb.entity(resources);
    }
    else {
      rb = Response.status(Response.Status.NO_CONTENT);
    }

    return rb.build();
  }

  @Override
  public Response options(UriInfo uriInfo)
  {
    // Independent of uriInfo: always 204 with an Allow header listing GET and OPTIONS.
    return Response.status(Response.Status.NO_CONTENT).allow("GET", "OPTIONS").build();
  }

  private Link buildSelfLink(UriInfo uriInfo)
  {
    Link self = new Link();
    UriBuilder subst = uriInfo.getAbsolutePathBuilder();
    self.setRel("self");
    self.setHref(subst.build());
    return self;
  }

  /**
   * Returns null when uriInfo is null; a non-null path is appended as a segment, so a request to
   * .../workflowInteractTasks with path "x" gives .../workflowInteractTasks/x.
   */
  private Link createResourceLink(UriInfo uriInfo, String path, String rel)
  {
    Link link = new Link();
    if (uriInfo == null) {
      return null;
    }
    UriBuilder subst = uriInfo.getAbsolutePathBuilder();
    if (path != null) {
      subst = subst.path(path);
    }
    link.setRel(rel);
    link.setHref(subst.build());
    return link;
  }
}
