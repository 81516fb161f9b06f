/*
 * Serves the /assets REST resource: it fetches one asset by id, lists assets with optional
 * filtering by group, adds and deletes assets, and answers OPTIONS. Each handler first validates
 * its input. It then resolves the caller's directory connection from the HTTP session through the
 * injected login service and names a directory entry with DirBuilder. Finally it either invokes a
 * named operation on that entry with executeWait or searches it. Results are written as JSON with
 * JSONUtils, and directory failures become JAX-RS exceptions such as 404, 403, 500 or 503. Group
 * filtering fetches the groups that the directory's getGroups operation returns and keeps only
 * assets named as members of the selected groups.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Any;
import com.dallara.situate.AssetData;
import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryEnumeration;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.LicenseViolationException;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.PermissionDeniedException;
import com.dallara.situate.grouping.Group;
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
import javax.ws.rs.Path;
import javax.ws.rs.ServiceUnavailableException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of #AssetSvc
 */
@Path("/assets")
public class AssetSvcImpl implements AssetSvc {

	private static final Log log = LogFactory.getLog(AssetSvcImpl.class);

	/**
	 * Hands out the per-session directory connection; every handler looks up its Directory here by
	 * session id.
	 */
	private final SituateLoginService sitDirectoryManager;
	/**
	 * Prepended to log messages so entries from this resource can be told apart.
	 */
	private String logPrefix = "REST Endpoint /assets: ";

	/**
	 * Fails at injection time: a missing login service becomes a 500 WebApplicationException
	 * instead of a NullPointerException inside a handler.
	 */
	@Inject
	public AssetSvcImpl(SituateLoginService sitDirectoryManager) {
		if (sitDirectoryManager == null) {
			throw new WebApplicationException("Unable get workflow resource, dirManager object is null", Response.Status.INTERNAL_SERVER_ERROR);
		}

		this.sitDirectoryManager = sitDirectoryManager;
		log.debug(logPrefix + "instantiating...");

	}

	/**
	 * Returns one asset as {"link": self, "asset": data}; the id travels in the directory name as
	 * an id filter, not as an argument of the getAsset operation.
	 */
	@Override
	public Response getAsset(final HttpHeaders headers, final HttpServletRequest request, final UriInfo uriInfo,
			final String assetId) {

		// A null or empty id is rejected with 400 before any session or directory work.
		if (assetId == null || assetId.length() == 0) {
			throw new BadRequestException("Missing or invalid asset id");
		}

		HttpSession session = request.getSession();
		// Called for its checks only; its return value is not used.
		WebApiHelper.isSessionAuthenticated(session);

		// Throws 503 when the session has no directory connection; this happens outside the try,
		// so the handlers below do not rewrap it.
		Directory dir = this.getDirectoryFromSession(session);
		JSONUtils.JBuilder builder = JSONUtils.create();
		builder.startObject();

		try {
			/*
			 * Query the directory for the asset using the asset id.
			 */
			DirBuilder dirBuilder = DirBuilder.create("/asset");
			dirBuilder.appendFilter("id", assetId);

			String filter = dirBuilder.build();
			log.info(logPrefix + "Directory name: " + filter);

			System.out.println("Dir: " + filter);
			DirName dir_name = DirName.createFromString(dirBuilder.build());
			System.out.println("AFTER create");

			// The id is already in the name, so the argument array is empty; the result is cast to
			// AssetData, and any other return type fails the cast and ends in the generic 500
			// handler.
			AssetData responseData = (AssetData) dir.executeWait(dir_name, "getAsset", new Object[] {}, 10000);

			final Link link = WebApiHelper.buildSelfLink(uriInfo);
			builder.append("link", link);

			/*
			 * Append the response data to the base of the response.
			 */
			builder.append("asset", responseData);

			builder.endObject();
			return Response.ok(builder.toString()).build();

		} catch (NotFoundException e) {

			// Stack traces are logged only when debug logging is on; otherwise only the message is
			// logged.
			if (log.isDebugEnabled()) {
				log.error(logPrefix + "Unable to get asset, " + e.getMessage(), e);
			} else {
				log.error(logPrefix + "Unable to get asset, " + e.getMessage());
			}
			// The directory's NotFoundException becomes a JAX-RS 404 that keeps it as the cause.
			throw new javax.ws.rs.NotFoundException(e);

		} catch (DirectoryException e) {
			if (log.isDebugEnabled()) {
				log.error(logPrefix + "Unable to get asset, " + e.getMessage(), e);
			} else {
				log.error(logPrefix + "Unable to get asset, " + e.getMessage());
			}
			e.printStackTrace();
			throw new InternalServerErrorException(e);

		} catch (Exception e) {
			// Anything else, including a failed cast, is reported as 500.
			log.error(logPrefix + "Runtime exception: " + e.getMessage(), e);
			throw new InternalServerErrorException(e);
		}

	}

