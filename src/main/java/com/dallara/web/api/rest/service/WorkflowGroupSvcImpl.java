/*
 * Serves workflow groups under /workflowGroups. It reads one group, lists all groups, creates,
 * updates and deletes them, and each handler works through the caller's Directory. Every handler
 * resolves the HttpSession and exchanges its id for a Directory through the injected login
 * service. It then builds a /workflowGroup name with DirBuilder and runs either a search or an
 * executeWait command with a 10000 timeout. Directory exceptions are translated into JAX-RS
 * exceptions that carry the HTTP status. The only shared state is the injected login service;
 * every other value is local to a single request.
 */
package com.dallara.web.api.rest.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dallara.situate.Any;
import com.dallara.situate.Attributes;
import com.dallara.situate.BadArgumentException;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryEnumeration;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.PermissionDeniedException;
import com.dallara.situate.grouping.exceptions.GroupException;
import com.dallara.web.api.model.ResourceListing;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.model.Link;
import com.dallara.web.model.WorkflowGroupResponse;
import com.dallara.web.server.ServerMain;
import com.dallara.web.utils.DirBuilder;
import com.dallara.web.utils.WebApiHelper;
import com.dallara.wf.model.Group;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.Path;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @see WorkflowGroupSvc
 */
@Path("/workflowGroups")
public class WorkflowGroupSvcImpl implements WorkflowGroupSvc {

   /**
    * One static logger shared by all handlers. Each error path checks isDebugEnabled to decide
    * whether the stack trace is logged along with the message.
    */
   private static final Log log = LogFactory.getLog(WorkflowGroupSvcImpl.class);
   /**
    * Maps an HTTP session id to that user's Directory connection. The constructor sets it once and
    * rejects null, so the handlers call it without a null check.
    */
   private final SituateLoginService sitDirectoryManager;

   /**
    * Injected constructor. A null login service fails construction with a 500
    * WebApplicationException instead of leaving a null field that every request would trip over.
    */
   @Inject
   public WorkflowGroupSvcImpl(SituateLoginService dirManager) {

      if (dirManager == null) {
         throw new WebApplicationException("Unable get group resource, dirManager object is null",
            Response.Status.INTERNAL_SERVER_ERROR);
      }
      this.sitDirectoryManager = dirManager;
   }

   // Returns the workflow group identified by the ID within the given queue
   // ('Master' when no queue is given).
   @Override
   public Response getGroup(HttpHeaders headers,
                            HttpServletRequest request, UriInfo uriInfo,
                            String id,
                            String queue) {

      // An empty or null id is rejected with 400 before any session or directory work is done.
      if (id == null || (id.length() == 0)) {
         throw new BadRequestException("Missing or invalid group id");
      }

      // A missing or empty queue falls back to Master, so the lookup below always filters on some
      // queue.
      if ((queue == null) || (queue.isEmpty()))
         queue = "Master";

      // A missing session, or one without an id, ends the request with 401 before the directory is
      // touched.
      HttpSession httpSession = request.getSession();
      if ((httpSession == null) || (httpSession.getId() == null)) {
         throw new NotAuthorizedException("Not authorized");
      }
      // The Directory is looked up by session id. Null means no directory connection for this
      // session and is reported as 500, not 401.
      Directory dirInstance = sitDirectoryManager.getDirectory(httpSession.getId());
      if (dirInstance == null) {
         log.error("Unable to get group resource, cannot connect to directory service");
         throw new InternalServerErrorException("Unable to get group resource, cannot connect to directory service");
      }

      try {
         // The lookup name is /workflowGroup narrowed by a queue filter and then an id filter. For
         // example, id 42 with no queue is looked up in queue Master.
         DirBuilder dirBuilder = DirBuilder.create("/workflowGroup");
         dirBuilder.appendFilter("queue", queue);
         dirBuilder.appendFilter("id", id);
         log.info("DirBuilder: " + dirBuilder.build());

         // Get the specific group
         Group group = (Group) dirInstance.executeWait(DirName.createFromString(dirBuilder.build()),
            "get",
            new Object[]{},
            10000);

         List<MediaType> mediaTypes = headers.getAcceptableMediaTypes();
         MediaType mt = null;
         if (mediaTypes != null)
            mt = mediaTypes.get(0); // only interested in the highest priority one

         // A null result from the get command is turned into the directory NotFoundException, so
         // the catch below answers it with 404 like a directory-side miss.
         if (group == null) {
            throw new NotFoundException();
         }
         // A null id is passed, so the link is built from the request URI alone, with the group's
         // name as its label.
         Link link = WebApiHelper.buildResourceLink(uriInfo, null, group.getName());
         Response.ResponseBuilder builder = Response.ok(new WorkflowGroupResponse(group, null, link));
         return builder.build();


      } catch (NotFoundException ex) {
         // At debug level the stack trace is logged as well; otherwise only the message is.
         if (log.isDebugEnabled())
            log.error("Unable to get list of groups, " + ex.getMessage(), ex);
         else
            log.error("Unable to get list of groups, " + ex.getMessage());
         // This is the JAX-RS NotFoundException, written out in full because the imported
         // NotFoundException is the directory's type with the same simple name.
         throw new javax.ws.rs.NotFoundException("Unable to get group resource. " + ex.getMessage());

      } catch (Exception ex) {
         // Any other failure, including a ClassCastException if the get result is not a Group,
         // becomes 500 with the exception's message in the text.
         log.error("Unable to get group resource. " + ex.getMessage(), ex);
         throw new InternalServerErrorException("Unable to get group resource. " + ex.getMessage());
      }
   }

