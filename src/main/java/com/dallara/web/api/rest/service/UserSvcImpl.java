/*
 * Serves user accounts over REST under /users by forwarding each request to a directory service:
 * create, update, read, list and delete. Each handler checks the HTTP session and gets the
 * Directory bound to that session's id. It then builds a "/user" directory name with DirBuilder
 * and runs a named operation ("addUser", "updateUser", "getUser", "deleteUser") or a search on it.
 * Results go into JSON through JBuilder, with links from WebApiHelper. Directory exceptions become
 * JAX-RS exceptions, so clients see 400, 401, 403, 404, 500 or 503. The injected login service is
 * the only state the handlers share.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Any;
import com.dallara.situate.Attributes;
import com.dallara.situate.BadArgumentException;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryEnumeration;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.JSONUtils.JBuilder;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.PermissionDeniedException;
import com.dallara.situate.dommgr.UserData2;
import com.dallara.situate.dommgr.UserPasswordChanges;
import com.dallara.web.api.model.ResourceListing;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.model.Link;
import com.dallara.web.utils.DirBuilder;
import com.dallara.web.utils.WebApiHelper;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.ServiceUnavailableException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("/users")
public class UserSvcImpl implements UserSvc
{
  private static final Log log = LogFactory.getLog(UserSvcImpl.class);

  private String logPrefix = "REST /users: ";
  /**
   * Maps a session id to its Directory; the constructor ensures it is non-null, so later calls use
   * it without checking.
   */
  private final SituateLoginService sitDirectoryManager;

  @Inject 
  public UserSvcImpl(SituateLoginService sitDirectoryManager)
  {
    // Construction fails with a 500 when injection supplies no login service, which is why
    // getDirectoryFromSession can dereference the field directly.
    if (sitDirectoryManager == null)
      throw new WebApplicationException("Unable get user resource, dirManager object is null",
        Response.Status.INTERNAL_SERVER_ERROR);
    
    this.sitDirectoryManager = sitDirectoryManager;

    log.debug(logPrefix + "instantiating...");
  }

  /**
   * Creates a user by running "addUser" on the "/user" name with the posted data and a new
   * UserPasswordChanges, and answers 201 with a JSON object holding a "link" to the new resource
   * and a "self" link.
   */
  @Override
  public Response createUser(final HttpServletRequest req, final UriInfo uriInfo, UserData2 data)
  {
    String newResourceId = null;
    UserPasswordChanges changes = new UserPasswordChanges();

    // A missing body is rejected before the session check and outside the try, so the client
    // receives this 400 unchanged.
    if (data == null)
      throw new BadRequestException("Missing or invalid user config object");
    else
      log.info("Name: " + data.getName());
    
    final HttpSession session = req.getSession();
    WebApiHelper.isSessionAuthenticated(session);    
    
    // Runs before the try, so the 503 it throws when no directory is bound is not rewritten by the
    // catch blocks below.
    final Directory sitDir = getDirectoryFromSession(session);
    
    try
    {
      DirBuilder dn = DirBuilder.create("/user");
      log.info(logPrefix + "Directory name: " + dn.build());

      // The directory returns the new user's id as a String, and that id becomes the path of the
      // "link" entry.
      newResourceId = (String)
        sitDir.executeWait(DirName.createFromString(dn.build()), "addUser", new Object[] {data, changes}, 10000);

      // A null id is raised as a bare Exception so it bypasses the directory-specific catches and
      // ends in the last one as a 500.
      if (newResourceId == null)
        throw new Exception();
      
      Link userLink = WebApiHelper.buildResourceLink(uriInfo,
        newResourceId, "user");
      Link ret = WebApiHelper.buildSelfLink(uriInfo);
      
      JBuilder builder = JSONUtils.create();
      builder.startObject();
      builder.append("link", userLink);
      builder.append("self", ret);
      builder.endObject();

      ResponseBuilder rresp = Response.status(Response.Status.CREATED);
      rresp.entity(builder.toString());
      
      return rresp.build();
    }
    catch (NotFoundException e)
    {
      // The specific directory exceptions are caught ahead of DirectoryException and Exception,
      // each with its own status: not found 404, bad argument 400 carrying its localized message,
      // permission denied 403, any other directory error 500; with debug logging on, the stack
      // trace is logged as well.
      if (log.isDebugEnabled())
        log.error(logPrefix + "Unable to create resource, " + e.getMessage(), e);
      else
        log.error(logPrefix + "Unable to create resource, " + e.getMessage());
      
      throw new javax.ws.rs.NotFoundException(e);
    }
    catch (BadArgumentException e)
    {
      if (log.isDebugEnabled())
        log.error(logPrefix + "Unable to create resource, " + e.getLocalizedMessage(), e);
      else
        log.error(logPrefix + "Unable to create resource, " + e.getLocalizedMessage());
      
      throw new BadRequestException(e.getLocalizedMessage(), e);
    }
    catch (PermissionDeniedException e)
    {
      if (log.isDebugEnabled())
        log.error(logPrefix + "Unable to create resource, " + e.getMessage(), e);
      else
        log.error(logPrefix + "Unable to create resource, " + e.getMessage());

      throw new ForbiddenException(e);
    }
    catch (DirectoryException e)
    {
      if (log.isDebugEnabled())
        log.error(logPrefix + "Unable to create resource, " + e.getMessage(), e);
      else
        log.error(logPrefix + "Unable to create resource, " + e.getMessage());

      throw new InternalServerErrorException(e);
    }
    catch (Exception e)
    {
      log.error(logPrefix + "Runtime exception: " + e.getMessage(), e);

      throw new InternalServerErrorException(e);
    }
  }

  /**
   * Runs "updateUser" on "/user" filtered by the path id, passing only the new data, and answers
   * 200 with a JSON object holding just the "self" link; a null result ends as 500 as in
   * createUser.
   */
  @Override
  public Response updateUser(HttpServletRequest req,
    UriInfo uriInfo, String id, UserData2 userData)
  {
    String updatedResource = null;
    
    if (userData == null)
      throw new BadRequestException("Missing or invalid group config object");
    
    HttpSession session = req.getSession();
    WebApiHelper.isSessionAuthenticated(session);

    Directory directory = getDirectoryFromSession(session);

    try
    {
      DirBuilder dn = DirBuilder.create("/user");
      dn.appendFilter("id", id);
      log.info(logPrefix + "Directory name: " + dn.build());

      updatedResource = (String)directory.executeWait(
        DirName.createFromString(dn.build()), "updateUser",
          new Object[] {userData}, 10000);
      
      if (updatedResource == null)
        throw new Exception();

      Link ret = WebApiHelper.buildSelfLink(uriInfo);
      JBuilder builder = JSONUtils.create();
      builder.startObject();
      builder.append("self", ret);
      builder.endObject();
      ResponseBuilder resp = Response.ok(builder.toString());
      resp.status(Response.Status.OK);
      return resp.build();
    }
    catch (NotFoundException e)
    {
      // There is no BadArgumentException branch here, so a bad argument does not get the 400
      // mapping that createUser gives it.
      if (log.isDebugEnabled())
        log.error(logPrefix + "Unable to update resource, " + e.getMessage(), e);
      else
        log.error(logPrefix + "Unable to update resource, " + e.getMessage());

      throw new javax.ws.rs.NotFoundException(e);
    }
    catch (PermissionDeniedException e)
    {
      if (log.isDebugEnabled())
        log.error(logPrefix + "Unable to update resource, " + e.getMessage(), e);
      else
        log.error(logPrefix + "Unable to update resource, " + e.getMessage());

      throw new ForbiddenException(e);
    }
    catch (DirectoryException e)
    {
      if (log.isDebugEnabled())
        log.error(logPrefix + "Unable to update resource, " + e.getMessage(), e);
      else
        log.error(logPrefix + "Unable to update resource, " + e.getMessage());

      throw new InternalServerErrorException(e);
    }
    catch (Exception e)
    {
      log.error(logPrefix + "Runtime exception: " + e.getMessage(), e);

      throw new InternalServerErrorException(e);
    }
  }

  @GET
  @Produces({MediaType.APPLICATION_JSON})
  @Path(value="{id}")
  @Override
  public Response getUser(@Context HttpHeaders headers, @Context HttpServletRequest req,
    @Context UriInfo uriInfo, @PathParam(value="id") String id)
  {
    // An absent or empty id is answered 400 before any session or directory work.
    if (id == null || id.isEmpty())
      throw new BadRequestException("Missing or invalid group id");
    
    UserData2 rresults = null;

    HttpSession session = req.getSession();
    WebApiHelper.isSessionAuthenticated(session);
    
    Directory directory = getDirectoryFromSession(session);

    try
    {
      DirBuilder dn = DirBuilder.create("/user");
      dn.appendFilter("id", id);

      // No arguments are sent; the user id travels only in the directory name's id filter.
      Object[] args = new Object[]{};
      rresults = (UserData2)directory.executeWait(
        DirName.createFromString(dn.build()), "getUser", args, 10000);
      JBuilder builder = JSONUtils.create();
      builder.startObject();
      Link ret = WebApiHelper.buildSelfLink(uriInfo);
      builder.append("link", ret);
      builder.append("user", rresults);
      builder.endObject();

      return Response.ok(builder.toString()).build();
    }
    catch (NotFoundException e)
    {
      if (log.isDebugEnabled())
        log.error(logPrefix + "Unable to get user, " + e.getMessage(), e);
      else
        log.error(logPrefix + "Unable to get user, " + e.getMessage());

      throw new javax.ws.rs.NotFoundException(e);
    }
    catch (DirectoryException e)
    {
      if (log.isDebugEnabled())
        log.error(logPrefix + "Unable to get user, " + e.getMessage(), e);
      else
        log.error(logPrefix + "Unable to get user, " + e.getMessage());

      throw new InternalServerErrorException(e);
    }
    catch (Exception e)
    {
      log.error(logPrefix + "Runtime exception: " + e.getMessage(), e);

      throw new InternalServerErrorException(e);
    }
  }

  /**
   * Lists users by searching "/user" filtered by the optional "cls" query value, and answers 200
   * with a "link" and a "users" array holding one ResourceListing per search hit.
   */
  @GET
  @Produces({MediaType.APPLICATION_JSON})
  @Override
  public Response getUsers(@Context HttpServletRequest req,
    @Context UriInfo uriInfo, @QueryParam("cls") String filter)
  {
    ArrayList<ResourceListing> resources = new ArrayList<ResourceListing>();
    DirectoryEnumeration denum = null;
    
    log.debug(logPrefix + " Searching for groups");

    HttpSession session = req.getSession();
    WebApiHelper.isSessionAuthenticated(session);

    Directory directory = getDirectoryFromSession(session);

    try
    {
      DirBuilder dn = DirBuilder.create("/user");
      dn.appendFilter("cls", filter);
      String dirString = dn.build();
      System.out.println("DIRNAME: " + dirString);
      log.info(logPrefix + "Directory name: " + dirString);
      denum = directory.search(DirName.createFromString(dn.build()), false, new String[0]);
      
      log.debug(logPrefix + "Retrieved users");

      JBuilder builder = JSONUtils.create();

      builder.startObject();

      // Hits are read until next() returns false, so a search with no hits leaves the resources
      // list empty.
      while (denum.next())
      {
        System.out.println("NEXT");
        DirName name = denum.getName();
        // The id comes from the entry's name, falling back to "" when absent, and is copied into
        // the entry's attributes so the listing carries it.
        Any any = name.getAttribute("id");
        String id = "";
        if (any != null)
          id = any.getString();
        Attributes attr = denum.getAttributes();
        attr.setAttribute("id", any);
        // The "name" attribute labels the link, or "unknown" when missing; for example, an entry
        // with id 42 and name alice gets a link built from ("42", "alice"), then a listing with
        // its attributes and ACL.
        any = attr.getAttribute("name");
        String resourceLabel = "unknown";
        if (any!= null)
          resourceLabel = any.getString();
        Link link = WebApiHelper.buildResourceLink(uriInfo, id, resourceLabel);
        resources.add(new ResourceListing(attr, denum.getAcl(), link));
      }

      Link ret = WebApiHelper.buildSelfLink(uriInfo);
      builder.append("link", ret);
      builder.append("users", resources);

      builder.endObject();

      return Response.ok(builder.toString()).build();
    }
    catch (DirectoryException e)
    {
      // Listing failures of any kind end as 500; this handler has no 403 or 404 mapping.
      if (log.isDebugEnabled())
        log.error(logPrefix + "Unable to get users, " + e.getMessage(), e);
      else
        log.error(logPrefix + "Unable to get users, " + e.getMessage());

      throw new InternalServerErrorException(e);
    }
    catch (Exception e)
    {
      log.error(logPrefix + "Runtime exception: " + e.getMessage(), e);

      throw new InternalServerErrorException(e);
    }
  }

  /**
   * Deletes the user named by the path id through "deleteUser", passing the id as the only
   * argument, and answers 200 with "object": "users", the removed user data under "user" and
   * "deleted": true.
   */
  @Override
  public Response deleteUser(HttpServletRequest req,
    UriInfo uriInfo, String id)
  {
    if (id == null || id.length() == 0)
      throw new BadRequestException("Unable to delete, missing or invalid group id");
    
    final HttpSession session = req.getSession();
    // This handler checks the session itself: a missing session or session id is 401, and a
    // missing directory is 500 rather than the 503 from getDirectoryFromSession.
    if (session == null || session.getId() == null)
      throw new NotAuthorizedException("Not authorized");
    
    Directory directory = sitDirectoryManager.getDirectory(session.getId());
    if (directory == null)
    {
      log.error("Unable to delete group resource, cannot connect to directory service");
      throw new InternalServerErrorException("Unable to delete group resource, cannot connect to directory service");
    }
    
    UserData2 deletedResults = null;

    try
    {
      MultivaluedMap<String, String> params = uriInfo.getQueryParameters();
      log.debug("Number of query params found: " + params.size());
      
      // All query parameters of the request are handed to DirBuilder with the "/user" base before
      // the id filter is appended.
      DirBuilder dn = DirBuilder.create("/user", params);
      dn.appendFilter("id", id);
      log.info("DirBuilder: " + dn.build());
      
      DirName dirName = DirName.createFromString(dn.build());
      Object[] args = new Object[]{id};
      deletedResults = (UserData2)directory.executeWait(dirName,
        "deleteUser", args, 10000);

      JBuilder builder = JSONUtils.create();
      builder.startObject();
      builder.append("object", "users");
      builder.append("user", deletedResults);
      builder.append("deleted", Boolean.valueOf(true));
      builder.endObject();
      
      return Response.ok(builder.toString()).build();
    }
    catch (PermissionDeniedException e)
    {
      // Clients receive fixed messages from these branches while the directory's message and stack
      // trace go only to the log; permission denied is 403, not found 404, everything else 500.
      if (log.isDebugEnabled())
        log.error("Unable to delete group resource, permission denied. " + e.getMessage(), e);
      else
        log.error("Unable to delete group resource, " + e.getMessage());

      throw new ForbiddenException("Unable to delete group resource, permission denied");
    }
    catch (NotFoundException e)
    {
      if (log.isDebugEnabled())
        log.error("Unable to delete group resource, workflow not found. " + e.getMessage(), e);
      else
        log.error("Unable to delete group resource, workflow not found. " + e.getMessage());
      
      throw new javax.ws.rs.NotFoundException("Unable to delete group resource, not found");
    }
    catch (DirectoryException e)
    {
      if (log.isDebugEnabled())
        log.error("Unable to delete group resource, " + e.getLocalizedMessage(), e);
      else
        log.error("Unable to delete group resource, " + e.getLocalizedMessage());

      throw new InternalServerErrorException(e.getMessage());
    }
    catch (Exception e)
    {
      log.error("Unable to delete user, " + e.getMessage(), e);

      throw new InternalServerErrorException("Unable to delete user resource");
    }
  }

  /**
   * Looks up the Directory keyed by the session id and answers 503 when none is bound.
   */
  private Directory getDirectoryFromSession(HttpSession session)
  {
    Directory dir = sitDirectoryManager.getDirectory(session.getId());
    if (dir == null)
    {
      throw new ServiceUnavailableException("Unable to obtain groups resource, directory service unavailable");
    }
    
    return dir;
  }
}