	/**
	 * Entry point for a group name only: it rejects a missing or empty name with 400, then
	 * delegates to getAssets with no group id.
	 */
	public Response getAssetsInGroup(HttpServletRequest request, UriInfo uriInfo, final String groupName) {

		if (groupName == null || groupName.isEmpty()) {
			throw new BadRequestException("Missing or invalid group");
		}

		return getAssets(request, uriInfo, groupName, null);

	}

	/**
	 * Lists every asset under /asset as ResourceListing entries. When a group name other than
	 * "all" or a non-empty group id is given, it keeps only members of the selected groups.
	 */
	@Override
	public Response getAssets(HttpServletRequest request, UriInfo uriInfo, final String groupName, final String groupId) {

		List<ResourceListing> assetLinks = new ArrayList<ResourceListing>();
		// Stays null when no filter applies; the membership loop reads it only under the same
		// condition, and by then the check below has made it non-null and non-empty.
		List<Group> groups = null;

		log.debug(logPrefix + " Searching for group: " + groupName);

		HttpSession session = request.getSession();

		// Without a session id there is no directory to look up, so the request is refused with
		// 401.
		if (session == null || session.getId() == null) {
			throw new NotAuthorizedException("Not authorized");
		}

		Directory dir = sitDirectoryManager.getDirectory(session.getId());

		// Here a missing connection yields 500, whereas getDirectoryFromSession answers 503.
		if (dir == null) {
			final String msg = "Unable to get assets, cannot connect to directory service";
			log.error(msg);
			throw new InternalServerErrorException(msg);
		}

		try {
			log.debug(logPrefix + "Number of query params found: " + uriInfo.getQueryParameters().size());

			DirBuilder dirBuilder = DirBuilder.create("/asset");
			log.info(logPrefix + "Directory name: " + dirBuilder.build());

			// The full asset set is searched first; group filtering is applied while walking the
			// results.
			DirectoryEnumeration enumeration = dir.search(DirName.createFromString(dirBuilder.build()), false, new String[0]);

			log.debug(logPrefix + "Retrieved assets");

			// The filter applies to any group name except "all" in any letter case, or to a
			// non-empty group id. For example, groupName "All" lists everything while "site/north"
			// filters. An empty groupName with a null groupId also enters here; its id lookup
			// matches nothing and ends in 404.
			if ((groupName != null && !groupName.toLowerCase().equals("all")) || (groupId != null && !groupId.isEmpty())) {

				// A name is matched against each group's slash-joined path and an id against the
				// group id; the name wins when both are given.
				if (groupName != null && !groupName.isEmpty()) {
					groups = lookupGroups(request, groupName, true);
				} else {
					groups = lookupGroups(request, groupId, false);
				}

				// No matching group is reported as 404 through the NotFoundException handler
				// below, even if assets exist.
				if (groups == null || groups.size() < 1) {
					throw new NotFoundException("No groups found");
				}
			}

			JSONUtils.JBuilder builder = JSONUtils.create();
			builder.startObject();

			/*
			 * First, compile the response list with links.
			 */
			while (enumeration.next()) {
				// The id comes from the entry's name; an entry without one gets an empty id, which
				// matches only an empty member string.
				Any id = enumeration.getName().getAttribute("id");
				String assetId = "";

				if (id != null) {
					assetId = id.getString();
				}

				Attributes attributes = enumeration.getAttributes();
				// Copies the id from the name into the attributes so it appears in the listing
				// with the other attributes.
				attributes.setAttribute("id", id);

				Any nameAny = attributes.getAttribute("name");
				// Fallback text for the resource link when the entry has no name attribute.
				String name = "unknown";

				if (nameAny != null) {
					name = nameAny.getString();
				}

				Link link = WebApiHelper.buildResourceLink(uriInfo, assetId, name);
				ResourceListing resourceLink = new ResourceListing(attributes, enumeration.getAcl(), link);

				if ((groupName != null && !groupName.toLowerCase().equals("all")) || (groupId != null && !groupId.isEmpty())) {

					// An asset is added once for each matching member entry, so an asset listed in
					// two selected groups appears twice.
					for (Group group : groups) {

						for (String member : group.getMembers()) {
							if (member.equals(assetId)) {

								assetLinks.add(resourceLink);
							}
						}

					}
				} else {
					// Add all assets to the results
					assetLinks.add(resourceLink);
				}

			}

			/*
			 * Append the self-referencing link to the base of the response.
			 */

			builder.append("link", WebApiHelper.buildSelfLink(uriInfo));
			builder.append("assets", assetLinks);
			builder.endObject();

			return Response.ok(builder.toString()).build();

		} catch (NotFoundException e) {

			if (log.isDebugEnabled()) {
				log.error(logPrefix + "Unable to get assets, no group found" + e.getMessage(), e);
			} else {
				log.error(logPrefix + "Unable to get assets, no group found" + e.getMessage());
			}
			// Covers both the directory's own NotFoundException and the one thrown when no group
			// matched.
			throw new javax.ws.rs.NotFoundException(e);

		} catch (DirectoryException e) {
			if (log.isDebugEnabled()) {
				log.error(logPrefix + "Unable to get assets, " + e.getMessage(), e);
			} else {
				log.error(logPrefix + "Unable to get assets, " + e.getMessage());
			}
			throw new InternalServerErrorException(e);

		} catch (Exception e) {
			log.error(logPrefix + "Runtime exception: " + e.getMessage(), e);
			throw new InternalServerErrorException(e);
		}

	}

