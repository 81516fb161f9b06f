/*
 * Serves a REST resource over saved search/replace queries by turning each HTTP call into an
 * operation on the caller's Situate Directory. Each data handler validates its input and takes the
 * Directory bound to the HTTP session ID from the injected login service. It then builds a DirName
 * from a DirBuilder path, usually "/search", with an id filter for a single item. Next it either
 * runs a named operation through executeWait or, for the listing, enumerates a search, and writes
 * the result with a JSONUtils builder into a 200 or 201 response. Each handler that talks to the
 * Directory, except the listing, maps a Situate NotFoundException to 404, and other failures
 * become 500. searchReplace chains two steps: it fetches a stored query from "/search" and runs it
 * as a deepSearch under "/workflow".
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Any;
import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryEnumeration;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.NotFoundException;
import com.dallara.web.api.model.ResourceListing;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.model.Link;
import com.dallara.web.server.ServerMain;
import com.dallara.web.utils.DirBuilder;
import com.dallara.web.utils.WebApiHelper;
import com.dallara.wf.searchreplace.SearchReplace;
import com.dallara.wf.searchreplace.SearchResults;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.ServiceUnavailableException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * REST endpoint resource for search and replace resources.
 */
public class SearchReplaceSvcImpl implements SearchReplaceSvc {

   private static final Log log = LogFactory.getLog(SearchReplaceSvcImpl.class);
   /**
    * Source of per-session Directory instances, keyed by HTTP session ID; set once in the
    * constructor and shared by every request this instance handles.
    */
   private final SituateLoginService sitDirectoryManager;
   /**
    * Prepended to most log messages written by this class.
    */
   private String logPrefix = "REST Endpoint /searches: ";


   /**
    * Construct the searches REST endpoint resource with injected dependencies.
    *
    * @param sitDirectoryManager an implementation of the
    * <code>Directory</code> service manager for obtaining Situate
    * <code>Directory</code> instances.
    */
   @Inject
   public SearchReplaceSvcImpl(SituateLoginService sitDirectoryManager) {
      // Fails at construction with a 500-status exception, since every data handler needs this
      // manager to find the caller's Directory.
      if (sitDirectoryManager == null) {
         throw new WebApplicationException("Unable get workflow resource, dirManager object is null", Response.Status.INTERNAL_SERVER_ERROR);
      }
      this.sitDirectoryManager = sitDirectoryManager;
      log.debug(logPrefix + "instantiating...");
   }

