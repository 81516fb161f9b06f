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
import com.dallara.situate.cmdb2.CI;
import com.dallara.situate.cmdb2.CMDBException;
import com.dallara.situate.cmdb2.HistoryQuery;
import com.dallara.web.api.model.ResourceListing;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.model.CIResponse;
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
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.Path;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("/configurationItems")
public class ConfigurationItemSvcImpl implements ConfigurationItemSvc {

	// Logging
	private static final Log log = LogFactory.getLog(ConfigurationItemSvcImpl.class);

	// Web application manager so we can retrieve the necessary directory client for executing operations on CI resources
	private SituateLoginService sitDirectoryManager;

	// The request's URI, for bulkUpdate, whose interface method passes none
	@Context
	private UriInfo uriInfo;

	// Constructor
	@Inject
	public ConfigurationItemSvcImpl(SituateLoginService dirManager) {

		// The login service is required for every request, so a missing one fails at construction
		// time rather than on first use.
		if (dirManager == null) {
			throw new WebApplicationException("Unable get CI resource, dirManager object is null",
					Response.Status.INTERNAL_SERVER_ERROR);
		}

		this.sitDirectoryManager = dirManager;

		log.debug("REST ENDPOINT: Instantiating ConfigurationItemSvc");
	}// end constructor


	/******************************************************************************************************************/
	/*                                             Web Api - Class specific
	 * methods */
	/******************************************************************************************************************/

	@Override
	public Response getOptions(UriInfo requestUri) {
		return Response.noContent().allow("DELETE", "GET", "POST", "PUT", "OPTIONS").build();
	}


	/******************************************************************************************************************/
	/*                                                 CRUD Operations */
	/******************************************************************************************************************/