	/**
	 * Deletes one asset and answers it with "deleted": true. As in the other deletes, every query
	 * parameter (the group) goes into the directory name with the id.
	 */
	@Override
	public Response deleteAsset(HttpServletRequest request, UriInfo uriInfo, String id, String name) {
		if (id == null || id.length() == 0) {
			throw new BadRequestException("Missing or invalid asset id");
		}
		HttpSession session = request.getSession();
		WebApiHelper.isSessionAuthenticated(session);
		Directory dir = this.getDirectoryFromSession(session);
		try {
			DirBuilder dirBuilder = DirBuilder.create("/asset", uriInfo.getQueryParameters()).appendFilter("id", id);
			// Passes the id both in the name filter and as the single argument of deleteAsset, and
			// echoes back the returned AssetData.
			AssetData deleted = (AssetData) dir.executeWait(DirName.createFromString(dirBuilder.build()), "deleteAsset",
					new Object[] { id }, 10000);
			JSONUtils.JBuilder builder = JSONUtils.create();
			builder.startObject();
			builder.append("object", AssetSvc.RESOURCE_PATH_NAME);
			builder.append("asset", deleted);
			builder.append("deleted", Boolean.TRUE);
			builder.endObject();
			return Response.ok(builder.toString()).build();
		} catch (NotFoundException e) {
			// Not-found and permission failures map to 404 and 403; everything else maps to 500.
			log.error(logPrefix + "Unable to delete asset, " + e.getMessage());
			throw new javax.ws.rs.NotFoundException(e);
		} catch (PermissionDeniedException e) {
			log.error(logPrefix + "Unable to delete asset, " + e.getMessage());
			throw new ForbiddenException(e);
		} catch (Exception e) {
			log.error(logPrefix + "Unable to delete asset, " + e.getMessage(), e);
			throw new InternalServerErrorException(e);
		}
	}

