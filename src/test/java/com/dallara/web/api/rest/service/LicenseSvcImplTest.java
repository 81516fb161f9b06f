/*
 * Tests getLicenseInfo with JMockit across three cases, run in order: a null session fails with
 * 401, a session with no Directory fails with 503, and a Directory that returns Attributes gives
 * 200 with a String entity. Each case creates its own service and records its own Expectations
 * against the shared mocked fields.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.web.auth.SituateLoginService;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.ServiceUnavailableException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import mockit.Expectations;
import mockit.Mocked;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Tests LicenseSvc
 */
public class LicenseSvcImplTest {

    @Mocked
    private SituateLoginService mockSituateDirectoryManager;
    @Mocked
    private HttpServletRequest mockHttpServletRequest;
    @Mocked
    private HttpSession mockHttpSession;

    @Mocked
    private Directory mockDirectory;

    @Mocked
    private UriInfo mockUriInfo;

    @Mocked
    private UriBuilder mockUriBuilder;

    public LicenseSvcImplTest() {

    }

    @BeforeClass
    public static void setUpClass() {
    }

    @AfterClass
    public static void tearDownClass() {
    }

    @Test
    public void testGetLicenseInfo() throws Exception {
        System.out.println("getLicenseInfo");

        Response response = null;

        // Stays null for the first two cases because they fail before any self link is built.
        UriInfo uriInfo = null;

        //------------------------------------------------
        // 1. Is session authenticated
        //------------------------------------------------

        System.out.println("\t-- 1. Is session authenticated");
        LicenseSvcImpl svc = new LicenseSvcImpl(mockSituateDirectoryManager);
        new Expectations() {
            {
                // A null session makes the authentication check throw. The assertion compares the
                // default JAX-RS message for 401.
                mockHttpServletRequest.getSession();
                result = null;
            }
        };

        try {
            response = svc.getLicenseInfo(mockHttpServletRequest, uriInfo);
            // Reached only if getLicenseInfo returned normally, which this case treats as a
            // failure.
            fail("Exception expected");
        } catch (NotAuthorizedException ex) {
            assertEquals("HTTP 401 Unauthorized", ex.getMessage());
        }

        //------------------------------------------------
        // 2. No valid Directory found in session
        //------------------------------------------------

        System.out.println("\t-- 2. No valid Directory found in session");

        LicenseSvcImpl svc2 = new LicenseSvcImpl(mockSituateDirectoryManager);

        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;
                mockHttpSession.getId();
                result = "foobar-session";
                // No Directory for "foobar-session" makes getDirectoryFromSession throw
                // ServiceUnavailableException.
                mockSituateDirectoryManager.getDirectory("foobar-session");
                result = null;
            }
        };

        try {
            response = svc2.getLicenseInfo(mockHttpServletRequest, uriInfo);
            fail("Exception expected");
        } catch (ServiceUnavailableException ex) {
            assertEquals("HTTP 503 Service Unavailable", ex.getMessage());
        }

        //------------------------------------------------
        // 3. Return a valid license info
        //------------------------------------------------

        System.out.println("\t-- 3. Return a valid license info");

        Attributes attrs = getTestLicense();

        LicenseSvcImpl svc4 = new LicenseSvcImpl(mockSituateDirectoryManager);

        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;
                mockHttpSession.getId();
                result = "foobar-session";
                mockSituateDirectoryManager.getDirectory("foobar-session");
                result = mockDirectory;
                // withInstanceOf matches whatever DirName the service builds itself. The method
                // name and 10000 are matched against the service's call.
                mockDirectory.executeWait(withInstanceOf(DirName.class), "getLicenseInfo2", null, 10000);
                result = attrs;
                // This chain of UriInfo, builder and URI supplies the href that ends up under the
                // "link" key of the JSON.
                mockUriInfo.getAbsolutePathBuilder();
                result = mockUriBuilder;
                mockUriBuilder.build();
                result = new URI("http://www.vendor.example/situate/license");
            }
        };

        response = svc4.getLicenseInfo(mockHttpServletRequest, mockUriInfo);

        assertNotNull(response);
        // Only the status and the presence of a String entity are asserted. The JSON is printed,
        // not parsed.
        assertEquals(200, response.getStatus());

        String resultStr = (String) response.getEntity();
        assertNotNull(resultStr);

        System.out.println(resultStr);

    }

    /**
     * Mixes integer and string values so that the Attributes serialized as "licenseInfo" contain
     * both kinds.
     */
    private Attributes getTestLicense() {

        Attributes attrs = new Attributes();
        attrs.setAttribute("customerId", 1234565);
        attrs.setAttribute("max-agents", "unlimited");
        attrs.setAttribute("created", "2018:02:15");
        attrs.setAttribute("expires", "2018:03:01");
        attrs.setAttribute("usedAgents", 3);
        attrs.setAttribute("company", "Example Co");

        return attrs;
    }
}
