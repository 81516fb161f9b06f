/*
 * Unit tests for SoftwareDeploymentSvcImpl that use JMockit. The @Mocked fields replace the login
 * service, request, session and Directory, and Expectations blocks record what each call returns.
 * The create test walks through validation failures, a missing session, a missing Directory and a
 * pending approval, and checks the exception type and message at each step. The update test covers
 * only null attributes. The two get tests carry @Ignore without @Test, so JUnit does not run them.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.auth.SituateLoginServiceImpl;
import com.dallara.wf.ApprovalRequirement;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import mockit.Expectations;
import mockit.Mocked;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class SoftwareDeploymentSvcImplTest {

    /**
     * JMockit supplies these mocks to each test method, and the Expectations blocks inside the
     * tests set their results.
     */
    @Mocked
    private SituateLoginService mockSituateDirectoryManager;
    @Mocked
    private HttpServletRequest mockHttpServletRequest;
    @Mocked
    private HttpHeaders mockHttpHeaders;
    @Mocked
    private UriInfo mockUriInfo;
    @Mocked
    private HttpSession mockHttpSession;
    @Mocked
    private Directory mockDirectory;

    public SoftwareDeploymentSvcImplTest() {
    }

    @BeforeClass
    public static void setUpClass() {
    }

    @AfterClass
    public static void tearDownClass() {
    }

    /**
     * Test of getSoftwareDeployment method, of class SoftwareDeploymentSvcImpl.
     */
    @Ignore
    public void testGetSoftwareDeployment() {
        System.out.println("--- constructor ---");
        try {
            // A null login service must make the constructor throw with exactly this message. The
            // next line checks that a non-null service constructs without error.
            new SoftwareDeploymentSvcImpl(null); // throws the exception
            fail("Exception expected");
        } catch (WebApplicationException e) {
            assertEquals("Unable get software deployment resource, dirManager object is null", e.getMessage());
        }
        new SoftwareDeploymentSvcImpl(new SituateLoginServiceImpl(null));
    }

    /**
     * Test of getSoftwareDeployments method, of class SoftwareDeploymentSvcImpl.
     */
    @Ignore
    public void testGetSoftwareDeployments() {
        System.out.println("getSoftwareDeployments");
        HttpServletRequest httpreq = null;
        UriInfo uriinfo = null;
        SoftwareDeploymentSvcImpl instance = null;
        Response expResult = null;
        Response result = instance.getSoftwareDeployments(httpreq, uriinfo);
        assertEquals(expResult, result);
        fail("The test case is a prototype.");
    }

    /**
     * Test of createSoftwareDeployment method, of class SoftwareDeploymentSvcImpl.
     */
    @Test
    public void testCreateSoftwareDeployment() throws Exception {
        System.out.println("--- createSoftwareDeployment ---");

        System.out.println("\t--- 1. Attributes input is null or empty");
        SoftwareDeploymentSvc svc = new SoftwareDeploymentSvcImpl(mockSituateDirectoryManager);
        try {
            // Null attributes are rejected before the request or directory mocks are touched.
            svc.createSoftwareDeployment(mockHttpServletRequest, mockUriInfo, null); // throws the exception
            fail("Exception expected");
        } catch (BadRequestException e) {
            assertEquals("Unable to create software deployment, attributes object is null", e.getMessage());
        }

        System.out.println("\t--- 2. Attribute is invalid");
        try {
            // An empty Attributes has no applicationId, so the service throws without reading the
            // other ids.
            svc.createSoftwareDeployment(mockHttpServletRequest, mockUriInfo, new Attributes());
            fail("Exception expected");
        } catch (BadRequestException e) {
            assertEquals("Unable to create software deployment, invalid or missing parameters", e.getMessage());
        }

        System.out.println("\t--- 2.1 Attribute - assignedArtifactId and assignedContainerId is missing");
        Attributes anyAtributes = new Attributes();
        // With only applicationId set, neither assigned id is present, so the either-or rule
        // fails.
        anyAtributes.setAttribute("applicationId", "#23.1");
        try {
            svc.createSoftwareDeployment(mockHttpServletRequest, mockUriInfo, anyAtributes);
            fail("Exception expected");
        } catch (BadRequestException e) {
            assertEquals("Unable to create software deployment, invalid or missing parameters", e.getMessage());
        }

        System.out.println("\t--- 2.2 Attribute - applicationId is missing");
        anyAtributes = new Attributes();
        // An artifact id is present, but applicationId is missing, so validation still fails.
        anyAtributes.setAttribute("assignedArtifactId", "#24.1");
        try {
            svc.createSoftwareDeployment(mockHttpServletRequest, mockUriInfo, anyAtributes);
            fail("Exception expected");
        } catch (BadRequestException e) {
            assertEquals("Unable to create software deployment, invalid or missing parameters", e.getMessage());
        }

        System.out.println("\t--- 2.3 Attribute - applicationId is missing");
        anyAtributes = new Attributes();
        anyAtributes.setAttribute("assignedContainerId", "#25.1");
        try {
            svc.createSoftwareDeployment(mockHttpServletRequest, mockUriInfo, anyAtributes);
            fail("Exception expected");
        } catch (BadRequestException e) {
            assertEquals("Unable to create software deployment, invalid or missing parameters", e.getMessage());
        }

        System.out.println("\t--- 3. Session is null");
        // Adds applicationId to the container-only attributes from case 2.3. From here on the body
        // passes validation and the request reaches the session check.
        anyAtributes.setAttribute("applicationId", "#23.1");
        SoftwareDeploymentSvc svcWithDirectory = new SoftwareDeploymentSvcImpl(mockSituateDirectoryManager);
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                // A null session takes the 401 path.
                result = null;
            }
        };
        try {
            svcWithDirectory.createSoftwareDeployment(mockHttpServletRequest, mockUriInfo, anyAtributes);
            fail("Exception expected");
        } catch (NotAuthorizedException e) {
            // A NotAuthorizedException built from one string treats that string as the challenge,
            // so its message is the JAX-RS default for 401, not "Unauthorized".
            assertEquals("HTTP 401 Unauthorized", e.getMessage());
        }

        System.out.println("\t--- 4. Situate Directory is null");
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;
                mockHttpSession.getId();
                result = "foo";
                // times = 2 matches the service's two getId calls: one in the null check and one
                // as the getDirectory argument.
                times = 2;
                mockSituateDirectoryManager.getDirectory(anyString);
                // anyString matches the session id "foo", and returning null drives the 500 branch
                // for a missing Directory.
                result = null;
            }
        };
        try {
            svcWithDirectory.createSoftwareDeployment(mockHttpServletRequest, mockUriInfo, anyAtributes);
            fail("Exception expected");
        } catch (InternalServerErrorException e) {
            // The assertion compares the thrown text, not the differently worded logged one.
            assertEquals("Unable to create software deployment, cannot connect to directory service", e.getMessage());
        }

        System.out.println("\t--- 5. Approval requires exist");
        List<ApprovalRequirement> reqs = new ArrayList<ApprovalRequirement>();
        // One requirement is enough to make the list non-empty, which the service turns into a
        // WorkflowException and then a 500.
        reqs.add(new ApprovalRequirement());
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;
                mockHttpSession.getId();
                result = "foo";
                times = 2;
                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;
                // Matches setRelease on any DirName and any argument array with 10000 as the wait
                // value, which is the exact call the service makes.
                mockDirectory.executeWait(
                        (DirName) withInstanceOf(DirName.class),
                        "setRelease",
                        (Object[]) any,
                        10000);
                result = reqs;
            }
        };
        try {
            svcWithDirectory.createSoftwareDeployment(mockHttpServletRequest, mockUriInfo, anyAtributes);
            fail("Exception expected");
        } catch (WebApplicationException e) {
            // A WebApplicationException built from a Response gets the default message for its
            // status. That is why this text is asserted and not the errMessage in the body.
            assertEquals("HTTP 500 Internal Server Error", e.getMessage());
        }
    }

    /**
     * Test of updateSoftwareDeployment method, of class SoftwareDeploymentSvcImpl.
     */
    @Test
    public void testUpdateSoftwareDeployment() {
        System.out.println("--- updateSoftwareDeployment ---");
        System.out.println("\t--- 1. Attributes input is null or empty");
        SoftwareDeploymentSvc svc = new SoftwareDeploymentSvcImpl(mockSituateDirectoryManager);
        try {
            // Both ciId and attributes are null. The attribute check runs first, so the expected
            // message is the shared create text even though update was called.
            svc.updateSoftwareDeployment(mockHttpServletRequest, mockUriInfo, null, null); // throws the exception
            fail("Exception expected");
        } catch (BadRequestException e) {
            assertEquals("Unable to create software deployment, attributes object is null", e.getMessage());
        }

    }
}