   /**
    * Returns a list of valid groups from the /workflowGroup directory.<P>
    */
   @Override
   public Response getGroups(HttpServletRequest request, UriInfo uriInfo) {

      // Collects one ResourceListing per search hit. No hits yields an empty groups array, not
      // 404.
      List<ResourceListing> listing = new ArrayList<>();
      Link link = null;
      HttpSession httpSession = request.getSession();
      if ((httpSession == null) || (httpSession.getId() == null)) {
         throw new NotAuthorizedException("Not authorized");
      }
      Directory dirInstance = sitDirectoryManager.getDirectory(httpSession.getId());
      if (dirInstance == null) {
         log.error("Unable to get list of groups, cannot connect to directory service");
         throw new InternalServerErrorException("Unable to get list of groups, cannot connect to directory service");
      }

      try {
         // The client's query parameters go into DirBuilder, so they narrow the search; with no
         // parameters the whole /workflowGroup directory is searched.
         MultivaluedMap<String, String> params = uriInfo.getQueryParameters();
         log.debug("Number of query params found: " + params.size());
         DirBuilder dirBuilder = DirBuilder.create("/workflowGroup", params);
         log.info("DirBuilder: " + dirBuilder.build());

         // Get the list of groups
         final boolean includeMev = false;
         // Searches with includeMev false and an empty attribute-name array. The result is walked
         // with next() below.
         DirectoryEnumeration de = dirInstance.search(
            DirName.createFromString(dirBuilder.build()), includeMev, new String[0]);

         log.debug("REST: Getting list of groups in domain: " +
            dirInstance.getLoginPrincipal().getSituateDomain());
         log.debug("directory: " + dirBuilder.toString());

         JSONUtils.JBuilder jbuilder = JSONUtils.create();
         // The response is one JSON object with a link to this collection and a groups array built
         // from the listing.
         jbuilder.startObject();
         while (de.next()) {
            // The id comes from the entry's name, not its attributes. It is copied into the
            // attributes so each listed group carries it.
            Any idValue = de.getName().getAttribute("id");
            Attributes attrs = de.getAttributes();
            attrs.setAttribute("id", idValue);
            //get user-friendly display name of group
            Any nameVal = attrs.getAttribute("name");
            // Without a name attribute the label is "unknown"; the link still uses the real id.
            String name = "unknown";
            if (nameVal != null)
               name = nameVal.getString();
            // Each link combines the group id and its label. The shared link variable is
            // overwritten on every hit and is used only for the listing just added.
            link = WebApiHelper.buildResourceLink(uriInfo, idValue.getString(), name);
            listing.add(new ResourceListing(attrs, de.getAcl(), link));
         }
         jbuilder.append("link", WebApiHelper.buildSelfLink(uriInfo));
         jbuilder.append("groups", listing);
         jbuilder.endObject();

         Response.ResponseBuilder builder = Response.ok(jbuilder.toString());
         return builder.build();

      } catch (DirectoryException ex) {
         if (log.isDebugEnabled())
            log.error("Unable to get list of groups, " + ex.getMessage(), ex);
         else
            log.error("Unable to get list of groups, " + ex.getMessage());
         // Only the cause is passed on. The directory message is logged but is not put into the
         // exception.
         throw new InternalServerErrorException(ex.getCause());


      } catch (Exception ex) {
         // Runtime failures, such as a hit whose name has no id attribute, are logged with their
         // stack trace and also become 500 carrying only the cause.
         log.error("Runtime exception: " + ex.getMessage(), ex);
         throw new InternalServerErrorException(ex.getCause());
      }

   }

