/*
 * Resolves /groups/{subResource} as a JAX-RS sub-resource locator. It rejects an empty name with
 * 400, gets or creates the servlet session and runs the shared session check. It then fetches the
 * directory connection keyed by the session id before matching the name. Only "asset" and
 * "endpoint" are recognized; any other name gives 404.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Directory;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.utils.WebApiHelper;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("/groups")
public class GroupLocatorSvcImpl {
	
	/**
	 * Read once per instance when logPrefix is built. Because the field is not final, reassigning
	 * it later changes only the prefixes of instances created afterwards.
	 */
	public static String RESOURCE_PATH_NAME = "groups";	
	private String logPrefix = "REST " + RESOURCE_PATH_NAME + ": ";
	private final static Log log = LogFactory.getLog(GroupLocatorSvcImpl.class);
	
	private SituateLoginService sitDirectoryManager;
	
	/**
	 * Failing here with a 500 means an instance never exists without a login service, so the
	 * method below can call it without a null check.
	 */
	@Inject
	public GroupLocatorSvcImpl(SituateLoginService dirManager) {
		if (dirManager == null) throw new WebApplicationException("Unable get group resource, dirManager object is null", Response.Status.INTERNAL_SERVER_ERROR);
		this.sitDirectoryManager = dirManager; 	
		log.debug(logPrefix + "instantiating...");
	}
	
	
	@Path("{subResource}")
	public Object findSubResource(@Context HttpServletRequest servReq, @Context UriInfo uriInfo
			, @PathParam("subResource") String subResourceName) {
		
		log.info("Searching for groups subresource");
		
		if (subResourceName == null || subResourceName.length() == 0) {
			log.debug("Unable to find group resource, missing or invalid resource name");
			throw new BadRequestException("Unable to find group resource, missing or invalid resource name");
		}		
		HttpSession session = servReq.getSession();			
		
		WebApiHelper.isSessionAuthenticated(session);
		
		// A null directory for this session id is reported as a 500 here, whereas GroupSvcImpl
		// reports the same case as 503 through its helper.
		Directory dir = sitDirectoryManager.getDirectory(session.getId());
		if (dir == null) {			
			log.error("Unable to update workflow trigger, cannot connect to directory service");
			throw new InternalServerErrorException("Unable to update workflow trigger, cannot connect to Situate domain");
		}		
		
				
		// Matching is exact and case-sensitive, so a name such as "Asset" falls through to the 404
		// branch.
		if (subResourceName.equals("asset")) {		
			log.info("Creating instance of AssetGroupSvcImpl");
		} else if (subResourceName.equals("endpoint")) {
			log.info("Creating instance of EndpointGroupSvcImpl");
		} else {		
			throw new NotFoundException("Not Found, unable to find workflow sub resource"); 
		}
		
		throw new BadRequestException();
	}
}
