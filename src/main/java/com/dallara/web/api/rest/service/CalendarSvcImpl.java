/*
 * Exposes calendar REST operations (list, create, read, update, delete) by turning each HTTP call
 * into a call on a per-session directory service rooted at "/calendar". Each handler looks up the
 * Directory keyed by the HTTP session id through the injected login service. It builds a directory
 * name with DirBuilder, filtered by calendar id for single-calendar calls, then either searches it
 * or invokes a named operation with executeWait. The result is written as a JSON object through
 * JSONUtils and returned as 200, or 201 for create. Failures are thrown as JAX-RS exceptions:
 * not-found and permission errors become 404 and 403 in the single-calendar calls, and other
 * failures become 500.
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
import com.dallara.situate.PermissionDeniedException;
import com.dallara.situate.calendar.SitCalendar;
import com.dallara.situate.calendar.TraditionalCalendar;
import com.dallara.web.api.model.ResourceListing;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.model.Link;
import com.dallara.web.server.ServerMain;
import com.dallara.web.utils.DirBuilder;
import com.dallara.web.utils.WebApiHelper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.ForbiddenException;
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
 * Each single-calendar handler follows the same order: validate arguments, check the session,
 * resolve the Directory, build the name, call the directory, then render JSON. A failure at any
 * step is thrown as a JAX-RS exception, so no handler returns an error Response directly.
 */
public class CalendarSvcImpl implements CalendarSvc {

    private String                  logPrefix = "REST Endpoint calendars: ";
    private static final Log        log = LogFactory.getLog(CalendarSvcImpl.class);
    /**
     * Supplies the Directory bound to each HTTP session id; it is set once by the constructor and
     * not reassigned afterwards.
     */
    private SituateLoginService     sitDirectoryManager = null;
    
    /**
     * Rejecting a null manager here surfaces a wiring problem as a 500 at construction rather than
     * a NullPointerException on the first request.
     */
    @Inject
    public CalendarSvcImpl(SituateLoginService dirManager) {
        if(dirManager==null) {
            throw new WebApplicationException("Unable get workflow resource, dirManager object is null",
                                              Response.Status.INTERNAL_SERVER_ERROR);
        }
        this.sitDirectoryManager = dirManager;
        log.debug(this.logPrefix + "instantiating...");
    }

    /**
     * Gets the list of calendars the requestor has access to.
     * @param req The HTTP servlet request context
     * @param uriInfo Information about the URI filters provided
     * @param groups A comma delimited list of groups which the calendar must also be associated with (logical AND)
     * @return A http response encapsulating a collection of calendars
     * @throws NotAuthorizedException Thrown if the session is not authenticated.
     * @throws InternalServerErrorException Thrown when an internal server error occurs
     */
    @Override
    public Response getCalendars(HttpServletRequest req, UriInfo uriInfo, String groups) {
        // Holds one ResourceListing per search hit; it stays empty when the search finds nothing,
        // so the body then carries an empty "calendars" collection.
        List<ResourceListing> calendars = new ArrayList<ResourceListing>();
        ResourceListing listItem = null;
        // The groups filter is accepted but only logged; the result is not narrowed by it.
        if(groups!=null) {
            log.debug(this.logPrefix + "Groups not yet supported in calendars");
        }
        
        HttpSession session = req.getSession();
        // Without a session id there is no key to look up a Directory, so the request is refused
        // as unauthenticated (401).
        if((session==null) || (session.getId()==null)) {
            throw new NotAuthorizedException("Not authorized");
        }
        // Unlike the other handlers, this one resolves the Directory inline and reports a missing
        // one as 500 rather than the 503 used by getDirectoryFromSession.
        Directory dir = sitDirectoryManager.getDirectory(session.getId());
        if(dir==null) {
            log.error("Unable to get calendars, cannot connect to directory service");
            throw new InternalServerErrorException("Unable to get calendars, cannot connect to directory service");
        }

        try {
            log.debug(this.logPrefix + "Number of query params found: " + uriInfo.getQueryParameters().size());
            // The request's query parameters are handed to DirBuilder along with "/calendar", so
            // URL filters shape the searched name.
            DirBuilder dirName = DirBuilder.create("/calendar", uriInfo.getQueryParameters());
            log.info(logPrefix + "Directory name: " + dirName.build());
            DirectoryEnumeration it = dir.search(DirName.createFromString(dirName.build()), false, new String[] {});
            log.debug(this.logPrefix + "Retrieved calendars");
            JSONUtils.JBuilder jsonBuilder = JSONUtils.create();
            jsonBuilder.startObject();
            // next() advances the cursor and reports whether an entry is available; getName,
            // getAttributes and getAcl then read that current entry.
            while(it.next()) {
                // The id is read from the entry's name, not its attributes; when it is absent the
                // link is built with an empty id.
                Any idAny = it.getName().getAttribute("id");
                String id = "";
                if(idAny!=null) id = idAny.getString();

                Attributes attr = it.getAttributes();
                // Copies the name's id into the attribute set so the serialized listing carries
                // it; if idAny was null, null is what gets set.
                attr.setAttribute("id", idAny);
                Any nameAny = attr.getAttribute("name");
                String name = "unknown";
                if(nameAny!=null) name = nameAny.getString();
                
                // The link pairs the entry id with its display name, which falls back to "unknown"
                // when the entry has no name attribute.
                Link l = WebApiHelper.buildResourceLink(uriInfo, id, name);
                listItem = new ResourceListing(attr, it.getAcl(), l);
                calendars.add(listItem);
            }
            
            jsonBuilder.append("link", WebApiHelper.buildSelfLink(uriInfo));
            jsonBuilder.append("calendars", calendars);
            jsonBuilder.endObject();
            return Response.ok(jsonBuilder.toString()).build();
        } catch(DirectoryException e) {
            if(log.isDebugEnabled()) {
                log.error(this.logPrefix + "Unable to get calendars, " + e.getMessage(), e);
            } else {
                log.error(this.logPrefix + "Unable to get calendars, " + e.getMessage());
            }
            throw new InternalServerErrorException(e);
        } catch(Exception e) {
            log.error(this.logPrefix + "Runtime exception: " + e.getMessage(), e);
            throw new InternalServerErrorException(e);
        }
    }