   /**
    * Deletes one group by id within a queue, with Master as the default. Unlike getGroup, the
    * client's query parameters are also added to the name before the queue and id filters.
    */
   @Override
   public Response deleteGroup(HttpServletRequest request,
                               UriInfo uriInfo, String id, String queue) {

      if (id == null || (id.length() == 0)) {
         throw new BadRequestException("Unable to delete, missing or invalid group id");
      }
      if ((queue == null) || (queue.isEmpty()))
         queue = "Master";

      HttpSession httpSession = request.getSession();
      if ((httpSession == null) || (httpSession.getId() == null)) {
         throw new NotAuthorizedException("Not authorized");
      }
      Directory dirInstance = sitDirectoryManager.getDirectory(httpSession.getId());
      if (dirInstance == null) {
         log.error("Unable to delete group resource, cannot connect to directory service");
         throw new InternalServerErrorException("Unable to delete group resource, cannot connect to directory service");
      }

      // Declared outside the try so the result of executeWait can be checked after the call.
      Integer groupId = null;

      try {
         MultivaluedMap<String, String> params = uriInfo.getQueryParameters();
         log.debug("Number of query params found: " + params.size());
         // Query parameters come first, then the queue and id filters, so the id filter always
         // narrows the name to one group.
         DirBuilder dirBuilder = DirBuilder.create("/workflowGroup", params);
         dirBuilder.appendFilter("queue", queue);
         dirBuilder.appendFilter("id", id);
         log.info("DirBuilder: " + dirBuilder.build());

         // delete the specific group
         groupId = (Integer) dirInstance.executeWait(DirName.createFromString(dirBuilder.build()),
            "delete",
            new Object[]{},
            10000);

         // Zero means the delete succeeded. Any other value, for example 1, throws a plain
         // Exception, which the last catch turns into 500. A null result fails the unboxing and
         // also ends in that catch.
         if (groupId != 0) {
            throw new Exception("Unable to delete workflow group");
         }

         // The JSON builder gets mode 2 when ServerMain reports debug and 0 otherwise, together
         // with the request's locale.
         int mode = (ServerMain.isDebug()) ? 2 : 0;
         JSONUtils.JBuilder jBuilder = JSONUtils.create(mode, request.getLocale());
         jBuilder.startObject();
         // The body names the collection, echoes the id exactly as received, and sets deleted to
         // true.
         jBuilder.append("object", "workflowGroups");
         jBuilder.append("group", id);
         jBuilder.append("deleted", Boolean.TRUE);
         jBuilder.endObject();

         Response.ResponseBuilder rb = Response.ok(jBuilder.toString());
         return rb.build();

      } catch (PermissionDeniedException ex) {
         // A permission failure from the directory is answered with 403 Forbidden.
         if (log.isDebugEnabled()) {
            log.error("Unable to delete group resource, permission denied. " + ex.getMessage(), ex);
         } else {
            log.error("Unable to delete group resource, " + ex.getMessage());
         }
         throw new ForbiddenException("Unable to delete group resource, permission denied");

      } catch (NotFoundException ex) {
         // A missing group is answered with 404 and a fixed message; the directory's message
         // appears only in the log.
         if (log.isDebugEnabled()) {
            log.error("Unable to delete group resource, workflow not found. " + ex.getMessage(), ex);
         } else {
            log.error("Unable to delete group resource, workflow not found. " + ex.getMessage());
         }
         throw new javax.ws.rs.NotFoundException("Unable to delete group resource, not found");

      } catch (DirectoryException ex) {
         // Any other directory failure becomes 500, and the directory's message is exposed in the
         // exception.
         if (log.isDebugEnabled())
            log.error("Unable to delete group resource, " + ex.getLocalizedMessage(), ex);
         else
            log.error("Unable to delete group resource, " + ex.getLocalizedMessage());
         throw new InternalServerErrorException(ex.getMessage());


      } catch (Exception ex) {
         // The catch-all also covers the non-zero delete result thrown above, and answers with a
         // generic 500 message.
         log.error("Unable to delete group resource, " + ex.getMessage(), ex);
         throw new InternalServerErrorException("Unable to delete group resource");
      }
   }