	// read
	@Override
	public Response getConfigurationItem(
			HttpHeaders headers,
			HttpServletRequest request,
			UriInfo requestUri,
			String itemId) {
		if ((itemId == null) || (itemId.length() == 0)) {
			throw new BadRequestException("Missing or invalid configuration item id");
		} else {

			// getSession() creates a session when none exists, so an unauthenticated caller gets a
			// fresh session id here and is stopped only when no directory client is found for it,
			// which is reported as 500 rather than 401.
			HttpSession session = request.getSession();

			if (session == null || session.getId() == null) {
				throw new NotAuthorizedException("Not authorized");
			} else {

				// Retrieve directory client from situate-login-service
				Directory dirClient = this.sitDirectoryManager.getDirectory(session.getId());

				if (dirClient == null) {
					this.log.error("Unable to get CI resource, cannot connect to directory service");
					throw new InternalServerErrorException(
							"Unable to get CI resource, cannot connect to directory service");
				}// end if
				else {
					try {
						// Query parameters are passed straight into the directory path builder,
						// and the id filter is added on top of them. Each directory call waits at
						// most 10 * 1000 = 10000 ms.
						DirBuilder dirBuilder = DirBuilder.create("/ci", requestUri.getQueryParameters());
						dirBuilder.appendFilter("id", itemId);
						this.log.info("{\"REST ENDPOINT\": {\"DirBuilder\": \"" + dirBuilder.build() + "\"}");
						CI ci = (CI) dirClient.executeWait(DirName.createFromString(dirBuilder.build()), "get",
								new Object[]{}, 10 * 1000);
						CIResponse result = null;
						// A null from "get" is treated the same as a directory NotFoundException,
						// which the catch below turns into a 404.
						if (ci == null) {
							throw new com.dallara.situate.NotFoundException();
						}// end if
						else {
							Link selfLink = WebApiHelper.buildSelfLink(requestUri);
							result = new CIResponse(ci, selfLink);
							JSONUtils.JBuilder builder = JSONUtils.create();
							builder.startObject();
							builder.append(result);
							builder.endObject();
							return Response.ok(builder.toString(), "application/json").build();
						}// end else
					}// end try
					catch (NotFoundException e) {

						// On every error path the stack trace is logged only when debug is
						// enabled; otherwise only the message is logged, still at error level.
						if (this.log.isDebugEnabled()) {
							this.log.error("Unable to get configuration item, " + e.getMessage(), e);
						}// end if
						else {
							this.log.error("Unable to get configuration item, " + e.getMessage());
						}// end else
						throw new javax.ws.rs.NotFoundException("Unable to get CI resource. " + e.getMessage());
					} catch (CMDBException e) {

						// Log error
						if (this.log.isDebugEnabled()) {
							this.log.error(e.getLocalizedMessage(), e);
						}// end if
						else {
							this.log.error(e.getLocalizedMessage());
						}// end else

						// Examine exception and translate to error code
						if (e.getUserMessageKey().equals(e.getClass().getSimpleName() + "." + "noSuchClass")) {
							throw new javax.ws.rs.NotFoundException("HTTP 404 Not Found");
						}// end if
						else if (e.getUserMessageKey().equals(
								e.getClass().getSimpleName() + "." + "missingKeyField")) {
							throw new BadRequestException("HTTP 400 Bad Request, " + e.getLocalizedMessage());

						}// end else if
						else if (e.getUserMessageKey().equals(
								e.getClass().getSimpleName() + "." + "missingRequiredProperty")) {
							throw new BadRequestException("HTTP 400 Bad Request, " + e.getLocalizedMessage());
						}// end else if
						else if (e.getUserMessageKey().equals(
								e.getClass().getSimpleName() + "." + "notFound")) {
							throw new javax.ws.rs.NotFoundException("HTTP 404 Not Found, " + e.getLocalizedMessage());
						}// end else
						throw new InternalServerErrorException(e.getLocalizedMessage());

					} catch (DirectoryException e) {
						// Log error
						if (this.log.isDebugEnabled()) {
							this.log.error(e.getLocalizedMessage(), e);
						}// end if
						else {
							this.log.error(e.getLocalizedMessage());
						}// end else

						// Examine exception and translate to error code
						if (e.getErrorCode() == 15) {
							throw new javax.ws.rs.NotFoundException("HTTP 404 Not Found");
						}// end if
						else if (e.getUserMessageKey().equals(
								CMDBException.class.getSimpleName() + "." + "notFound")) {
							throw new javax.ws.rs.NotFoundException("HTTP 404 Not Found, " + e.getLocalizedMessage());
						}// end else
						throw new InternalServerErrorException("Unable to get CI resource. " + e.getMessage());
					}// end catch
					catch (Exception e) {
						this.log.error("Unable to get CI resource. " + e.getMessage(), e);
						throw new InternalServerErrorException("Unable to get CI resource. " + e.getMessage());
					}// end catch
				}// end else
			}
		}
	}// end getConfigurationItem