	/**
	 * Creates an asset from the request body and answers 201 with a link to the new resource plus
	 * a self link.
	 */
	@Override
	public Response addAsset(HttpServletRequest request, UriInfo uriInfo, final AssetData data) {
		Response.ResponseBuilder responseBuilder = null;

		if (data == null) {
			throw new BadRequestException("Invalid or missing asset data");
		}

		HttpSession session = request.getSession();
		WebApiHelper.isSessionAuthenticated(session);

		Directory dir = this.getDirectoryFromSession(session);
		JSONUtils.JBuilder builder = JSONUtils.create(ServerMain.isDebug() ? 2 : 0, null);
		builder.startObject();

		try {
			DirBuilder dirBuilder = DirBuilder.create("/asset");
			log.info(logPrefix + "Directory name: " + dirBuilder.build());

			// addAsset is invoked on /asset with the data and two empty strings, and it must
			// return the new id as a String.
			String assetID = (String) dir.executeWait(DirName.createFromString(dirBuilder.build()), "addAsset",
					new Object[] { data, "", "" }, 10000);

			// A null id counts as failure: the bare Exception lands in the generic handler and
			// becomes 500.
			if (assetID == null) {
				throw new Exception();
			}

			Link assetLink = WebApiHelper.buildResourceLink(uriInfo, assetID, "asset item");
			Link selfLink = WebApiHelper.buildSelfLink(uriInfo);
			builder.append("link", assetLink);
			builder.append("self", selfLink);

			builder.endObject();
			responseBuilder = Response.ok(builder.toString());
			// Replaces the 200 set by ok() with 201 and keeps the body.
			responseBuilder.status(Response.Status.CREATED);

			return responseBuilder.build();

		} catch (NotFoundException e) {

			if (log.isDebugEnabled()) {
				log.error(logPrefix + "Unable to create resource, " + e.getMessage(), e);
			} else {
				log.error(logPrefix + "Unable to create resource, " + e.getMessage());
			}
			throw new javax.ws.rs.NotFoundException(e);

		} catch (PermissionDeniedException e) {
			if (log.isDebugEnabled()) {
				log.error(logPrefix + "Unable to create resource, " + e.getMessage(), e);
			} else {
				log.error(logPrefix + "Unable to create resource, " + e.getMessage());
			}
			throw new ForbiddenException(e);

		} catch (LicenseViolationException e) {
			if (log.isDebugEnabled()) {
				log.error(logPrefix + "Unable to create resource, " + e.getMessage(), e);
			} else {
				log.error(logPrefix + "Unable to create resource, " + e.getMessage());
			}
			throw new ForbiddenException(e);

		} catch (DirectoryException e) {
			if (log.isDebugEnabled()) {
				log.error(logPrefix + "Unable to obtain resource, " + e.getMessage(), e);
			} else {
				log.error(logPrefix + "Unable to obtain resource, " + e.getMessage());
			}
			throw new InternalServerErrorException(e);

		} catch (Exception e) {
			log.error(logPrefix + "Runtime exception: " + e.getMessage(), e);
			throw new InternalServerErrorException(e);
		}

	}

	/**
	 * Answers 204 with the resource's methods in the Allow header.
	 */
	@Override
	public Response getOptions(UriInfo uriInfo) {
		return Response.noContent().allow("GET", "POST", "DELETE", "OPTIONS").build();
	}

	// =================================
	// Private methods
	// =================================
	/**
	 * Retrieves the directory service connection bound to the HTTP session.
	 * 
	 * @param session
	 *            the HTTP session
	 * 
	 * @return directoryService
	 */
	private Directory getDirectoryFromSession(HttpSession session) {

		// Looks up the connection by session id; a missing connection is reported as 503.
		Directory directory = this.sitDirectoryManager.getDirectory(session.getId());

		if (directory == null) {
			throw new ServiceUnavailableException("Unable to obtain asset resource, directory service unavailable");
		}

		return directory;

	}

	/**
	 * Returns the groups selected by full path or by id from the list that getGroups returns for
	 * "asset"; the returned list is empty when nothing matches.
	 */
	private List<Group> lookupGroups(HttpServletRequest request, String name, boolean nameIsFullDirectory) throws DirectoryException,
			Exception {

		Directory d = this.getDirectoryFromSession(request.getSession());

		/*
		 * Run a get query on the groups directory
		 */
		DirBuilder dirBuilder = DirBuilder.create("/group");

		List<Group> groups = new ArrayList<Group>();
		List<Group> mygroups = (List<Group>) d.executeWait(DirName.createFromString(dirBuilder.build()), "getGroups",
				new Object[] { "asset" }, 10000);

		/*
		 * lookup the group (which may have a forward directory structure
		 */
		if (nameIsFullDirectory) {
			for (Group g : mygroups) {
				// Path match: a group named b whose parent is a matches "a/b", not "b".
				if (buildGroupDir(mygroups, g).equals(name)) {
					groups.add(g);
				}
			}
		} else {
			for (Group g : mygroups) {
				// Id match is exact and case-sensitive.
				if (g.getId().equals(name)) {
					groups.add(g);
				}
			}

		}

		return groups;
	}

	/**
	 * Builds the slash-joined path from the root down to this group by recursing through parent
	 * ids found in the same list.
	 */
	protected String buildGroupDir(List<Group> groups, Group group) {
		String dir = "";

		dir = group.getName();

		// A group with a null or empty parent id, or whose parent is not in the list, yields just
		// its own name; for example, a, then b under a, then c under b gives "a/b/c".
		if (group.getParentId() != null && !group.getParentId().isEmpty()) {
			for (Group grp : groups) {
				if (grp.getId().equals(group.getParentId())) {
					dir = buildGroupDir(groups, grp) + "/" + dir;
				}
			}
		}

		return dir;
	}

}
