package com.dallara.web.api.rest.service.subresource;

import com.dallara.situate.Any;
import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.NoJSONMappingException;
import com.dallara.situate.ObjectDisabledException;
import com.dallara.situate.PermissionDeniedException;
import com.dallara.situate.TypeException;
import com.dallara.situate.wf.WorkflowException;
import com.dallara.web.http.PATCH;
import com.dallara.web.model.Link;
import com.dallara.web.utils.DirBuilder;
import com.dallara.web.utils.WebApiHelper;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Per-request sub-resource bound to one workflow id. It carries out the payload's action on one
 * of the workflow's triggers through a directory operation of the same name.
 */
public class TriggerSvcImpl {

  private static final Log log = LogFactory.getLog(TriggerSvcImpl.class);
  private final Directory dir;
  private final String workflowId;

  /**
   * Constructor.
   * @param dir directory service.
   * @param workflowId the workflow whose triggers this serves.
   */
  public TriggerSvcImpl(Directory dir, String workflowId) {
    // Neither argument is checked; a null workflowId is passed on as the id filter.
    this.dir = dir;
    this.workflowId = workflowId;
  }

  /**
   * The one action a trigger offers: running the workflow by it, with the payload's other
   * attributes as the run's variables.
   */
  private static final String OPERATION = "executeActionWorkflow";

  /**
   * Carry out an action on a trigger.
   *
   * @param servletRequest servlet request.
   * @param info URI information record.
   * @param triggerName the trigger's name.
   * @param payload the "action" and the run's variables.
   * @return HTTP response: the new workflow instance, 201.
   */
  @PATCH
  @Path("{triggerName}")
  @Consumes("application/json")
  @Produces("application/json")
  public Response execute(
      @Context HttpServletRequest servletRequest,
      @Context UriInfo info,
      @PathParam("triggerName") String triggerName,
      Attributes payload) {

    // The trigger name is checked before the payload, so a request missing both reports the name.
    if (triggerName == null || triggerName.isEmpty()) {
      throw new BadRequestException("Unable to update workflow trigger resource, invalid or missing trigger name");
    }
    if (payload == null) {
      throw new BadRequestException("Unable to update workflow trigger, missing payload data");
    }
    String action = null;
    try {
      // A missing, empty or unknown action answers 404, not 400.
      Any attribute = payload.getAttribute("action");
      if (null == attribute) {
        throw new NotFoundException("Unable to update workflow trigger, action name is null");
      }
      action = attribute.getString();
      if (null == action || action.isEmpty()) {
        throw new NotFoundException("Unable to update workflow trigger, action name is empty");
      }
      if (!action.equals(OPERATION)) {
        throw new NotFoundException("Unable to update workflow trigger, operation not found");
      }
    } catch (TypeException e) {
      log.warn("Invalid action attribute passed to workflow trigger");
      // A non-string action raises ProcessingException rather than a 4xx WebApplicationException.
      throw new ProcessingException("Unable to update workflow trigger, action property is invalid");
    }

    Attributes vars = new Attributes(payload);
    // Removing "action" leaves only the run's variables in what the operation receives.
    vars.removeAttribute("action");
    try {
      DirName dirName = DirName.createFromString(DirBuilder.create("/workflow").appendFilter("id", workflowId).build());
      // The action, equal to OPERATION at this point, names the directory operation. The workflow
      // is looked up by id, and the result must be the new instance's id as a String.
      String instanceId = (String) dir.executeWait(dirName, action, new Object[]{triggerName, vars}, 10000);

      Link instanceLink = new Link();
      instanceLink.setRel("workflow instance resource");
      // The href is the base URI plus workflowInstances/{id}, for instance workflowInstances/42
      // for id 42.
      instanceLink.setHref(info.getBaseUriBuilder().path("workflowInstances").path(instanceId).build());

      JSONUtils.JBuilder json = JSONUtils.create();
      json.startObject();
      json.append("id", instanceId);
      json.append("self", WebApiHelper.buildSelfLink(info));
      json.append("workflowInstances", instanceLink);
      json.endObject();

      // 201 with the body only; no Location header is set.
      return Response.status(Response.Status.CREATED).entity(json.toString()).build();
    } catch (com.dallara.situate.NotFoundException nfe) {
      log.error("Unable to update workflow trigger, " + nfe.getMessage());
      throw new NotFoundException("Unable to update workflow trigger, workflow or trigger not found");
    } catch (PermissionDeniedException | ObjectDisabledException | WorkflowException e) {
      log.error("Unable to update workflow trigger, " + e.getMessage());
      throw new ForbiddenException("Unable to update workflow trigger, " + e.getMessage());
    } catch (DirectoryException | NoJSONMappingException e) {
      log.error("Unable to update workflow trigger, " + e.getMessage(), e);
      throw new InternalServerErrorException("Unable to update workflow trigger, " + e.getMessage());
    }
  }
}