	@Override
	public Response getConfigurationItems(
			HttpServletRequest request,
			UriInfo requestUri,
			String typeName) {

		// Variables
		Response response = null;
		List<ResourceListing> resultArray = new ArrayList<>();

		HttpSession session = request.getSession();

		if (session == null || session.getId() == null) {

			throw new NotAuthorizedException("Not authorized");
		} else {

			// Retrieve directory client from situate-login-service
			Directory dirClient = this.sitDirectoryManager.getDirectory(session.getId());
			if (dirClient == null) {
				this.log.error("Unable to get configuration items, cannot connect to directory service");
				throw new InternalServerErrorException(
						"Unable to get configuration items, cannot connect to directory service");
			}// end if
			else if ((typeName == null) || (typeName.isEmpty())) {
				this.log.error("Unable to get configuration items, must specificy a type name");
				throw new BadRequestException("Unable to get configuration items, must specify a type name");
			}// end else if
			else {
				try {
					// Log the number of query params
					log.debug("Number of query params found: " + requestUri.getQueryParameters().size());
					DirBuilder dirBuilder = DirBuilder.create("/ci", requestUri.getQueryParameters());
					this.log.info("{\"REST ENDPOINT\": {\"DirBuilder\": \"" + dirBuilder.build() + "\"}");
					DirectoryEnumeration enumeration = dirClient.search(
							DirName.createFromString(dirBuilder.build()), false, new String[]{});
					this.log.debug("REST ENDPOINT: Getting configuration items");

					// Container for configuration items

					JSONUtils.JBuilder builder = JSONUtils.create();
					builder.startObject();
					// Each search row supplies the id from its name and the rest from its
					// attributes; the id is copied into the attribute set so the listing entry
					// contains it.
					while (enumeration.next()) {
						Any itemNameAttr = enumeration.getName().getAttribute("id");
						Attributes ciAttrs = enumeration.getAttributes();
						ciAttrs.setAttribute("id", itemNameAttr);
						Link link = null;
						Any attrName = ciAttrs.getAttribute("name");
						// Items without a "name" attribute are linked with the label "unknown"
						// instead of failing.
						String resourceName = "unknown";
						if (attrName != null) {
							resourceName = attrName.getString();
						}// end if
						// A row whose name lacks an "id" attribute makes itemNameAttr null and
						// ends up in the generic catch as a 500.
						link = WebApiHelper.buildResourceLink(requestUri, itemNameAttr.getString(),
								resourceName);
						ResourceListing obj = new ResourceListing(ciAttrs, enumeration.getAcl(), link);
						resultArray.add(obj);
					}// end while
					builder.append("link", WebApiHelper.buildSelfLink(requestUri));

					builder.append("ci", resultArray);

					builder.endObject();
					response = Response.ok(builder.toString()).build();
				}// end try
				catch (DirectoryException e) {
					if (this.log.isDebugEnabled()) {
						this.log.error("Unable to get configuration items, " + e.getMessage(), e);
					}// end if
					else {
						this.log.error("Unable to get configuration items, " + e.getMessage());
					}// end else
					// Only the cause is wrapped, so when the exception has no cause the 500
					// carries no detail from it.
					throw new InternalServerErrorException(e.getCause());
				}// end catch
				catch (Exception e) {
					log.error("Runtime exception: " + e.getMessage(), e);
					throw new InternalServerErrorException(e.getCause());
				}// end catch

			}// end else if
		}// end else
		return response;
	}// end getConfigurationItems

