/*
 * Sub-resource that asks the directory to produce a help report or to report the status of the
 * last one. Both paths build the same host-level directory name and run a named operation through
 * executeWait. They return JSON with a self link and the integer status the operation gives back.
 * execute (PATCH) and makeHelpReport (POST) share one implementation, so both validate the body
 * the same way. Directory failures are mapped to HTTP errors in the same order in both request
 * methods, with a catch-all 500 last.
 */
package com.dallara.web.api.rest.service.subresource;

import com.dallara.situate.Any;
import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.LicenseViolationException;
import com.dallara.situate.NoJSONMappingException;
import com.dallara.situate.PermissionDeniedException;
import com.dallara.situate.TypeException;
import com.dallara.web.http.PATCH;
import com.dallara.web.utils.WebApiHelper;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HelpReportSvcImpl implements SystemSubResource {
  private static final Log log = LogFactory.getLog(HelpReportSvcImpl.class);

  private final Directory dir;

  /**
   * Constructor.
   * @param dir directory service.
   */
  public HelpReportSvcImpl(Directory dir) {
    // There is no null check: a null directory shows up only when a request reaches executeWait,
    // and then ends in the catch-all 500.
    this.dir = dir;
  }

  public String operation = "makeHelpReport3";

  /**
   * Execute the help report action.
   *
   * @param servletRequest servlet request.
   * @param info URI information record.
   * @param attributes help report options.
   * @return HTTP response.
   */
  @Override
  @PATCH
  @Consumes("application/json")
  @Produces({"application/json"})
  public Response execute(
          @Context HttpServletRequest servletRequest, @Context UriInfo info,
          Attributes attributes) {
    // The PATCH entry delegates, so validation, argument order and error mapping stay in one
    // place.
    return makeHelpReport(servletRequest, info, attributes);
  }


  @POST
  @Consumes("application/json")
  @Produces("application/json")
  public Response makeHelpReport(
      @Context HttpServletRequest servletRequest,
      @Context UriInfo info,
      Attributes attributes) {

    // A null body is a 400 before any lookup; action must then be present, non-empty and exactly
    // makeHelpReport3, and each failure of those checks is a JAX-RS 404.
    String action = null;
    if (attributes == null) {
      log.debug("Unable to perform exec on resource, missing payload data");
      throw new BadRequestException("Unable to perform exec on resource, missing payload data");
    }
    try {
      Any attribute = null;
      attribute = attributes.getAttribute("action");

      if (null == attribute) {
        throw new NotFoundException("Unable to exec action on resource, action name is null");
      }
      action = attribute.getString();

      if (null == action || action.length() == 0) {
        throw new NotFoundException("Unable to exec action on resource, action name is empty");
      }

      if (!action.equals("makeHelpReport3")) {
        throw new NotFoundException("Unable to exec action on resource, operation not found");
      }
      log.debug("Passing a variable set to resource, via Attributes: " +
          attributes.toJSON());
      log.debug("Attributes payload: " + attributes);

    } catch (TypeException e) {
      // A TypeException while reading action ends the request with a ProcessingException; the 404s
      // thrown above are not caught by this try and propagate as they are.
      log.warn("Invalid attribute passed to resource");
      throw new ProcessingException("Unable to exec action on resource, action property is invalid");
    } catch (NoJSONMappingException e) {
      log.warn("Unable to generate JSON mapping from payload");
    }

    try {
      Any attribute = null;

      String contact  = null;
      String message = null;

      // contact and message are optional and stay null when absent, so the directory receives null
      // in those positions.
      attribute = attributes.getAttribute("contact");

      if (null != attribute) {
        contact = attribute.getString();
      }

      attribute = attributes.getAttribute("message");
      if (null != attribute) {
        message = attribute.getString();
      }

      // Directory name of the server entry that the report operation runs against;
      // getLastHelpReport builds the same string.
      String server = new StringBuilder()
          .append("//")
          .append("host:")
          .append("id=")
          .append("\"XonaServer\"")
          .toString();

      DirName dirName = DirName.createFromString(server);
      // The JSON object is opened before the call but finished and returned only on success; on
      // any exception the builder is dropped.
      JSONUtils.JBuilder json = JSONUtils.create();
      json.startObject();
      // Arguments are positional: an empty first string, then contact, then message. The result is
      // cast to Integer and unboxed, so a null result throws a NullPointerException that the
      // catch-all turns into a 500.
      int retStatus =
          (Integer) dir.executeWait(dirName, action, new Object[]{"", contact, message}, 10000);

      json.append("link", WebApiHelper.buildSelfLink(info));
      // E.g. a returned status of 0 gives an object holding the self link and retStatus 0.
      json.append("retStatus", Integer.valueOf(retStatus));


      json.endObject();

      Response.ResponseBuilder rb = Response.status(Response.Status.OK);
      rb.entity(json.toString());

      return rb.build();
    } catch (LicenseViolationException lve) {
      // Mapping: license violation to 403 with a message localised to the request's locale,
      // permission denied to 401, directory not found to 404, any other directory error to 400,
      // and anything else to 500; stack traces are logged only at debug level.
      if (log.isDebugEnabled()) {
        log.error("Unable to send help report, " + lve.getMessage(), lve);
      } else {
        log.error("Unable to send help report, " + lve.getMessage());
      }
      String message = lve.getLocalizedMessage(servletRequest.getLocale());
      throw new ForbiddenException("Unable to send help report. " + message);

    } catch (PermissionDeniedException pde) {
      if (log.isDebugEnabled()) {
        log.error("Unable to send help report, " + pde.getMessage(), pde);
      } else {
        log.error("Unable to send help report, " + pde.getMessage());
      }
      throw new NotAuthorizedException("Unable to send help report, not authorized. "
          + pde.getMessage());
    } catch (com.dallara.situate.NotFoundException nfe) {
      // Qualified because the imported simple name NotFoundException refers to the JAX-RS
      // exception thrown on the next line.
      if (log.isDebugEnabled()) {
        log.error("Unable to send help report, " + nfe.getMessage(), nfe);
      } else {
        log.error("Unable to send help report, " + nfe.getMessage());
      }
      throw new NotFoundException("Unable to send help report, " + nfe.getMessage());
    } catch (DirectoryException de) {
      if (log.isDebugEnabled()) {
        log.error("Unable to send help report, " + de.getMessage(), de);
      } else {
        log.error("Unable to send help report, " + de.getMessage());
      }
      throw new BadRequestException("Unable to send help report, " + de.getMessage());
    }

    catch (Exception e) {
      if (log.isDebugEnabled()) {
        log.error("Unable to send help report, " + e.getMessage(), e);
      } else {
        log.error("Unable to send help report, " + e.getMessage());
      }
      throw new InternalServerErrorException("Unable to send help report, " + e.getMessage());
    }

  }


  /**
   * Gets status of the last help report.
   * @param servletRequest servlet request.
   * @param info URI information record.
   * @return HTTP response.
   */
  @GET
  @Produces({"application/json"})
  public Response getLastHelpReport(
      @Context HttpServletRequest servletRequest,
      @Context UriInfo info) {

    // Same target and response shape as makeHelpReport, but it runs lastHelpReport with no
    // arguments and needs no request body.
    log.debug("Checking status of last help report");

    try {

      String server = new StringBuilder()
          .append("//")
          .append("host:")
          .append("id=")
          .append("\"XonaServer\"")
          .toString();

      DirName dirName = DirName.createFromString(server);
      JSONUtils.JBuilder json = JSONUtils.create();
      json.startObject();
      // The same unboxing applies: a null result ends in the catch-all 500.
      int retStatus =
          (Integer) dir.executeWait(dirName, "lastHelpReport", new Object[]{}, 10000);

      json.append("link", WebApiHelper.buildSelfLink(info));
      json.append("retStatus", Integer.valueOf(retStatus));


      json.endObject();

      Response.ResponseBuilder rb = Response.status(Response.Status.OK);
      rb.entity(json.toString());

      return rb.build();
    } catch (LicenseViolationException lve) {
      // Failures map exactly as in makeHelpReport; only the message prefix differs.
      if (log.isDebugEnabled()) {
        log.error("Unable to get last help report, " + lve.getMessage(), lve);
      } else {
        log.error("Unable to get last help report, " + lve.getMessage());
      }
      String message = lve.getLocalizedMessage(servletRequest.getLocale());
      throw new ForbiddenException("Unable to get last help report. " + message);

    } catch (PermissionDeniedException pde) {
      if (log.isDebugEnabled()) {
        log.error("Unable to get last help report, " + pde.getMessage(), pde);
      } else {
        log.error("Unable to get last help report, " + pde.getMessage());
      }
      throw new NotAuthorizedException("Unable to get last help report, not authorized. "
          + pde.getMessage());
    } catch (com.dallara.situate.NotFoundException nfe) {
      if (log.isDebugEnabled()) {
        log.error("Unable to get last help report, " + nfe.getMessage(), nfe);
      } else {
        log.error("Unable to get last help report, " + nfe.getMessage());
      }
      throw new NotFoundException("Unable to get last help report, " + nfe.getMessage());
    } catch (DirectoryException de) {
      if (log.isDebugEnabled()) {
        log.error("Unable to get last help report, " + de.getMessage(), de);
      } else {
        log.error("Unable to get last help report, " + de.getMessage());
      }
      throw new BadRequestException("Unable to get last help report, " + de.getMessage());
    }

    catch (Exception e) {
      if (log.isDebugEnabled()) {
        log.error("Unable to get last help report, " + e.getMessage(), e);
      } else {
        log.error("Unable to get last help report, " + e.getMessage());
      }
      throw new InternalServerErrorException("Unable to get last help report, " + e.getMessage());
    }

  }

}