   /**
    * Get the resource with the specified identifier.
    */
   @Override
   public Response get(HttpHeaders hh, HttpServletRequest req, UriInfo ui, String id) {
      Directory dir = null;

      // validate parameters and security,
      if (id == null || id.length() == 0) {
         log.debug("Unable to get search/replace, missing or invalid id");
         throw new BadRequestException("Missing or invalid search query id");
      }
      // getSession() with no argument returns the current session or creates one, so the ID used
      // for the Directory lookup is never taken from an absent session.
      HttpSession session = req.getSession();
      // The return value is ignored; only an exception thrown from this call can stop the request
      // before the Directory lookup.
      WebApiHelper.isSessionAuthenticated(session);
      // Throws ServiceUnavailableException (503) when no Directory is bound to this session.
      dir = getDirectoryFromSession(session);


      // get results, and if found, build response containing the
      // item.
      try {
         // get the resources,
         DirBuilder dirName = DirBuilder.create("/search");
         // The operation below receives no arguments, so the id reaches the Directory only through
         // this filter on the /search name.
         dirName.appendFilter("id", id);
         log.info(logPrefix + "Directory name: " + dirName.build());
         DirName dn = DirName.createFromString(dirName.build());
         // Runs the named operation and waits for its result; the cast below assumes a
         // SearchReplace, and any other type raises ClassCastException, which lands in the generic
         // handler as a 500.
         Object o = dir.executeWait(dn, "getSearchReplaceQuery", new Object[]{}, 10000);
         SearchReplace sr = (SearchReplace) o;

         // return HTTP 200 response code, with results,
         JSONUtils.JBuilder json = JSONUtils.create();
         json.startObject();
         json.append("link", WebApiHelper.buildSelfLink(ui));
         json.append("searchReplaceQuery", sr);
         json.endObject();
         return Response.ok(json.toString()).build();

      } catch (NotFoundException nfe) {
         // With debug logging on, the stack trace is logged as well; otherwise only the message.
         // Both go out at error level.
         if (log.isDebugEnabled()) {
            log.error(logPrefix + "Unable to get search query, " + nfe.getMessage(), nfe);
         } else {
            log.error(logPrefix + "Unable to get search query, " + nfe.getMessage());
         }
         // Wrapped as a JAX-RS NotFoundException so the client receives 404 rather than 500; this
         // catch comes before the broader Exception handler for that reason.
         throw new javax.ws.rs.NotFoundException(nfe);
      } catch (DirectoryException de) {
         if (log.isDebugEnabled()) {
            log.error(logPrefix + "Unable to get search query, " + de.getMessage(), de);
         } else {
            log.error(logPrefix + "Unable to get search query, " + de.getMessage());
         }
         // Any other Directory failure becomes a 500.
         throw new InternalServerErrorException(de);
      } catch (Exception e) {
         // Catches everything else, including a ClassCastException from the cast above.
         log.error(logPrefix + "Runtime exception: " + e.getMessage(), e);
         throw new InternalServerErrorException(e);
      }
   }

   /**
    * Get a collection of resources that match the specified search query.
    */
   @Override
   public Response getItems(HttpServletRequest req, UriInfo ui) {

      // list of items,
      List<ResourceListing> searchReplaceList = new ArrayList<ResourceListing>();

      // This handler checks the session itself instead of calling
      // WebApiHelper.isSessionAuthenticated; a null session or session ID yields 401.
      HttpSession session = req.getSession();
      if (session == null || session.getId() == null) {
         throw new NotAuthorizedException("Not authorized");
      }

      Directory dir = sitDirectoryManager.getDirectory(session.getId());

      // Unlike the other handlers, a missing Directory here produces 500 rather than the 503
      // thrown by getDirectoryFromSession.
      if (dir == null) {
         log.error("Unable to get search queries, cannot connect to directory service");
         throw new InternalServerErrorException("Unable to get search queries, cannot connect to directory service");
      }

      // get results from directory, and return the http response,

      try {
         log.debug(logPrefix + "Number of query params found: " + ui.getQueryParameters().size());

         // get the resources,
         DirBuilder dirName = DirBuilder.create("/search", ui.getQueryParameters());
         // The name logged here is built from /search together with every query parameter of the
         // request.
         log.info(logPrefix + "Directory name: " + dirName.build());
         DirName dn = DirName.createFromString(dirName.build());
         // The enumeration is read once, front to back, in the loop below.
         DirectoryEnumeration de = dir.search(dn, false, new String[0]);
         log.debug(logPrefix + "Retrieved search queries");

         JSONUtils.JBuilder json = JSONUtils.create();
         json.startObject();
         // Each pass reads the name, attributes and ACL of the entry that next() has just moved
         // to.
         while (de.next()) {
            Any any = de.getName().getAttribute("id");
            // An entry whose name has no id attribute gets an empty id, which is then used as both
            // the second and third arguments of its link.
            String id = "";
            if (any != null) {
               id = any.getString();
            }
            Attributes attrs = de.getAttributes();
            // Copies the id from the entry's name into its attributes, so each listing carries the
            // id alongside the other attributes.
            attrs.setAttribute("id", any);
            Link link = WebApiHelper.buildResourceLink(ui, id, id);
            // Each listing bundles the attributes, the entry's ACL and the link to the single
            // item.
            ResourceListing searchReplaceListing = new ResourceListing(attrs, de.getAcl(), link);
            searchReplaceList.add(searchReplaceListing);
         }
         json.append("link", WebApiHelper.buildSelfLink(ui));
         json.append("searchReplaceItems", searchReplaceList);
         json.endObject();
         return Response.ok(json.toString()).build();
      } catch (DirectoryException dex) {
         if (log.isDebugEnabled()) {
            log.error(logPrefix + "Unable to get search queries, " + dex.getMessage(), dex);
         } else {
            log.error(logPrefix + "Unable to get search queries, " + dex.getMessage());
         }
         throw new InternalServerErrorException(dex);
      } catch (Exception e) {
         log.error(logPrefix + "Runtime exception: " + e.getMessage(), e);
         throw new InternalServerErrorException(e);
      }
   }

