/*
 * Serves the /groups REST endpoints by turning each request into a call on the directory
 * connection bound to the caller's HTTP session. Every handler first validates its input, gets or
 * creates the session and looks up that session's Directory. It then builds a directory name
 * rooted at "/group" with DirBuilder and either runs a named directory operation through
 * executeWait, passing 10000 as its last argument, or runs a search. Results are wrapped in JSON
 * together with links built from the request URI. Directory exceptions become HTTP ones: not found
 * gives 404, bad argument 400, permission denied 403, and other failures 500.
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
import com.dallara.situate.NotFoundException;
import com.dallara.situate.PermissionDeniedException;
import com.dallara.situate.grouping.Group;
import com.dallara.situate.grouping.GroupConfigObject;
import com.dallara.web.api.model.ResourceListing;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.model.Link;
import com.dallara.web.utils.DirBuilder;
import com.dallara.web.utils.WebApiHelper;

import java.util.ArrayList;
import java.util.List;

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
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("/groups")
public class GroupSvcImpl implements GroupSvc {	
	private final static Log log = LogFactory.getLog(GroupSvcImpl.class);
	private String logPrefix = "REST /groups: ";
	
	/**
	 * Shared by all handlers. It maps a session id to that session's Directory connection and may
	 * yield null, which each caller turns into an HTTP error.
	 */
	private final SituateLoginService sitDirectoryManager;
	
	@Inject
	public GroupSvcImpl(SituateLoginService dirManager) {		
		if (dirManager == null) throw new WebApplicationException("Unable get group resource, dirManager object is null", Response.Status.INTERNAL_SERVER_ERROR);
		this.sitDirectoryManager = dirManager; 
		log.debug(logPrefix + "instantiating...");
	}
	
	@Override
	public Response createGroup(HttpServletRequest servReq, UriInfo uriInfo
			, String parent
			, GroupConfigObject groupConfigObj) {		
		Link eepLink = null;
		Link selfLink = null;
		
		if (groupConfigObj == null) {
			throw new BadRequestException("Missing or invalid group config object");
		}
		// A missing parent query value becomes an empty string, so the directory operation always
		// receives a String as its first argument.
		if (parent == null) {
			parent = "";
		}
		
		HttpSession session = servReq.getSession();
		WebApiHelper.isSessionAuthenticated(session);
		Directory dir = null;
		
		dir = getDirectoryFromSession(session);		
		 
		try {					
			DirBuilder db = DirBuilder.create("/group");
			log.info(logPrefix + "Directory name: " + db.build());
			
			// The directory returns the new group's reference. A result that is not a String fails
			// the cast and ends in the generic 500 clause below.
			String xref = (String)dir.executeWait(DirName.createFromString(db.build())
					, "createGroup" , new Object[]{parent,groupConfigObj} , 10000);
			
			// A null reference is turned into a plain Exception so that it lands in the last catch
			// clause and the caller gets a 500 instead of a link.
			if (xref == null) {
				throw new Exception();
			} else {
				
				eepLink = WebApiHelper.buildResourceLink(uriInfo, xref, "group");
				selfLink = WebApiHelper.buildSelfLink(uriInfo);
				
				JSONUtils.JBuilder json = JSONUtils.create();
				json.startObject();
				json.append("link", eepLink);
				json.append("self", selfLink);
				json.endObject();
				// The 201 Created body is {"link": ..., "self": ...}.
				Response.ResponseBuilder resp = Response.status(Response.Status.CREATED);
				resp.entity(json.toString());
				return resp.build();
			}
		} catch (NotFoundException nfe) {
			// The stack trace is logged only when debug logging is on; otherwise just the message
			// is kept. Every catch clause below follows the same pattern.
			if (log.isDebugEnabled()) log.error(logPrefix + "Unable to create resource, " + nfe.getMessage(), nfe);
			else log.error(logPrefix + "Unable to create resource, " + nfe.getMessage());
			// Fully qualified because the imported NotFoundException is the directory's own
			// exception, not the JAX-RS one.
			throw new javax.ws.rs.NotFoundException(nfe); 
		} catch (BadArgumentException bae) {
			if (log.isDebugEnabled()) log.error(logPrefix + "Unable to create resource, " + bae.getLocalizedMessage(), bae);
			else log.error(logPrefix + "Unable to create resource, " + bae.getLocalizedMessage());
			throw new BadRequestException(bae.getLocalizedMessage(), bae); 
		} catch (PermissionDeniedException pde) {
			if (log.isDebugEnabled()) log.error(logPrefix + "Unable to create resource, " + pde.getMessage(), pde);
			else log.error(logPrefix + "Unable to create resource, " + pde.getMessage());
			throw new ForbiddenException(pde);
		} catch (DirectoryException de) {
			if (log.isDebugEnabled()) log.error(logPrefix + "Unable to create resource, " + de.getMessage(), de);
			else log.error(logPrefix + "Unable to create resource, " + de.getMessage());
			throw new InternalServerErrorException(de);
		} catch (Exception e) {
			log.error(logPrefix + "Runtime exception: " + e.getMessage(), e);
			throw new InternalServerErrorException(e);	
		}		
	}

	/**
	 * Follows the same flow as createGroup, but sends only the config object to the directory's
	 * updateGroup operation and answers 200 with just a self link.
	 */
	@Override
	public Response updateGroup(HttpServletRequest servReq, UriInfo uriInfo
			, String id
			, GroupConfigObject groupConfigObj) {		
		Link selfLink = null;
		
		if (groupConfigObj == null) {
			throw new BadRequestException("Missing or invalid group config object");
		}
		
		HttpSession session = servReq.getSession();
		WebApiHelper.isSessionAuthenticated(session);
		Directory dir = null;
		
		dir = getDirectoryFromSession(session);		
		 
		try {					
			DirBuilder db = DirBuilder.create("/group");
			log.info(logPrefix + "Directory name: " + db.build());
			
			String xref = (String)dir.executeWait(DirName.createFromString(db.build())
					, "updateGroup" , new Object[]{groupConfigObj} , 10000);
			
			// As in createGroup, a null result is forced into the final 500 clause.
			if (xref == null) {
				throw new Exception();
			} else {
				
				selfLink = WebApiHelper.buildSelfLink(uriInfo);				
				JSONUtils.JBuilder json = JSONUtils.create();
				json.startObject();
				json.append("self", selfLink);
				json.endObject();
				Response.ResponseBuilder resp = Response.ok(json.toString());
				resp.status(Response.Status.OK);
				return resp.build();
			}
		} catch (NotFoundException nfe) {
			if (log.isDebugEnabled()) log.error(logPrefix + "Unable to update resource, " + nfe.getMessage(), nfe);
			else log.error(logPrefix + "Unable to update resource, " + nfe.getMessage());
			throw new javax.ws.rs.NotFoundException(nfe); 
		} catch (PermissionDeniedException pde) {
			if (log.isDebugEnabled()) log.error(logPrefix + "Unable to update resource, " + pde.getMessage(), pde);
			else log.error(logPrefix + "Unable to update resource, " + pde.getMessage());
			throw new ForbiddenException(pde);
		} catch (DirectoryException de) {
			if (log.isDebugEnabled()) log.error(logPrefix + "Unable to update resource, " + de.getMessage(), de);
			else log.error(logPrefix + "Unable to update resource, " + de.getMessage());
			throw new InternalServerErrorException(de);
		} catch (Exception e) {
			log.error(logPrefix + "Runtime exception: " + e.getMessage(), e);
			throw new InternalServerErrorException(e);	
		}		
	}	
	
	
	
	/**
	 * Repeats the interface annotations. JAX-RS then uses these instead of inheriting the
	 * interface's.
	 */
	@GET
	@Path("{id}")
	@Produces(MediaType.APPLICATION_JSON)
	@Override
	public Response getGroup(@Context HttpHeaders headers, @Context HttpServletRequest servReq, @Context UriInfo uriInfo, @PathParam("id") String id) {
		// An empty id is rejected with 400 before any session or directory work.
		if (id == null || id.isEmpty()) {
			throw new BadRequestException("Missing or invalid group id");
		}
		Group group = null;
		HttpSession session = servReq.getSession();
		WebApiHelper.isSessionAuthenticated(session);
		Directory dir = null;
		
		dir = getDirectoryFromSession(session);		
		 
		try {					
			// The id is used twice: as an id filter in the directory name and as the single
			// argument to getGroup_v2.
			DirBuilder db = DirBuilder.create("/group");									
			db.appendFilter("id", id);
			
			group = (Group)dir.executeWait(DirName.createFromString(db.build())
					, "getGroup_v2" , new Object[]{id} , 10000);
			
			JSONUtils.JBuilder jb = JSONUtils.create();
			jb.startObject();			
			jb.append("link", WebApiHelper.buildSelfLink(uriInfo));
			jb.append("group", group);			
			jb.endObject();
						
			// Answers 200 with body {"link": self, "group": ...}, where the group is serialized by
			// JSONUtils.
			return Response.ok(jb.toString()).build();
		} catch (NotFoundException nfe) {
			if (log.isDebugEnabled()) log.error(logPrefix + "Unable to get group, " + nfe.getMessage(), nfe);
			else log.error(logPrefix + "Unable to get group, " + nfe.getMessage());
			throw new javax.ws.rs.NotFoundException(nfe); 
		} catch (DirectoryException de) {
			if (log.isDebugEnabled()) log.error(logPrefix + "Unable to get group, " + de.getMessage(), de);
			else log.error(logPrefix + "Unable to get group, " + de.getMessage());
			throw new InternalServerErrorException(de);
		} catch (Exception e) {
			log.error(logPrefix + "Runtime exception: " + e.getMessage(), e);
			throw new InternalServerErrorException(e);	
		}		
	}

	/**
	 * Lists groups, optionally narrowed by the cls query value, which becomes a filter on the
	 * "/group" name.
	 */
	@GET
	@Override
	@Produces(MediaType.APPLICATION_JSON)
	public Response getGroups(@Context HttpServletRequest servReq, @Context UriInfo uriInfo, @QueryParam("cls") String cls) {		
		List<ResourceListing> resources = new ArrayList<ResourceListing>();
		
		DirectoryEnumeration results = null;
		log.debug(logPrefix + " Searching for groups");
		
		HttpSession session = servReq.getSession();
		WebApiHelper.isSessionAuthenticated(session);
		Directory dir = null;
		
		dir = getDirectoryFromSession(session);		
		 
		try {					
			DirBuilder db = DirBuilder.create("/group");
			db.appendFilter("cls", cls);
			String dirname = db.build();
			System.out.println("DIRNAME: " + dirname);
			log.info(logPrefix + "Directory name: " + dirname);
			
			results = dir.search(DirName.createFromString(db.build())
					, false /*recursive*/, new String[]{} /*returnAttr*/);
			
			log.debug(logPrefix + "Retrieved groups");
			
			JSONUtils.JBuilder j = JSONUtils.create();
			j.startObject();
					
			// For each entry, the id comes from the entry's name rather than its attributes, and
			// it is copied into the attributes so the listing carries it. A missing id leaves the
			// link reference as an empty string, and a missing name attribute makes the link name
			// "unknown".
			while (results.next()) {
				System.out.println("NEXT");
				String xref = "";
				String name = "unknown";
				
				Any val = results.getName().getAttribute("id");
				if (val != null) xref = val.getString();
				
				Attributes attrs = results.getAttributes();
				attrs.setAttribute("id", val);
				
				val = attrs.getAttribute("name");
				if (val != null) name = val.getString();
				
				Link link = WebApiHelper.buildResourceLink(uriInfo, xref, name);
				// Each listing pairs the entry's attributes with its ACL and its link.
				resources.add(new ResourceListing(attrs, results.getAcl(), link));
			}						
			
			// With no matching entries the loop never runs and the response carries an empty
			// groups list.
			j.append("link", WebApiHelper.buildSelfLink(uriInfo));
			j.append("groups", resources); 
			j.endObject();
						
			return Response.ok(j.toString()).build();
		} catch (DirectoryException de) {
			if (log.isDebugEnabled()) log.error(logPrefix + "Unable to get groups, " + de.getMessage(), de);
			else log.error(logPrefix + "Unable to get groups, " + de.getMessage());
			throw new InternalServerErrorException(de);
		} catch (Exception e) {
			log.error(logPrefix + "Runtime exception: " + e.getMessage(), e);
			throw new InternalServerErrorException(e);	
		}
	}

	@Override
	public Response deleteGroup(HttpServletRequest servReq, UriInfo uriInfo
			, String id) {
		
		if (id == null || id.length() == 0) {
			throw new BadRequestException("Unable to delete, missing or invalid group id");
		}
				
		HttpSession session = servReq.getSession();
		if (session == null || session.getId() == null) {
			throw new NotAuthorizedException("Not authorized");
		}	
				
		Directory dir = sitDirectoryManager.getDirectory(session.getId());
		if (dir == null) {
			log.error("Unable to delete group resource, cannot connect to directory service");
			throw new InternalServerErrorException("Unable to delete group resource, cannot connect to directory service");
		}
		
		Group g = null;
		
		try {
			MultivaluedMap<String, String> params = uriInfo.getQueryParameters();
			log.debug("Number of query params found: " + params.size());
				
			// All request query parameters are passed to DirBuilder along with the id filter, so
			// extra query values shape the directory name the delete runs against.
			DirBuilder db = DirBuilder.create("/group", params);
			db.appendFilter("id", id);
			log.info("DirBuilder: " + db.build()); 
			g = (Group)dir.executeWait(DirName.createFromString(db.build())
					, "deleteGroup" , new Object[]{id} , 10000);
			
			JSONUtils.JBuilder j = JSONUtils.create();
			j.startObject();
					
			j.append("object", "groups");
			j.append("group", g);
			// The body is {"object": "groups", "group": the deleted group, "deleted": true}, with
			// the last key taken from GroupSvc.
			j.append(GroupSvc.OPERATION_DELETED_NAME, Boolean.valueOf(true));
			
			j.endObject();
			
			Response.ResponseBuilder resp = Response.ok(j.toString());
			return resp.build();
		} catch (PermissionDeniedException pde) {
			if (log.isDebugEnabled()) log.error("Unable to delete group resource, permission denied. " + pde.getMessage(), pde);
			else log.error("Unable to delete group resource, " + pde.getMessage());
			throw new ForbiddenException("Unable to delete group resource, permission denied"); 
		} catch (NotFoundException nfe) {
			if (log.isDebugEnabled()) log.error("Unable to delete group resource, workflow not found. " + nfe.getMessage(), nfe);
			else log.error("Unable to delete group resource, workflow not found. " + nfe.getMessage());
			throw new javax.ws.rs.NotFoundException("Unable to delete group resource, not found"); 
		} catch (DirectoryException de) {
			if (log.isDebugEnabled()) log.error("Unable to delete group resource, " + de.getLocalizedMessage(), de);
			else log.error("Unable to delete group resource, " + de.getLocalizedMessage());
			throw new InternalServerErrorException(de.getMessage()); 
		} catch (Exception e) {
			log.error("Unable to delete group resource, " + e.getMessage(), e);
			throw new InternalServerErrorException("Unable to delete group resource"); 
		}
	}
	
	/**
	 * Shared lookup for the create, update, get and list handlers. A null directory becomes 503
	 * Service Unavailable, so callers can use the result without a null check.
	 */
	private Directory getDirectoryFromSession(HttpSession session) {
		
		Directory dir = null;
		
		dir = sitDirectoryManager.getDirectory(session.getId());
		// Make sure we can still connect to the situate domain
		if (dir == null) {			
			throw new ServiceUnavailableException("Unable to obtain groups resource, directory service unavailable");
		}
		return dir;		
	}
}