	@Override
	public Response deleteConfigurationItem(
			HttpServletRequest request,
			UriInfo requestUri,
			String itemId) {

		if ((itemId == null) || (itemId.length() == 0)) {
			throw new BadRequestException("Unable to delete CI resource, missing or invalid CI id");
		} else {
			HttpSession session = request.getSession();

			if (session == null || session.getId() == null) {
				throw new NotAuthorizedException("Not authorized");
			} else {
				// Retrieve directory client from situate-login-service
				Directory dirClient = this.sitDirectoryManager.getDirectory(session.getId());
				if (dirClient == null) {
					this.log.error("Unable to delete CI resource, cannot connect to directory service");
					throw new InternalServerErrorException(
							"Unable to delete CI resource, cannot connect to directory service");
				}// end if
				else {
					// Update item id
					if (!itemId.startsWith("#")) {
						itemId = "#" + itemId;
					}// end if

					Response.ResponseBuilder builder = null;
					try {
						MultivaluedMap<String, String> requestParams = requestUri.getQueryParameters();
						log.debug("Number of query params found: " + requestParams.size());
						DirBuilder dirBuilder = DirBuilder.create("/ci", requestParams);
						dirBuilder.appendFilter("id", itemId);
						this.log.info("{\"REST ENDPOINT\": {\"DirBuilder\": \"" + dirBuilder.build() + "\"}");
						dirClient.executeWait(
								DirName.createFromString(dirBuilder.build()), "delete",
								new Object[]{}, 10 * 1000);
						builder = Response.noContent();
					}// end try
					catch (PermissionDeniedException e) {
						if (this.log.isDebugEnabled()) {
							this.log.error("Unable to delete CI resource, permission denied. " + e.getMessage(), e);
						}// end if
						else {
							this.log.error("Unable to delete CI resource, " + e.getMessage());
						}// end else
						throw new ForbiddenException("Unable to delete CI resource, permission denied");
					}// end PermissionDeniedException catch
					catch (NotFoundException e) {
						if (this.log.isDebugEnabled()) {
							this.log.error("Unable to delete CI resource, workflow not found. " + e.getMessage(), e);
						}// end if
						else {
							this.log.error("Unable to delete CI resource, workflow not found. " + e.getMessage());
						}// end else
						throw new javax.ws.rs.NotFoundException("Unable to delete CI resource, not found");
					}// end NotFoundException catch
					catch (DirectoryException e) {

						// Debugging
						if (this.log.isDebugEnabled()) {
							this.log.error("Unable to delete CI resource, " + e.getLocalizedMessage(), e);
						}// end if
						else {
							this.log.error("Unable to delete CI resource, " + e.getLocalizedMessage());
						}// end else

						throw new InternalServerErrorException(e.getMessage());
					}// end DirectoryException catch
					catch (Exception e) {
						this.log.error("Unable to delete CI resource, " + e.getMessage(), e);
						throw new InternalServerErrorException("Unable to delete CI resource");
					}// end catch
					// builder is non-null here because every catch above throws; only the
					// successful try path reaches this return.
					return builder.build();
				}// end else
			}// end else
		}// end if
	}// end deleteConfigurationItem


	// create
	@Override
	public Response create(
			HttpServletRequest request,
			UriInfo requestUri,
			CI configurationItem) {

		Response.ResponseBuilder response = null;

		if (configurationItem == null) {
			throw new BadRequestException("Unable to create CI, input is invalid");
		}// end if
		else {

			HttpSession session = request.getSession();

			if (session == null || session.getId() == null) {
				throw new NotAuthorizedException("Not authorized");
			} else {

				// Retrieve directory client from situate-login-service
				Directory dirClient = this.sitDirectoryManager.getDirectory(session.getId());

				if (dirClient == null) {
					this.log.error("Unable to create CI, cannot connect to directory service");
					throw new InternalServerErrorException(
							"Unable to create CI, cannot connect to directory service");
				}// end if
				else {
					String result = null;
					try {
						DirBuilder dirBuilder = DirBuilder.create("/ci", requestUri.getQueryParameters());
						this.log.info("{\"REST ENDPOINT\": {\"DirBuilder\": \"" + dirBuilder.build() + "\"}");
						// The "create" operation returns the new item's id as a String, and that
						// id is used to build the Location-style link in the 201 response body.
						result = (String) dirClient.executeWait(
								DirName.createFromString(dirBuilder.build()), "create",
								new Object[]{configurationItem}, 10 * 1000);
						Link link = WebApiHelper.buildResourceLink(requestUri, result, "configuration item");
						response = Response.status(Response.Status.CREATED);
						response.entity(link);
					}// end try
					catch (PermissionDeniedException e) {

						// Debugging
						if (log.isDebugEnabled()) {
							log.error(e.getLocalizedMessage(), e);
						}// end if
						else {
							log.error(e.getLocalizedMessage());
						}// end else

						throw new ForbiddenException("HTTP 403 Forbidden");
					}// end PermissionDeniedException catch
					catch (NotFoundException e) {

						// Debugging
						if (log.isDebugEnabled()) {
							log.error(e.getLocalizedMessage(), e);
						}// end if
						else {
							log.error(e.getLocalizedMessage());
						}// end else

						throw new javax.ws.rs.NotFoundException("HTTP 404 Not Found");
					}// end NotFoundException catch
					catch (CMDBException e) {
						// Debugging
						if (log.isDebugEnabled()) {
							log.error(e.getLocalizedMessage(), e);
						}// end if
						else {
							log.error(e.getLocalizedMessage());
						}// end else

						// A key violation on create is reported as 403 rather than 409, so clients
						// treat a duplicate key the same way as a permission refusal.
						if (e.getUserMessageKey().equals(e.getClass().getSimpleName() + "." + "keyViolation")) {
							throw new ForbiddenException("HTTP 403 Forbidden, " + e.getLocalizedMessage());
						}// end if
						throw new InternalServerErrorException(e.getLocalizedMessage());
					}// end CMDBException catch
					catch (DirectoryException e) {

						// Debugging
						if (log.isDebugEnabled()) {
							log.error(e.getLocalizedMessage(), e);
						}// end if
						else {
							log.error(e.getLocalizedMessage());
						}// end else

						throw new InternalServerErrorException(e.getLocalizedMessage());
					}// end DirectoryException catch
					catch (Exception e) {
						// Debugging
						if (log.isDebugEnabled()) {
							log.error("Unable to create CI, " + e.getMessage(), e);
						}// end if
						else {
							log.error("Unable to create CI, " + e.getMessage());
						}// end else
						throw new InternalServerErrorException("Unable to create CI");
					}// end catch
				}// end else
				return response.build();
			}
		}
	}// end create

