/*
 * Implements the admin-hold PATCH for one workflow, with the directory and workflow id fixed at
 * construction. The JSON body is checked and reduced to a mask bit, a set flag and a submitted
 * flag. These are sent as a named directory operation to the workflow's directory entry, and the
 * operation's result is wrapped in a JSON object with a self link. Each directory failure becomes
 * a matching HTTP error. The body is validated before the session check, so a bad body is rejected
 * with 400 before the session is looked at.
 */
package com.dallara.web.api.rest.service.subresource;

import com.dallara.situate.Any;
import com.dallara.situate.Attributes;
import com.dallara.situate.BadArgumentException;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.NoJSONMappingException;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.PermissionDeniedException;
import com.dallara.situate.TypeException;
import com.dallara.web.http.PATCH;
import com.dallara.web.utils.DirBuilder;
import com.dallara.web.utils.WebApiHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdminHoldSvcImpl implements AdminHoldSvc {

  private static final Log log = LogFactory.getLog(AdminHoldSvcImpl.class);
  private String logPrefix = "REST Endpoint /workflows: ";
  private final Directory dir;
  private final String workflowId;

  /**
   * A null directory fails here with a 500, so later code can use dir without a null check;
   * workflowId is not checked here but at the start of updateAdminHold.
   */
  public AdminHoldSvcImpl(Directory dir, String workflowId) {
    if (dir == null) {
      log.error("Unable to update admin hold, cannot connect to directory service");
      throw new InternalServerErrorException();
    }
    this.dir = dir;
    this.workflowId = workflowId;
  }

  /**
   * Name of the directory operation passed to executeWait; it is read on each call, so the value
   * held at that moment is the one executed.
   */
  public String operation = "updateAdministrativeDisableMaskBits";

  @PATCH
  @Consumes("application/json")
  @Produces("application/json")
  @Override
      public Response updateAdminHold(
          @Context HttpServletRequest servletRequest,
          @Context UriInfo info,
          Attributes attributes) {

    // Each of maskBit and set is either assigned from the body or the request is rejected;
    // submitted stays false unless a state attribute says otherwise.
    int maskBit = 0;
    boolean set = false;
    boolean submitted = false;


    // A null or empty workflow id skips the whole body and falls through to the 400 at the end of
    // the method.
    if ((workflowId != null) && (!workflowId.isEmpty())) {

      if (attributes == null) {
        log.debug("Unable to set admin hold on workflow resource, missing payload data");
        throw new BadRequestException("Unable to set admin hold on workflow resource, missing payload data");
      }
      try {
        log.debug("Passing a variable set to admin hold, via Attributes: " +
            attributes.toJSON());

        Any attribute = null;
        // maskBit must be present and at least 1: for example {"maskBit":4,"set":true} passes with
        // 4, while 0 or any negative value gives 400 invalidOrMissingArg.
        attribute = attributes.getAttribute("maskBit");
        if (null == attribute) {
          throw new BadRequestException("invalidOrMissingArg");
        }
        maskBit = attribute.getInt32();
        if (maskBit < 1) {
          throw new BadRequestException("invalidOrMissingArg");
        }

        attribute = attributes.getAttribute("set");
        if (null == attribute) {
          throw new BadRequestException("invalidOrMissingArg");
        }
        set = attribute.getBoolean();

        // state is optional, and only the exact, case-sensitive string submitted makes submitted
        // true; Submitted, any other value or a null string leaves it false.
        attribute = attributes.getAttribute("state");
        if (null != attribute) {
          String state = attribute.getString();
          if (state != null) {
            submitted = state.equals("submitted");
          }
        }


      } catch (TypeException e) {
        // Both parse failures become the same 400 invalidOrMissingArg; the BadRequestExceptions
        // thrown above are not among the caught types, so they leave the method unchanged.
        log.warn("Unable to update admin hold,, invalid attrigute");
        throw new BadRequestException("invalidOrMissingArg");
      } catch (NoJSONMappingException e) {
        log.warn("Unable to update admin hold, invalid JSON mapping from payload");
        throw new BadRequestException("invalidOrMissingArg");
      }
      // The session check runs only after the body is accepted and sits outside the try below, so
      // whatever it throws is not remapped by those catch blocks.
      HttpSession httpSession = servletRequest.getSession();
      WebApiHelper.isSessionAuthenticated(httpSession);
      String jsonResponse = "";

      try {
        // Builds the workflow's directory name by filtering the workflow tree on this id; the same
        // built string is logged and then parsed into a DirName.
        DirBuilder dirBuilder = DirBuilder.create("/workflow");

        dirBuilder.appendFilter("id", this.workflowId);
        log.info(logPrefix + "Directory name: " + dirBuilder.build());
        DirName dirName = DirName.createFromString(dirBuilder.build());
        // Arguments are positional for the directory operation: mask bit, set flag, submitted
        // flag, e.g. {4, true, true} for maskBit 4, set true, state submitted.
        Object[] addtnlAttrs = new Object[]{maskBit, set, submitted};
        Object o = dir.executeWait(dirName,
            this.operation,
            addtnlAttrs,
            10000);

        // Response body: the request's self link, the fixed object name workflows, and the
        // operation's result under workflow.
        JSONUtils.JBuilder json = JSONUtils.create();
        json.startObject();
        json.append("link", WebApiHelper.buildSelfLink(info));
        json.append("object", "workflows");
        json.append("workflow", o);
        json.endObject();

        jsonResponse = json.toString();


      } catch (BadArgumentException bae) {
        // Each catch logs the stack trace only at debug level and maps the failure: bad argument
        // to 400 with a message localised to the request's locale, permission denied to 403,
        // directory not found to a JAX-RS 404, and other directory errors or anything else to 500.
        if (log.isDebugEnabled()) {
          log.error("Unable to update admin hold, " + bae.getLocalizedMessage(), bae);
        } else {
          log.error("Unable to update admin hold, " + bae.getLocalizedMessage());
        }
        throw new BadRequestException(bae.getLocalizedMessage(servletRequest.getLocale()));
      } catch (PermissionDeniedException pde) {
        if (log.isDebugEnabled()) {
          log.error("Unable to update admin hold, " + pde.getLocalizedMessage(), pde);
        } else {
          log.error("Unable to update admin hold, " + pde.getLocalizedMessage());
        }
        throw new ForbiddenException(pde.getMessage());
      } catch (NotFoundException nfe) {
        if (log.isDebugEnabled()) {
          log.error("Unable to update admin hold, " + nfe.getLocalizedMessage(), nfe);
        } else {
          log.error("Unable to update admin hold, " + nfe.getLocalizedMessage());
        }
        // Fully qualified because the simple name NotFoundException is bound by import to the
        // directory library's exception.
        throw new javax.ws.rs.NotFoundException(
            "Unable to update admin hold, " + nfe.getMessage());
      } catch (DirectoryException de) {
        if (log.isDebugEnabled()) {
          log.error("Unable to update admin hold, " + de.getMessage(), de);
        } else {
          log.error("Unable to update admin hold, " + de.getMessage());
        }
        throw new InternalServerErrorException("Unable to update admin hold, " + de.getMessage());
      }

      catch (Exception e) {
        if (log.isDebugEnabled()) {
          log.error("Unable to update admin hold, " + e.getMessage(), e);
        } else {
          log.error("Unable to update admin hold, " + e.getMessage());
        }
        throw new InternalServerErrorException("Unable to update admin hold, " + e.getMessage());
      }


      // Reached only when every step above succeeded, so jsonResponse holds the built JSON.
      Response.ResponseBuilder rb = Response.status(Response.Status.OK);
      rb.entity(jsonResponse);

      return rb.build();

    }
    throw new BadRequestException("Unable to set admin hold on workflow resource, invalid or missing workflow id");
  }
}