   /**
    * Replace the criteria of the resource identified by the specified object identifier.
    */
   @Override
   public Response update(HttpServletRequest req, UriInfo ui, String id, SearchReplace searchReplace) {
      // Both the id and a body are required; either missing gives 400 before any session or
      // Directory work.
      if (id == null || id.length() == 0 || searchReplace == null) {
         throw new BadRequestException("Missing or invalid search query id or criteria");
      }
      HttpSession session = req.getSession();
      WebApiHelper.isSessionAuthenticated(session);
      Directory dir = getDirectoryFromSession(session);

      try {
         // Same id-filtered /search name as in get, built in one expression.
         DirName dn = DirName.createFromString(DirBuilder.create("/search").appendFilter("id", id).build());
         // The operation's result is discarded; the response returns the request body as sent, not
         // a value read back from the Directory.
         dir.executeWait(dn, "updateSearchReplaceQuery", new Object[]{searchReplace}, 10000);

         // return HTTP 200 response code, with the updated item,
         JSONUtils.JBuilder json = JSONUtils.create();
         json.startObject();
         json.append("link", WebApiHelper.buildSelfLink(ui));
         json.append("searchReplaceQuery", searchReplace);
         json.endObject();
         return Response.ok(json.toString()).build();

      } catch (NotFoundException nfe) {
         // For 404 only the message is logged, whatever the log level.
         log.error(logPrefix + "Unable to update search query, " + nfe.getMessage());
         throw new javax.ws.rs.NotFoundException(nfe);
      } catch (Exception e) {
         // Any other failure, DirectoryException included, becomes a 500.
         log.error(logPrefix + "Unable to update search query, " + e.getMessage(), e);
         throw new InternalServerErrorException(e);
      }
   }

   /**
    * Delete the resource identified by the specified object identifier.
    */
   @Override
   public Response delete(HttpServletRequest req, UriInfo ui, String id) {
      Directory dir = null;
      if (id == null || id.length() == 0) {
         log.debug("Unable to delete search/replace, missing or invalid id");
         throw new BadRequestException("Missing or invalid search query id");
      }
      HttpSession session = req.getSession();
      WebApiHelper.isSessionAuthenticated(session);
      dir = getDirectoryFromSession(session);

      // get results, and if found, build response containing the
      // item.

      try {

         // get the resources,
         DirBuilder dirName = DirBuilder.create("/search");
         dirName.appendFilter("id", id);
         log.info(logPrefix + "Directory name: " + dirName.build());
         DirName dn = DirName.createFromString(dirName.build());

         // The result is converted with toString, so a null result throws NullPointerException and
         // ends in the generic 500 handler.
         Object o = dir.executeWait(dn, "deleteSearchReplaceQuery", new Object[]{}, 10000);
         String context = o.toString();

         // return HTTP 200 response code, with results,
         JSONUtils.JBuilder json = JSONUtils.create();
         json.startObject();
         // The body reports the collection name, the string form of the operation's result, and a
         // deleted flag that is true whenever the operation returned.
         json.append("object", "searches");
         json.append("search", context);
         json.append("deleted", Boolean.TRUE);
         json.endObject();
         return Response.ok(json.toString()).build();

      } catch (NotFoundException nfe) {
         // Create a 404 exception.
         if (log.isDebugEnabled()) {
            log.error(logPrefix + "Unable to delete search query, " + nfe.getMessage(), nfe);
         } else {
            log.error(logPrefix + "Unable to delete search query, " + nfe.getMessage());
         }
         throw new javax.ws.rs.NotFoundException(nfe);
      } catch (DirectoryException de) {
         // Create a 500 status exception.
         if (log.isDebugEnabled()) {
            log.error(logPrefix + "Unable to delete search query, " + de.getMessage(), de);
         } else {
            log.error(logPrefix + "Unable to delete search query, " + de.getMessage());
         }
         throw new InternalServerErrorException(de);
      } catch (Exception e) {
         log.error(logPrefix + "Runtime exception: " + e.getMessage(), e);
         throw new InternalServerErrorException(e);
      }

   }