	/**
	 * Updates the specified CI.
	 * <p/>
	 * When successful, HTTP/1.1 OK (200) status code will be returned with a link to the configuration item.
	 * @param request Variable containing the servlet request
	 * @param requestUri Variable containing uri info about the request
	 * @param itemId className:uuid of the configuration item to be updated
	 * @param typeName The name of the class of the configuration item
	 * @param configurationItem New value to update the target item with
	 * @return Response that will be sent to the client
	 */
	@Override
	public Response update(
			HttpServletRequest request,
			UriInfo requestUri,
			String itemId,
			String typeName,
			CI configurationItem) {

		Link link = null;
		Response.ResponseBuilder builder = null;
		String result = null;

		if (itemId == null) {
			throw new BadRequestException("Unable to update CI, missing or invalid id");
		}// end if
		else if (itemId.split(":").length != 2) {
			throw new BadRequestException("Unable to update CI, missing or invalid id");
		}// end else if
		else if ((typeName == null) || (typeName.isEmpty())) {
			throw new BadRequestException("Unable to update CI, missing or invalid type name");
		}// end else if
		else {
			if (configurationItem == null) {
				throw new BadRequestException("Unable to update CI, invalid configuration item");
			} else {

				HttpSession session = request.getSession();

				if (session == null || session.getId() == null) {
					throw new NotAuthorizedException("Not authorized");
				} else {
					// Retrieve directory client from situate-login-service
					Directory dirClient = this.sitDirectoryManager.getDirectory(session.getId());
					if (dirClient == null) {
						this.log.error("Unable to update CI, cannot connect to directory service");
						throw new InternalServerErrorException(
								"Unable to update CI, cannot connect to directory service");
					}// end if
					else {

						// As in delete and history, "#" is prepended only when the id lacks it.
						configurationItem.setId(itemId.startsWith("#") ? itemId : "#" + itemId);
						this.log.debug("Updating configuration item: " + configurationItem);
						try {

							DirBuilder dirBuilder = DirBuilder.create("/ci", requestUri.getQueryParameters());
							this.log.info("{\"REST ENDPOINT\": {\"DirBuilder\": \"" + dirBuilder.build() + "\"}");
							result = (String) dirClient.executeWait(
									DirName.createFromString(dirBuilder.build()), "save",
									new Object[]{configurationItem}, 10 * 1000);
							// The link is built with a null resource id, so the returned link does
							// not carry the saved item's id even though the save result is
							// captured above.
							link = WebApiHelper.buildResourceLink(requestUri, null, "configuration item");
							builder = Response.status(Response.Status.OK);
							builder.entity(link);
						}// end try
						catch (PermissionDeniedException e) {
							// Debugging
							if (log.isDebugEnabled()) {
								log.error(e.getLocalizedMessage(), e);
							}// end if
							else {
								log.error(e.getLocalizedMessage());
							}// end else

							throw new ForbiddenException("HTTP 403 Forbidden");
						}// end PermissionDeniedException catch
						catch (NotFoundException e) {

							// Debugging
							if (log.isDebugEnabled()) {
								log.error(e.getLocalizedMessage(), e);
							}// end if
							else {
								log.error(e.getLocalizedMessage());
							}// end else

							throw new javax.ws.rs.NotFoundException("HTTP 404 Not Found");
						}// end NotFoundException catch
						catch (CMDBException e) {
							// Debugging
							if (this.log.isDebugEnabled()) {
								this.log.error(e.getLocalizedMessage(), e);
							}// end if
							else {
								this.log.error(e.getLocalizedMessage());
							}// end else

							// Process based on exception message key
							if (e.getUserMessageKey().equals(
									e.getClass().getSimpleName() + "." + "noSuchClass")) {
								throw new javax.ws.rs.NotFoundException("HTTP 404 Not Found");
							}// end if
							else if (e.getUserMessageKey().equals(
									e.getClass().getSimpleName() + "." + "missingKeyField")) {
								throw new BadRequestException("HTTP 400 Bad Request, " + e.getLocalizedMessage());

							}// end else if
							else if (e.getUserMessageKey().equals(
									e.getClass().getSimpleName() + "." + "missingRequiredProperty")) {
								throw new BadRequestException("HTTP 400 Bad Request, " + e.getLocalizedMessage());
							}// end else if
							else if (e.getUserMessageKey().equals(
									e.getClass().getSimpleName() + "." + "notFound")) {
								throw new javax.ws.rs.NotFoundException("HTTP 404 Not Found, " + e.getLocalizedMessage());
							}// end else
							throw new InternalServerErrorException(e.getLocalizedMessage());

						}// end CMDBException catch
						catch (DirectoryException e) {

							// Debugging
							if (log.isDebugEnabled()) {
								log.error(e.getLocalizedMessage(), e);
							}// end if
							else {
								log.error(e.getLocalizedMessage());
							}// end else

							throw new InternalServerErrorException(e.getLocalizedMessage());
						}//end DirectoryException catch
						catch (Exception e) {
							// Debugging
							if (log.isDebugEnabled()) {
								log.error("Unable to update CI, " + e.getMessage(), e);
							}// end if
							else {
								log.error("Unable to update CI, " + e.getMessage());
							}// end else
							throw new InternalServerErrorException("Unable to update CI");
						}// end catch
					}// end else
					return builder.build();

				}//end else
			}
		}// end else if

	}// end update