    @Override
    public Response create(HttpServletRequest req,
                                  UriInfo uri,
                                  TraditionalCalendar calendar) {
        String id = "";
        // The body is checked before the session, so a missing calendar yields 400 even for an
        // unauthenticated caller.
        if(calendar==null) {
            throw new BadRequestException("Invalid or null calendar object");
        }
        HttpSession session = req.getSession();
        // Called for its effect only; its return value is ignored, so any refusal has to come from
        // it throwing.
        WebApiHelper.isSessionAuthenticated(session);

        // getDirectoryFromSession reads the session id, so it runs after the authentication check
        // above.
        Directory dir = getDirectoryFromSession(session);

        JSONUtils.JBuilder jsonBuilder = JSONUtils.create();
        jsonBuilder.startObject();
        try {
            DirBuilder dirName = DirBuilder.create("/calendar");
            log.info(logPrefix + "Directory name: " + dirName.build());
            
            // Runs "addCalendar" on "/calendar" with the calendar as the sole argument, waiting
            // with a limit of 10000 for the result. The returned value is taken as the new
            // calendar's id, and a non-String result fails the cast and lands in the generic 500
            // branch.
            id = (String)dir.executeWait(DirName.createFromString(dirName.build()), "addCalendar", new Object[] {calendar}, 10000);
            
            // A null id is turned into a plain Exception so the generic clause below reports it as
            // 500.
            if(id==null) throw new Exception();
            Link res = WebApiHelper.buildResourceLink(uri, id, "calendar item");
            Link self = WebApiHelper.buildSelfLink(uri);
            jsonBuilder.append("link",res);
            jsonBuilder.append("self",self);
            jsonBuilder.endObject();
            // ok() sets 200 and the body; the status call then replaces 200 with 201 Created while
            // keeping the body that links to the new resource and to the request URI.
            Response.ResponseBuilder rb = Response.ok(jsonBuilder.toString());
            rb.status(Response.Status.CREATED);
            return rb.build();
        } catch(NotFoundException e) {
            if(log.isDebugEnabled()) {
                log.error(this.logPrefix + "Unable to get calendar, " + e.getMessage(), e);
            } else {
                log.error(this.logPrefix + "Unable to get calendar, " + e.getMessage());
            }
            throw new javax.ws.rs.NotFoundException(e);
        } catch(PermissionDeniedException e) {
            if(log.isDebugEnabled()) {
                log.error(this.logPrefix + "Unable to get calendar, " + e.getMessage(), e);
            } else {
                log.error(this.logPrefix + "Unable to get calendar, " + e.getMessage());
            }
            throw new ForbiddenException(e);
        } catch(DirectoryException e) {
            if(log.isDebugEnabled()) {
                log.error(this.logPrefix + "Unable to get calendar, " + e.getMessage(), e);
            } else {
                log.error(this.logPrefix + "Unable to get calendar, " + e.getMessage());
            }
            throw new InternalServerErrorException(e);
        } catch(Exception e) {
            log.error(this.logPrefix + "Runtime exception: " + e.getMessage(), e);
            throw new InternalServerErrorException(e);
        }
    }