   /**
    * Submit a search request.
    */
   @Override
   public Response submit(HttpServletRequest req, UriInfo ui, SearchReplace searchReplace) {
      Directory dir = null;

      if (searchReplace == null) {
         throw new BadRequestException("Invalid or missing search/replace criteria");
      }

      HttpSession session = req.getSession();
      WebApiHelper.isSessionAuthenticated(session);
      dir = getDirectoryFromSession(session);

      // submit the search/replace criteria to the search directory.
      JSONUtils.JBuilder json = JSONUtils.create();
      // The JSON object is opened before the try; on failure the builder is simply dropped along
      // with the exception.
      json.startObject();
      try {

         // get the resources,
         DirBuilder dirName = DirBuilder.create("/search");
         // Submission targets the /search collection itself with no id filter; the new query's
         // identifier comes back as the operation's result.
         log.info(logPrefix + "Directory name: " + dirName.build());
         DirName dn = DirName.createFromString(dirName.build());

         Object o = dir.executeWait(dn, "submitSearchReplace", new Object[]{searchReplace}, 10000);
         // The result must be a String: another type raises ClassCastException and a null result
         // is turned into a bare Exception, both ending in the generic 500 handler.
         String context = (String) o;
         if (context == null) {
            throw new Exception();
         }
         // The returned string becomes the identifier in the link written under "link", next to
         // the self link of the request.
         Link link = WebApiHelper.buildResourceLink(ui, context, "search/replace item");
         Link selflink = WebApiHelper.buildSelfLink(ui);
         json.append("link", link);
         json.append("self", selflink);
         json.endObject();

         // ok() starts the builder at 200 and status() then overrides it to 201 Created, keeping
         // the JSON entity.
         Response.ResponseBuilder builder = Response.ok(json.toString());
         builder.status(Response.Status.CREATED);
         return builder.build();

      } catch (NotFoundException nfe) {
         // Create a 404 exception.
         if (log.isDebugEnabled()) {
            log.error(logPrefix + "Unable to create resource, " + nfe.getMessage(), nfe);
         } else {
            log.error(logPrefix + "Unable to create resource, " + nfe.getMessage());
         }
         throw new javax.ws.rs.NotFoundException(nfe);
      } catch (DirectoryException de) {
         // Create a 500 status exception.
         if (log.isDebugEnabled()) {
            log.error(logPrefix + "Unable to obtain resource, " + de.getMessage(), de);
         } else {
            log.error(logPrefix + "Unable to obtain resource, " + de.getMessage());
         }
         throw new InternalServerErrorException(de);
      } catch (Exception e) {
         log.error(logPrefix + "Runtime exception: " + e.getMessage(), e);
         throw new InternalServerErrorException(e);
      }
   }

   /**
    * Return the search options supported by this RESTful search resource,
    */
   @Override
   public Response getOptions(UriInfo ui) {
      // 204 with no body: the Allow header lists the methods of this resource.
      return Response.noContent().allow("GET", "POST", "PUT", "DELETE", "OPTIONS").build();
   }