	/**
	 * Updates the CI that the body names by its id and typeName, as update does.
	 */
	@Override
	public Response bulkUpdate(
			HttpServletRequest request,
			CI configurationItem) {
		if (configurationItem == null) {
			throw new BadRequestException("Unable to update CI, invalid configuration item");
		}
		return update(request, uriInfo, configurationItem.getId(), configurationItem.getTypeName(), configurationItem);
	}

	/******************************************************************************************************************/
	/*                                             Configuration Item History
	 * */
	/******************************************************************************************************************/

	/**
	 * Obtains the history of a configuration item, using a history query built from the request's query parameters.
	 * @param request
	 * @param requestUri
	 * @param itemId
	 * @param typeName
	 * @return
	 */
	@Override
	public Response getHistory(HttpServletRequest request,
							   UriInfo requestUri,
							   String itemId,
							   String typeName,
							   int queryType,
							   int queryOptions,
							   int versions,
							   String firstId,
							   String queryTypeName) {
		if ((itemId == null) || (itemId.length() == 0)) {
			throw new BadRequestException("Missing or invalid configuration item id");
		}// end if
		else if (itemId.split(":").length != 2) {
			throw new BadRequestException("Missing or invalid configuration item id");
		} else if ((typeName == null) || (typeName.isEmpty())) {
			throw new BadRequestException("Missing or invalid type name");
		}// end else if
		else if ((typeName == null) || (typeName.isEmpty())) {
			throw new BadRequestException("Missing or invalid type name");
		} else {
			// Only a query parameter that is not a number is turned into 400 here; the history
			// lookup's own 401, 403, 404 and 500 responses pass through.
			try {
				HistoryQuery query = WebApiHelper.buildHistoryQuery(requestUri.getQueryParameters());
				return getConfigurationItemHistory(request, requestUri, itemId, typeName, query);
			} catch (NumberFormatException e) {
				throw new BadRequestException("Missing or invalid parameter");
			}// end catch
		}// end else
	}// end getHistory