    @Override
    public Response update(HttpServletRequest req,
                                  UriInfo uri,
                                  String id,
                                  TraditionalCalendar calendar) {
        // Both the path id and the body are validated before the session is touched, giving 400
        // when either is missing.
        if(id==null || id.isEmpty()) {
            throw new BadRequestException("Invalid or missing calendar id");
        }
        if(calendar==null) {
            throw new BadRequestException("Invalid or null calendar object");
        }
        HttpSession session = req.getSession();
        WebApiHelper.isSessionAuthenticated(session);

        Directory dir = getDirectoryFromSession(session);

        JSONUtils.JBuilder jsonBuilder = JSONUtils.create();
        jsonBuilder.startObject();
        try {
            DirBuilder dirName = DirBuilder.create("/calendar");
            // Filtering the name by id addresses one calendar; for example, id "42" targets the
            // entry whose id attribute is "42".
            dirName.appendFilter("id", id);
            log.info(logPrefix + "Directory name: " + dirName.build());
            
            // A null result from "updateCalendar" adds a self link to the body. A non-null result
            // still returns 200, but with an empty JSON object.
            if(dir.executeWait(DirName.createFromString(dirName.build()), "updateCalendar", new Object[] {calendar}, 10000)==null) {
                jsonBuilder.append("link", WebApiHelper.buildSelfLink(uri));
            }
            jsonBuilder.endObject();
            return Response.ok(jsonBuilder.toString()).build();
        } catch(NotFoundException e) {
            if(log.isDebugEnabled()) {
                log.error(this.logPrefix + "Unable to get calendar, " + e.getMessage(), e);
            } else {
                log.error(this.logPrefix + "Unable to get calendar, " + e.getMessage());
            }
            throw new javax.ws.rs.NotFoundException(e);
        } catch(PermissionDeniedException e) {
            if(log.isDebugEnabled()) {
                log.error(this.logPrefix + "Unable to get calendar, " + e.getMessage(), e);
            } else {
                log.error(this.logPrefix + "Unable to get calendar, " + e.getMessage());
            }
            throw new ForbiddenException(e);
        } catch(DirectoryException e) {
            if(log.isDebugEnabled()) {
                log.error(this.logPrefix + "Unable to get calendar, " + e.getMessage(), e);
            } else {
                log.error(this.logPrefix + "Unable to get calendar, " + e.getMessage());
            }
            throw new InternalServerErrorException(e);
        } catch(Exception e) {
            log.error(this.logPrefix + "Runtime exception: " + e.getMessage(), e);
            throw new InternalServerErrorException(e);
        }
    }