   /**
    * Adds a new group resource.<P>
    */
   @Override
   public Response addGroup(
      HttpServletRequest httpRequest,
      UriInfo uriInfo,
      InputStream postedInput) {

      // No queue is taken from the request, so every new group is created in Master.
      Group newGroup = null;
      String queue = "Master";

      // A null body is rejected with 400 before the session is checked.
      if (postedInput == null) {
         throw new BadRequestException("Unable to add group, input is invalid");
      }
      HttpSession httpSession = httpRequest.getSession();
      if ((httpSession == null) || (httpSession.getId() == null)) {
         throw new NotAuthorizedException("Not authorized");
      }
      Directory dirInstance = sitDirectoryManager.getDirectory(httpSession.getId());
      if (dirInstance == null) {
         log.error("Unable to add group, cannot connect to directory service");
         throw new InternalServerErrorException("Unable to add group, cannot connect to directory service");
      }

      // deserialize JSON input to Group
      try {
         // A fresh ObjectMapper parses the body into a Group. Malformed JSON raises a Jackson
         // exception, which is an IOException, and becomes a 400 with no message.
         ObjectMapper mapper = new ObjectMapper();
         newGroup = mapper.readValue(postedInput, Group.class);

      } catch (IOException ex) {
         if (log.isDebugEnabled())
            log.error(ex.getLocalizedMessage(), ex);
         else
            log.error(ex.getLocalizedMessage());
         throw new BadRequestException();
      }

      Response.ResponseBuilder rb;
      try {

         String docId;
         MultivaluedMap<String, String> params = uriInfo.getQueryParameters();
         // Only the client's query parameters shape the name. The queue and the parsed group
         // travel as arguments to the create command.
         DirBuilder dirBuilder = DirBuilder.create("/workflowGroup", params);
         log.info("DirBuilder: " + dirBuilder.build());

         // create the group in the workflowGroup directory
         docId = (String) dirInstance.executeWait(DirName.createFromString(dirBuilder.build()),
            "create",
            new Object[]{queue, newGroup},
            10000);

         // The id returned by create is stored on the group, so both the response body and the
         // link carry the new id.
         newGroup.setId(docId);

         Link link = WebApiHelper.buildResourceLink(uriInfo, newGroup.getId(), "workflow group resource");
         // The response is 201 Created, with the group, its ACL and the link as the entity.
         rb = Response.status(Response.Status.CREATED);
         rb.entity(new WorkflowGroupResponse(newGroup, newGroup.getAcl(), link));

      } catch (PermissionDeniedException ex) {
         if (log.isDebugEnabled())
            log.error(ex.getLocalizedMessage(), ex);
         else
            log.error(ex.getLocalizedMessage());
         // A permission failure from the directory gives 403.
         throw new ForbiddenException("HTTP 403 Forbidden");

      } catch (NotFoundException ex) {
         if (log.isDebugEnabled())
            log.error(ex.getLocalizedMessage(), ex);
         else
            log.error(ex.getLocalizedMessage());
         // A not-found failure from the directory gives 404.
         throw new javax.ws.rs.NotFoundException("HTTP 404 Not Found");

      } catch (GroupException ex) {
         if (log.isDebugEnabled())
            log.error(ex.getLocalizedMessage(), ex);
         else
            log.error(ex.getLocalizedMessage());
         // A GroupException is reported as 403 on the assumption that the group name is already
         // taken.
         throw new ForbiddenException("Unable to add group, name already exists");

      } catch (DirectoryException ex) {
         if (log.isDebugEnabled())
            log.error(ex.getLocalizedMessage(), ex);
         else
            log.error(ex.getLocalizedMessage());
         // Any other directory failure gives 500 with the directory's localized message.
         throw new InternalServerErrorException(ex.getLocalizedMessage());

      } catch (Exception ex) {
         if (log.isDebugEnabled())
            log.error("Unable to add group, " + ex.getMessage(), ex);
         else
            log.error("Unable to add group, " + ex.getMessage());
         // Failures outside the directory's types, such as a non-String create result, give a
         // generic 500.
         throw new InternalServerErrorException("Unable to add group");
      }

      // Every catch above throws, so rb is always set when this line is reached.
      return rb.build();
   }