	/**
	 * Obtain the previous version(s) of a given configuration item.
	 * <p/>
	 * When successful, HTTP/1.1 ok (200) status code will be returned.
	 *
	 * @param request
	 * @param requestUri The UrI from the client's (caller's) request
	 * @param itemId     The name of the CI e.g., ":CA:100"
	 * @param typeName   The name of the class e.g., ":CA"
	 * @param query      The query clause that contains filter and paging
	 * @return ok, containing the link and the history of the configuration item
	 */
	@Override
	public Response getConfigurationItemHistory(
			// Request parameters
			HttpServletRequest request,
			UriInfo requestUri,
			String itemId,
			String typeName,
			HistoryQuery query) {

		// Response generated via this method
		Response httpResponse = null;

		if ((itemId == null) || (itemId.length() == 0)) {
			throw new BadRequestException("Missing or invalid configuration item id");
		}// end if
		else if (itemId.split(":").length != 2) {
			throw new BadRequestException("Missing or invalid configuration item id");
		} else if ((typeName == null) || (typeName.isEmpty())) {
			throw new BadRequestException("Missing or invalid type name");
		}// end else if
		else if ((typeName == null) || (typeName.isEmpty())) {
			throw new BadRequestException("Missing or invalid type name");
		} else {
			List<CI> configurationItems = null;
			// A null query means defaults; getConfigurationItemPreviousVersion relies on this by
			// always passing null.
			if (query == null) {
				query = new HistoryQuery();
			}// end if

			// The "#" prefix is added only after the two-part check, so a caller's id must not
			// already contain "#CA:100" style colons beyond one; the prefixed value is both the
			// directory filter and the second argument to getHistory.
			if (!itemId.startsWith("#")) {
				itemId = "#" + itemId;
			}// end if

			HttpSession session = request.getSession();

			if (session == null || session.getId() == null) {
				throw new NotAuthorizedException("Not authorized");
			} else {
				// Retrieve directory client from situate-login-service
				Directory dirClient = this.sitDirectoryManager.getDirectory(session.getId());
				if (dirClient == null) {
					this.log.error("Unable to get CI history, cannot connect to directory service");
					throw new InternalServerErrorException(
							"Unable to get CI history, cannot connect to directory service");
				}
				try {
					DirBuilder dirBuilder = DirBuilder.create("/ci", requestUri.getQueryParameters());
					dirBuilder.appendFilter("id", itemId);
					this.log.info("{\"REST ENDPOINT\": {\"DirBuilder\": \"" + dirBuilder.build() + "\"}");
					// "getHistory" receives the type name, the "#"-prefixed id and the paging
					// query in that order and returns a List of CI; an empty list still yields 200
					// with an empty "ciHistory".
					configurationItems = (List<CI>) dirClient.executeWait(
							DirName.createFromString(dirBuilder.build()), "getHistory",
							new Object[]{typeName, itemId, query}, 10 * 1000);
					httpResponse = null;

					JSONUtils.JBuilder builder = JSONUtils.create();
					builder.startObject();
					builder.append("link", WebApiHelper.buildSelfLink(requestUri));
					builder.append("ciHistory", configurationItems);
					builder.endObject();
					httpResponse = Response.ok(builder.toString()).build();

				}// end try
				catch (PermissionDeniedException e) {

					// Debugging
					if (log.isDebugEnabled()) {
						log.error(e.getLocalizedMessage(), e);
					}// end if
					else {
						log.error(e.getLocalizedMessage());
					}// end else

					throw new ForbiddenException("HTTP 403 Forbidden");
				}// end PermissionDeniedException catch
				catch (NotFoundException e) {

					// Debugging
					if (log.isDebugEnabled()) {
						log.error(e.getLocalizedMessage(), e);
					}// end if
					else {
						log.error(e.getLocalizedMessage());
					}// end else

					throw new javax.ws.rs.NotFoundException("HTTP 404 Not Found");
				}// end NotFoundException catch
				catch (CMDBException e) {
					// Debugging
					if (this.log.isDebugEnabled()) {
						this.log.error(e.getLocalizedMessage(), e);
					}// end if
					else {
						this.log.error(e.getLocalizedMessage());
					}// end else

					// Process based on exception message key
					if (e.getUserMessageKey().equals(
							e.getClass().getSimpleName() + "." + "noSuchClass")) {
						throw new javax.ws.rs.NotFoundException("HTTP 404 Not Found");
					}// end if
					else if (e.getUserMessageKey().equals(
							e.getClass().getSimpleName() + "." + "missingKeyField")) {
						throw new BadRequestException("HTTP 400 Bad Request, " + e.getLocalizedMessage());

					}// end else if
					else if (e.getUserMessageKey().equals(
							e.getClass().getSimpleName() + "." + "missingRequiredProperty")) {
						throw new BadRequestException("HTTP 400 Bad Request, " + e.getLocalizedMessage());
					}// end else if
					else if (e.getUserMessageKey().equals(
							e.getClass().getSimpleName() + "." + "notFound")) {
						throw new javax.ws.rs.NotFoundException("HTTP 404 Not Found, " + e.getLocalizedMessage());
					}// end else
					throw new InternalServerErrorException(e.getLocalizedMessage());

				}// end CMDBException catch
				catch (DirectoryException e) {

					// Debugging
					if (log.isDebugEnabled()) {
						log.error(e.getLocalizedMessage(), e);
					}// end if
					else {
						log.error(e.getLocalizedMessage());
					}// end else

					throw new InternalServerErrorException(e.getLocalizedMessage());
				}//end DirectoryException catch
				catch (Exception e) {
					// Debugging
					if (log.isDebugEnabled()) {
						log.error("Unable to update CI, " + e.getMessage(), e);
					}// end if
					else {
						log.error("Unable to update CI, " + e.getMessage());
					}// end else
					throw new InternalServerErrorException("Unable to get CI history");
				}
				// end catch
				return httpResponse;

			}//end else

		}// end else
	}// end getConfigurationItemHistory


	/**
	 * Obtains the history of a configuration item using a default history query.
	 * @param requestUri The UrI from the client's (caller's) request
	 * @param itemId The name of the configuration item e.g., ":CA:100"
	 * @param typeName The name of the class of the configuration item e.g., ":CA"
	 * @return The response containing the history of the configuration item
	 */
	@Override
	public Response getConfigurationItemPreviousVersion(
			HttpServletRequest request,
			UriInfo requestUri,
			String itemId,
			String typeName) {
		// Response generated via this method
		return getConfigurationItemHistory(request, requestUri, itemId, typeName, null);
	}

}// end class ConfigurationItemSvcImpl
