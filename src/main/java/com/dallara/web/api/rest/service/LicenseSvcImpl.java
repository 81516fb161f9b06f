/*
 * Serves the license information of the caller's session over REST. getLicenseInfo first checks
 * that the session is authenticated and looks up that session's Directory through the injected
 * login service. It then calls the directory method "getLicenseInfo2" on the name built from
 * "/audit" and wraps the Attributes it returns, together with a self link, in a JSON object sent
 * back with 200. A NotImplementedException becomes 400, and any other failure inside the call
 * becomes 500.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.NotImplementedException;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.utils.DirBuilder;
import com.dallara.web.utils.WebApiHelper;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.Path;
import javax.ws.rs.ServiceUnavailableException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("/license")
public class LicenseSvcImpl implements LicenseSvc {

    private static final Log log = LogFactory.getLog(LicenseSvcImpl.class);

    /**
     * Maps a session id to its Directory; set once by the constructor and not null after it.
     */
    private SituateLoginService sitDirectoryManager;

    @Inject
    public LicenseSvcImpl(SituateLoginService dirManager) {
        // Rejecting null here means getDirectoryFromSession never has to check the field again.
        if (dirManager == null) {
            throw new WebApplicationException("Unable get workflow resource, dirManager object is null", Response.Status.INTERNAL_SERVER_ERROR);
        }
        this.sitDirectoryManager = dirManager;
        log.debug("Instantiating LicenseSvc...");
    }

    /**
     * @inheritDoc
     */
    @Override
    public Response getLicenseInfo(HttpServletRequest httpRequest, UriInfo uriInfo) {

        // Every catch below rethrows, so the return at the end only runs after the try has set
        // this builder.
        Response.ResponseBuilder responseBuilder = null;

        HttpSession session = httpRequest.getSession();
        // The result is ignored. The test expects a null session to fail with "HTTP 401
        // Unauthorized", so this call is relied on to throw.
        WebApiHelper.isSessionAuthenticated(session);

        // Kept outside the try so its 503 reaches the client unchanged. Inside the try, the
        // generic catch would turn it into a 500.
        Directory dir = getDirectoryFromSession(session);

        try {

            DirBuilder dirBuilder = DirBuilder.create("/audit");

            String auditDirName = dirBuilder.build();

            DirName dirName = DirName.createFromString(auditDirName);

            if (log.isDebugEnabled()) {
                log.debug("REST: Requesting license info");
            }

            // Passes an empty argument array and a wait value of 10000. If the call returns
            // anything other than Attributes, the cast throws and the generic catch answers 500.
            Attributes attrs = (Attributes) dir.executeWait(
                    dirName,
                    "getLicenseInfo2",
                    new Object[0],
                    10 * 1000);

            JSONUtils.JBuilder builder = JSONUtils.create();

            // Produces an object with two keys, "link" and "licenseInfo".
            builder.startObject();
            builder.append("link", WebApiHelper.buildSelfLink(uriInfo));

            builder.append("licenseInfo", attrs);
            builder.endObject();

            responseBuilder = Response.status(Response.Status.OK);

            responseBuilder.entity(builder.toString());

        } catch (NotImplementedException ex) {

            if (log.isDebugEnabled()) {
                log.error("400 BadRequest: Unable to get license info, "
                        + "invalid method or parameter, "
                        + ex.getMessage(), ex);
            } else {
                log.error("400 BadRequest: Unable to get license info, "
                        + "invalid method or parameter, "
                        + ex.getLocalizedMessage());
            }

            // Created without the cause, so the client receives a bare 400 and the detail only
            // reaches the log.
            throw new BadRequestException();

        } catch (DirectoryException ex) {

            if (log.isDebugEnabled()) {
                log.error("501 InternalServerError: Unable to get license info, "
                        + ex.getMessage(), ex);
            } else {
                log.error("501 InternalServerError: Unable to get license info, "
                        + ex.getMessage());
            }

            throw new InternalServerErrorException();

        } catch (Exception ex) {

            // This also catches WebApplicationExceptions raised inside the try, such as one from
            // buildSelfLink, and reports them as 500.
            if (log.isDebugEnabled()) {
                log.error("501 InternalServerError: Unable to get license info, "
                        + ex.getMessage(), ex);
            } else {
                log.error("501 InternalServerError: Unable to get license info, "
                        + ex.getMessage(), ex);
            }

            throw new InternalServerErrorException();
        }

        return responseBuilder.build();
    }

    /**
     * Returns the situate directory for the given session
     *
     * @return Directory object
     */
    private Directory getDirectoryFromSession(HttpSession session) {
        // The session id is the lookup key. A session with no registered Directory fails the
        // request with 503.
        Directory sitDirectory = sitDirectoryManager.getDirectory(session.getId());
        if (sitDirectory == null) {
            throw new ServiceUnavailableException();
        }
        return sitDirectory;
    }
}
