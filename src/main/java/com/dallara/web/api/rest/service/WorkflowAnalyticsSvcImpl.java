/*
 * Fetches workflow statistics from a fixed host entry in the directory service and wraps them in a
 * JSON response. Each instance is built with the output format, the request, its UriInfo and the
 * login service. getStats merges query parameters into the caller's Attributes through
 * buildQueryParameters and adds the format. It then runs "getStats" on the session's Directory and
 * picks the HTTP status from the returned text: either the success body or an error code in
 * brackets.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Attribute;
import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.NotImplementedException;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.model.Link;
import com.dallara.web.utils.WebApiHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.Produces;
import javax.ws.rs.ServiceUnavailableException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkflowAnalyticsSvcImpl implements AnalyticsSvc
{
  private static final Log log = LogFactory.getLog(WorkflowAnalyticsSvcImpl.class);
  
  private final SituateLoginService sitDirectoryManager;
  /**
   * Request and UriInfo are held as fields, so an instance answers only for the request it was
   * built with.
   */
  private final HttpServletRequest req;
  private final String format;
  private final UriInfo uriInfo;

  public WorkflowAnalyticsSvcImpl(String format, HttpServletRequest req,
    UriInfo uriInfo, SituateLoginService sitDirectoryManager)
  {
    this.req = req;
    this.uriInfo = uriInfo;
    this.sitDirectoryManager = sitDirectoryManager;
    
    this.format = format;
  }

  @Override
  @Produces({MediaType.APPLICATION_JSON})
  @Consumes({MediaType.APPLICATION_JSON})
  @GET
  public Response getStats(Attributes attrs)
  {
    String resources = null;
    StringBuilder rresp = null;
    
    HttpSession session = req.getSession();
    WebApiHelper.isSessionAuthenticated(session);
    
    // Runs before the try; a non-numeric start or stop is answered 400 by buildQueryParameters.
    // Query values never replace attributes already present.
    attrs = buildQueryParameters(attrs);
    
    Directory sitDir = getDirectoryFromSession(session);

    try
    {
      // The format from the constructor is set after the query values are merged in.
      attrs.setAttribute("format", format);
      
      log.info("Attrs: " + attrs);

      DirName dn = DirName.createFromString("//host:id=\"XonaServer\"");
      Object[] args = new Object[] { attrs };

      log.debug("REST: Getting workflow analytics results");

      String results = (String)sitDir.executeWait(dn, "getStats", args, 20000);
      
      // Text before the first "{" is dropped; a reply with no "{" makes indexOf return -1 and
      // substring throw, which the last catch turns into a 500, as it does for a null reply.
      resources = results.substring(results.indexOf("{"));

      rresp = new StringBuilder();

      ResponseBuilder respBuild;
      // Any occurrence of "Error" selects this branch; the status is the text between the first
      // "[" and the next "]", so a reply of {"msg":"Error [404]"} gives 404, while a non-numeric
      // value fails parseInt and ends as 500.
      if (resources.contains("Error"))
      {
         String status = resources.substring(resources.indexOf('[')+1);
         String tempstatus = status.substring(0,status.indexOf(']'));
        rresp.append("{ \"Error\": \"");
        // Backslashes are doubled before quotes are escaped so that the backslashes added for
        // quotes are not doubled again, letting the reply sit inside the quoted "Error" value.
        rresp.append(resources.replace("\\", "\\\\").replace("\"", "\\\""));
        rresp.append("\" }");
        respBuild = Response.status(Integer.parseInt(tempstatus));
        respBuild.entity(rresp.toString());
      }
      else
      {
        // On success the analytics text is embedded as returned, next to a self link.
        Link selfLink = WebApiHelper.buildSelfLink(uriInfo);
        rresp.append("{ \"link\": ");
        rresp.append(selfLink.toString());
        rresp.append(", \"analytics\": ");
        rresp.append(resources);
        rresp.append("} ");

        respBuild = Response.status(Response.Status.OK);
        respBuild.entity(rresp.toString());
      }

      return respBuild.build();
    }
    catch (NotImplementedException e)
    {
      // Directory exceptions map to 400 for not implemented, 404 for not found and 500 otherwise;
      // the thrown exceptions carry no message, so details reach only the log.
      if (log.isDebugEnabled())
        log.error("400 BadRequest: Unable to get audit log events, invalid method or parameter, " + e.getMessage(), e);
      else
        log.error("400 BadRequest: Unable to get audit log events, invalid method or parameter, " + e.getLocalizedMessage());
      
      throw new BadRequestException();
    }
    catch (NotFoundException e)
    {
      if (log.isDebugEnabled())
        log.error("404 NotFound: Unable to get audit logs, " + e.getMessage(), e);
      else
        log.error("404 NotFound: Unable to get audit logs, " + e.getLocalizedMessage());
      
      throw new javax.ws.rs.NotFoundException();
    }
    catch (DirectoryException e)
    {
      if (log.isDebugEnabled())
        log.error("501 InternalServerError: Unable to get audit logs, " + e.getMessage(), e);
      else
        log.error("501 InternalServerError: Unable to get audit logs, " + e.getMessage());
      
      throw new InternalServerErrorException();
    }
    catch (Exception e)
    {
      if (log.isDebugEnabled())
        log.error("501 InternalServerError: Unable to get audit logs, " + e.getMessage(), e);
      else
        log.error("501 InternalServerError: Unable to get audit logs, " + e.getMessage(), e);
      
      throw new InternalServerErrorException();
    }
  }
  
  /**
   * Creates attrs when null and returns it untouched when there is no UriInfo; only the first
   * value of each query key is used, and empty keys are skipped.
   */
  private Attributes buildQueryParameters(Attributes attrs)
  {
    if (attrs == null)
      attrs = new Attributes();
    
    if (uriInfo == null)
      return attrs;

    MultivaluedMap<String, String> uriparams = uriInfo.getQueryParameters();

    for (String key : uriparams.keySet())
    {
      if (key == null || key.length() <= 0)
        continue;

      if (attrs.getAttribute(key) == null) // avoid collisions
      {
        Object value = uriparams.getFirst(key);
        
        // Convert from string to integer if getting a paging parameter since getFirst auto populates everything to string.
        if (key.equals("stop") || key.equals("start"))
        {
          try
          {
            // For example, start=20 is stored as the int 20, while start=abc is answered 400.
            value = Integer.parseInt(uriparams.getFirst(key));
          }
          catch (NumberFormatException e)
          {
            throw new BadRequestException("Invalid " + key + " parameter: " + uriparams.getFirst(key));
          }
        }

        // A null first value is stored as an empty Attribute.
        if (value instanceof String)
          attrs.setAttribute(key, (String)value);

        else if (value == null)
          attrs.setAttribute(key, new Attribute());

        else if (value instanceof Boolean)
          attrs.setAttribute(key, ((Boolean)value).booleanValue());

        else if (value instanceof Integer)
          attrs.setAttribute(key, ((Integer)value).intValue());

        else if (value instanceof Long)
          attrs.setAttribute(key, ((Long)value).longValue());

        else if (value instanceof Double)
          attrs.setAttribute(key, ((Double)value).doubleValue());
      }
    }
    return attrs;
  }
  
  private Directory getDirectoryFromSession(HttpSession session)
  {
    // The constructor accepts any login service, so a null one is checked here; it and a session
    // with no directory both give 503.
    if (sitDirectoryManager == null)
      throw new ServiceUnavailableException();

    Directory dir = sitDirectoryManager.getDirectory(session.getId());
    if (dir == null)
      throw new ServiceUnavailableException();

    return dir;
  }
}