   /**
    * Get the situate <code>Directory</code> associated with the specified
    * session.
    */
   private Directory getDirectoryFromSession(HttpSession session) {
      // Looks up by session ID; the public handlers call this only after the authentication check.
      // A missing Directory becomes 503.
      Directory dir = sitDirectoryManager.getDirectory(session.getId());
      if (dir == null) {
         throw new ServiceUnavailableException("Unable to obtain searches resource, directory service unavailable");
      }
      return dir;
   }

   /**
    * Perform a lookup on the SearchReplace context/id.
    */
   private SearchReplace lookupSearchReplace(Directory dir, String id) throws DirectoryException, Exception {
      // Unlike get, the id is passed as an argument to getSearchReplace on the unfiltered /search
      // name rather than as a filter; a null result passes through to the caller.
      SearchReplace sr = null;
      DirBuilder dirName = DirBuilder.create("/search");
      DirName dn = DirName.createFromString(dirName.build());

      Object o = dir.executeWait(dn, "getSearchReplace", new Object[]{id}, 10000);
      sr = (SearchReplace) o;
      return sr;
   }

   /**
    * Execute the submitted search/replace with the specified identifier
    * against the workflow directory.
    */
   @Override
   public Response searchReplace(HttpServletRequest req, UriInfo ui, String id) {
      Directory dir = null;
      if (id == null || id.length() == 0) {
         log.debug("Unable to execute search/replace, missing or invalid id");
         throw new BadRequestException("Unable to execute search/replace, missing or invalid id");
      }
      HttpSession session = req.getSession();
      WebApiHelper.isSessionAuthenticated(session);
      dir = getDirectoryFromSession(session);

      // The first argument is 2 when ServerMain reports debug mode and 0 otherwise, and the
      // request locale is passed too, unlike the other handlers' builders.
      JSONUtils.JBuilder json = JSONUtils.create(ServerMain.isDebug() ? 2 : 0, req.getLocale());
      json.startObject();

      try {
         // A null lookup result is turned into a Situate NotFoundException, which the first catch
         // below maps to 404.
         SearchReplace sr = lookupSearchReplace(dir, id);
         if (sr == null) {
            throw new NotFoundException("No submitted search/replace criteria found");
         }

         // execute the search/replace on the Situate workflow directory,
         DirBuilder dirName = DirBuilder.create("/workflow");
         // The stored query is executed as deepSearch against /workflow, not against /search where
         // it was stored.
         log.info(logPrefix + "Directory name: " + dirName.build());
         DirName dn = DirName.createFromString(dirName.build());
         Object o = dir.executeWait(dn, "deepSearch", new Object[]{sr}, 10000);
         // The cast assumes a SearchResults; any other type ends in the generic 500 handler.
         SearchResults searchResults = (SearchResults) o;

         // return HTTP 200 response code, with results,
         WebApiHelper.buildResourceLink(ui, id, "search/replace item");
         json.append("self", WebApiHelper.buildSelfLink(ui));
         json.append("searchResult", searchResults);
         json.endObject();
         return Response.ok(json.toString()).build();

      } catch (NotFoundException nfe) {
         // Create a 404 exception.
         if (log.isDebugEnabled()) {
            // Covers both a NotFoundException from the Directory and the one thrown above for a
            // null lookup.
            log.error(logPrefix + "Unable to create resource, " + nfe.getMessage(), nfe);
         } else {
            log.error(logPrefix + "Unable to create resource, " + nfe.getMessage());
         }
         throw new javax.ws.rs.NotFoundException(nfe);
      } catch (DirectoryException de) {
         // Create a 500 status exception.
         if (log.isDebugEnabled()) {
            log.error(logPrefix + "Unable to obtain resource, " + de.getMessage(), de);
         } else {
            log.error(logPrefix + "Unable to obtain resource, " + de.getMessage());
         }
         throw new InternalServerErrorException(de);
      } catch (Exception e) {
         log.error(logPrefix + "Runtime exception: " + e.getMessage(), e);
         throw new InternalServerErrorException(e);
      }
   }
}