    @Override
    public Response getCalendar(HttpHeaders headers,
                                       HttpServletRequest req,
                                       UriInfo uri,
                                       String id) {
        if((id==null) || (id.length()==0)) {
            throw new BadRequestException("Missing or invalid calendar id");
        }
        HttpSession session = req.getSession();
        WebApiHelper.isSessionAuthenticated(session);

        Directory dir = getDirectoryFromSession(session);

        JSONUtils.JBuilder jsonBuilder = JSONUtils.create();
        jsonBuilder.startObject();
        try {
            DirBuilder dirName = DirBuilder.create("/calendar");
            dirName.appendFilter("id", id);
            log.info(logPrefix + "Directory name: " + dirName.build());
            
            // "getCalendar" takes no arguments, and its result is cast to SitCalendar and
            // serialized under "calendar". Any other result type fails the cast and ends as 500
            // through the generic clause.
            SitCalendar sc = (SitCalendar)dir.executeWait(DirName.createFromString(dirName.build()), "getCalendar", new Object[] {}, 10000);
            jsonBuilder.append("link", WebApiHelper.buildSelfLink(uri));
            jsonBuilder.append("calendar", sc);
            jsonBuilder.endObject();
            return Response.ok(jsonBuilder.toString()).build();
        } catch(NotFoundException e) {
            if(log.isDebugEnabled()) {
                log.error(this.logPrefix + "Unable to get calendar, " + e.getMessage(), e);
            } else {
                log.error(this.logPrefix + "Unable to get calendar, " + e.getMessage());
            }
            throw new javax.ws.rs.NotFoundException(e);
        } catch(PermissionDeniedException e) {
            if(log.isDebugEnabled()) {
                log.error(this.logPrefix + "Unable to get calendar, " + e.getMessage(), e);
            } else {
                log.error(this.logPrefix + "Unable to get calendar, " + e.getMessage());
            }
            throw new ForbiddenException(e);
        } catch(DirectoryException e) {
            if(log.isDebugEnabled()) {
                log.error(this.logPrefix + "Unable to get calendar, " + e.getMessage(), e);
            } else {
                log.error(this.logPrefix + "Unable to get calendar, " + e.getMessage());
            }
            throw new InternalServerErrorException(e);
        } catch(Exception e) {
            log.error(this.logPrefix + "Runtime exception: " + e.getMessage(), e);
            throw new InternalServerErrorException(e);
        }
    }

    @Override
    public Response delete(HttpServletRequest req,
                                  UriInfo uri,
                                  String id) {
        if((id==null) || (id.length()==0)) {
            throw new BadRequestException("Missing or invalid calendar id");
        }
        HttpSession session = req.getSession();
        WebApiHelper.isSessionAuthenticated(session);

        Directory dir = getDirectoryFromSession(session);

        // Unlike the other handlers, this builder is created with 2 when ServerMain.isDebug() is
        // true and 0 otherwise, plus the request's locale.
        JSONUtils.JBuilder jsonBuilder = JSONUtils.create(ServerMain.isDebug() ? 2 : 0, req.getLocale());
        jsonBuilder.startObject();
        try {
            DirBuilder dirName = DirBuilder.create("/calendar");
            dirName.appendFilter("id", id);
            log.info(logPrefix + "Directory name: " + dirName.build());
            
            // The "delete" operation is treated as successful only when it returns null.
            Object response = dir.executeWait(DirName.createFromString(dirName.build()), "delete", new Object[] {}, 10000);
            
            if(response!=null) {
                // Thrown inside the try, so the generic clause below turns it into a 500 rather
                // than a 404 or 403.
                throw new Exception("Unable to delete calendar");
            }
            // The body reports the object type, the calendar value (null on this path, since any
            // non-null value threw) and deleted=true.
            jsonBuilder.append("object", "calendars");
            jsonBuilder.append("calendar", response);
            jsonBuilder.append("deleted", Boolean.valueOf(true));
            jsonBuilder.endObject();
            return Response.ok(jsonBuilder.toString()).build();
        } catch(NotFoundException e) {
            if(log.isDebugEnabled()) {
                log.error(this.logPrefix + "Unable to delete calendar, " + e.getMessage(), e);
            } else {
                log.error(this.logPrefix + "Unable to delete calendar, " + e.getMessage());
            }
            throw new javax.ws.rs.NotFoundException(e);
        } catch(PermissionDeniedException e) {
            if(log.isDebugEnabled()) {
                log.error(this.logPrefix + "Unable to delete calendar, " + e.getMessage(), e);
            } else {
                log.error(this.logPrefix + "Unable to delete calendar, " + e.getMessage());
            }
            throw new ForbiddenException(e);
        } catch(DirectoryException e) {
            if(log.isDebugEnabled()) {
                log.error(this.logPrefix + "Unable to delete calendar, " + e.getMessage(), e);
            } else {
                log.error(this.logPrefix + "Unable to delete calendar, " + e.getMessage());
            }
            throw new InternalServerErrorException(e);
        } catch(Exception e) {
            log.error(this.logPrefix + "Runtime exception: " + e.getMessage(), e);
            throw new InternalServerErrorException(e);
        }
    }
    
    /**
     * Looks up the Directory bound to the session id and reports a missing one as 503. The session
     * must be non-null, because its id is read directly.
     */
    private Directory getDirectoryFromSession(HttpSession session) {
        Directory dir = this.sitDirectoryManager.getDirectory(session.getId());
        if(dir==null) throw new ServiceUnavailableException("Unable to obtain resource, directory service unavailable");
        return dir;
    }

}