   /**
    * Updates a workflow group resource.<P>
    */
   @Override
   public Response updateGroup(
      HttpServletRequest httpRequest,
      UriInfo uriInfo,
      String id,
      String queue,
      InputStream postedInput) {

      Group newGroup = null;

      if (postedInput == null) {
         throw new BadRequestException("Unable to update group, input is invalid");
      }
      // A missing or empty queue defaults to Master, as in getGroup and deleteGroup.
      if ((queue == null) || (queue.isEmpty()))
         queue = "Master";

      HttpSession httpSession = httpRequest.getSession();
      if ((httpSession == null) || (httpSession.getId() == null)) {
         throw new NotAuthorizedException("Not authorized");
      }
      Directory dirInstance = sitDirectoryManager.getDirectory(httpSession.getId());
      if (dirInstance == null) {
         log.error("Unable to update group, cannot connect to directory service");
         throw new InternalServerErrorException("Unable to update group, cannot connect to directory service");
      }

      // deserialize JSON input to Group
      try {
         ObjectMapper mapper = new ObjectMapper();
         newGroup = mapper.readValue(postedInput, Group.class);

      } catch (IOException ex) {
         if (log.isDebugEnabled())
            log.error(ex.getLocalizedMessage(), ex);
         else
            log.error(ex.getLocalizedMessage());
         throw new BadRequestException();
      }

      Response.ResponseBuilder rb;
      try {

         String docId;
         MultivaluedMap<String, String> params = uriInfo.getQueryParameters();
         DirBuilder dirBuilder = DirBuilder.create("/workflowGroup", params);
         // The target is chosen by the queue and the path id, not by any id inside the posted
         // body. The parsed group is the only argument to update_v2.
         dirBuilder.appendFilter("queue", queue);
         dirBuilder.appendFilter("id", id);
         log.info("DirBuilder: " + dirBuilder.build());

         // update the group in the workflowGroup directory
         docId = (String) dirInstance.executeWait(DirName.createFromString(dirBuilder.build()),
            "update_v2",
            new Object[]{newGroup},
            10000);

         // The link is the request's own path, which ends in the path id, not any id in the posted body.
         Link link = WebApiHelper.buildResourceLink(uriInfo, null, "workflow group resource");
         // The response is 200 with the group as posted, not a copy read back from the directory
         // after the update.
         rb = Response.status(Response.Status.OK);
         rb.entity(new WorkflowGroupResponse(newGroup, newGroup.getAcl(), link));

      } catch (PermissionDeniedException ex) {
         if (log.isDebugEnabled())
            log.error(ex.getLocalizedMessage(), ex);
         else
            log.error(ex.getLocalizedMessage());
         // A permission failure from the directory gives 403.
         throw new ForbiddenException("HTTP 403 Unauthorized");

      } catch (NotFoundException ex) {
         if (log.isDebugEnabled())
            log.error(ex.getLocalizedMessage(), ex);
         else
            log.error(ex.getLocalizedMessage());
         // A not-found failure from the directory gives 404.
         throw new javax.ws.rs.NotFoundException("HTTP 404 Not Found");

      } catch (BadArgumentException ex) {
         if (log.isDebugEnabled())
            log.error(ex.getLocalizedMessage(), ex);
         else
            log.error(ex.getLocalizedMessage());
         // A BadArgumentException from the directory gives 400.
         throw new BadRequestException("HTTP 400 Unauthorized");

      } catch (GroupException ex) {
         if (log.isDebugEnabled())
            log.error(ex.getLocalizedMessage(), ex);
         else
            log.error(ex.getLocalizedMessage());
         // A GroupException gives 403 with the same name-conflict message that addGroup uses.
         throw new ForbiddenException("Unable to add group, name already exists");

      } catch (DirectoryException ex) {
         if (log.isDebugEnabled())
            log.error(ex.getLocalizedMessage(), ex);
         else
            log.error(ex.getLocalizedMessage());
         // Any other directory failure gives 500 with its localized message.
         throw new InternalServerErrorException(ex.getLocalizedMessage());

      } catch (Exception ex) {
         if (log.isDebugEnabled())
            log.error("Unable to update group, " + ex.getMessage(), ex);
         else
            log.error("Unable to update group, " + ex.getMessage());
         // Failures outside the directory's types give a generic 500.
         throw new InternalServerErrorException("Unable to update group");
      }

      return rb.build();
   }

   @Override
   public Response getOptions(UriInfo uriInfo) {
      // 204 with no body: the Allow header lists the methods of this resource.
      return Response.noContent().allow("GET", "POST", "PUT", "DELETE", "OPTIONS").build();
   }
}
