/*
 * Tests how WorkflowInstanceSvcImpl serves workflow instances over REST: fetching one, listing
 * them, confirming, cancelling, acknowledging and reading log entries. Every service is built from
 * a mocked login service and config manager, and each step records a JMockit Expectations block
 * saying what the servlet request, session, login service and Situate directory return. Each test
 * then walks one operation through a fixed order of checks: a bad id gives 400, a missing session
 * 401, a missing directory 503, and directory errors become 404, 403 or 500, followed by a success
 * path. Asserted messages show which exceptions carry custom text and which keep the JAX-RS
 * default such as "HTTP 401 Unauthorized".
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Attribute;
import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.DirNameEntry;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryEnumeration;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.PermissionDeniedException;
import com.dallara.situate.Principal;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.model.Link;
import com.dallara.web.server.ConfigManager;
import com.dallara.wf.WorkflowLogRecord;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.ServiceUnavailableException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import mockit.Expectations;
import mockit.Mocked;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;

/**
 * This class tests the WorkflowInstanceSvcImpl class.
 */
public class WorkflowInstanceSvcImplTest {
    @Mocked
    private SituateLoginService mockSituateDirectoryManager;
    @Mocked
    private HttpHeaders mockHttpHeaders;
    /**
     * After id validation, the request's getSession result is the first thing each step scripts; a
     * null session must produce 401.
     */
    @Mocked
    private HttpServletRequest mockHttpServletRequest;
    /**
     * Supplies the query parameters read while listing and the absolute-path builder the success
     * paths use to form URIs.
     */
    @Mocked
    private UriInfo mockUriInfo;
    /**
     * Only getId is scripted on the session; most steps require it exactly twice per authenticated
     * call, so changing how often the service reads the id breaks these tests.
     */
    @Mocked
    private HttpSession mockHttpSession;
    /**
     * The directory's getAttributes, search and executeWait calls are scripted to throw
     * NotFoundException, PermissionDeniedException or a plain Exception, or to return data, and
     * that choice drives each error mapping checked below.
     */
    @Mocked
    private Directory mockDirectory;
    /**
     * Its next() returning false on the first call makes a search yield no entries.
     */
    @Mocked
    private DirectoryEnumeration mockDirectoryEnumeration;
    /**
     * Returned as the directory's login principal; its Situate domain is read while listing
     * instances.
     */
    @Mocked
    private Principal mockPrincipal;
    /**
     * Its build with an empty argument array returns a fixed URI chosen by each success step.
     */
    @Mocked
    private UriBuilder mockUriBuilder;
    @Mocked
    private DirNameEntry mockDirNameEntry;
    /**
     * Given to every service instance built here; no call on it is recorded in any step.
     */
    @Mocked
    private ConfigManager mockConfigManager;

    public WorkflowInstanceSvcImplTest() {
    }

    @BeforeClass
    public static void setUpClass() {
    }

    @AfterClass
    public static void tearDownClass() {
    }

    @Before
    public void setUp() {
    }

    @After
    public void tearDown() {
    }

    /**
     * Test of getWorkflowInstance method of class WorkflowInstanceSvcImpl.
     */
    @Test
    public void testGetWorkflowInstance() throws Exception {
        System.out.println("--- getWorkflowInstance ---");
        // Calling with null instance id
        System.out.println("\t--- 1. Workflow id Query parameter is null or empty");
        // Case 1 passes a null workflow id. The recorded null session would give 401, so getting
        // 400 instead shows that the id is checked before the session.
        WorkflowInstanceSvc svc = new WorkflowInstanceSvcImpl(mockSituateDirectoryManager, mockConfigManager);
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = null;
            }
        };
        try {
            Response workflowInstance = svc.getWorkflowInstance(mockHttpServletRequest, mockUriInfo, null, null);
            Assert.fail("Exception expected");
        } catch (BadRequestException e) {
            // Custom text for bad input: the "Unable to get workflowInstance, " prefix followed by
            // the reason.
            Assert.assertEquals("Unable to get workflowInstance, missing or invalid workflow id", e.getMessage());
        }
        
        // Call the getWorkflowInstance
        System.out.println("\t--- 2. Session is null");
        WorkflowInstanceSvc svc1 = new WorkflowInstanceSvcImpl(mockSituateDirectoryManager, mockConfigManager);
        new Expectations() {
            {
                // With a valid id, the null session must now surface as NotAuthorizedException.
                mockHttpServletRequest.getSession();
                result = null;
            }
        };
        try {
            Response workflowInstance = svc1.getWorkflowInstance(mockHttpServletRequest, mockUriInfo, "instance id", null);
            Assert.fail("Exception expected");
        } catch (NotAuthorizedException e) {
            // "HTTP 401 Unauthorized" is the JAX-RS default message, so the service raises 401
            // without text of its own.
            Assert.assertEquals("HTTP 401 Unauthorized", e.getMessage());
        }
        
        System.out.println("\t--- 3. Situate Directory is null");
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                // times = 2 requires exactly two getId calls in this step; the value "foo" itself
                // is never checked, because getDirectory below matches anyString.
                mockHttpSession.getId();
                result = "foo";
                times = 2;
                
                // No directory for the session maps to ServiceUnavailableException with the
                // default 503 message.
                mockSituateDirectoryManager.getDirectory(anyString);
                result = null;
            }
        };
        try {
            Response workflowInstance = svc1.getWorkflowInstance(mockHttpServletRequest, mockUriInfo, "instance id", null);
            Assert.fail("Exception expected");
        } catch (ServiceUnavailableException e) {
            Assert.assertEquals("HTTP 503 Service Unavailable", e.getMessage());
        }
        
        System.out.println("\t--- 4. Situte workflow instance not found");
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;
                
                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                // withInstanceOf matches any DirName the service builds from the id, so the name
                // format is not tested; the Situate NotFoundException thrown here must come back
                // as the JAX-RS exception of the same simple name, hence the fully qualified
                // catch.
                mockDirectory.getAttributes((DirName) withInstanceOf(DirName.class));
                result = new NotFoundException();
            }
        };
        try {
            Response workflowInstance = svc1.getWorkflowInstance(mockHttpServletRequest, mockUriInfo, "instance id", null);
            Assert.fail("Exception expected");
        } catch (javax.ws.rs.NotFoundException e) {
            // Only the exception type is checked in this case, not its message.
            Assert.assertEquals(true, true);
        }
        
        System.out.println("\t--- 5. Unknown exception thrown");
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;
                
                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                // Any other exception becomes a 500 whose text appends the cause's message:
                // Exception("unknown error") gives "Unable to get workflowInstance, unknown
                // error".
                mockDirectory.getAttributes((DirName) withInstanceOf(DirName.class));
                result = new Exception("unknown error");
            }
        };
        try {
            Response workflowInstance = svc1.getWorkflowInstance(mockHttpServletRequest, mockUriInfo, "instance id", null);
            Assert.fail("Exception expected");
        } catch (InternalServerErrorException e) {
            Assert.assertEquals("Unable to get workflowInstance, unknown error", e.getMessage());
        }
        
        // The attributes returned on the success path carry a single "name" attribute, which is
        // enough for the service to build its response.
        Attributes attrs = new Attributes();
        attrs.setAttribute("name", new Attribute("foobar_workflow"));
        System.out.println("\t--- 6. Successfully get workflowInstance resource");
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;
                
                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                mockDirectory.getAttributes((DirName) withInstanceOf(DirName.class));
                result = attrs;
                
                // On success the service is expected to take the absolute path builder and build
                // it with no template values; the URI returned is fixed whatever the id.
                mockUriInfo.getAbsolutePathBuilder();
                result=mockUriBuilder;
                
                mockUriBuilder.build(new Object[0]);
                result = new URI("http://localhost/workflowInstances/206a8206-6c49-11e5-bac8-14109fe12bfb");
            }
        };
        Response workflowInstance = svc1.getWorkflowInstance(mockHttpServletRequest, mockUriInfo, "206a8206-6c49-11e5-bac8-14109fe12bfb", null);
        // Only a non-null Response is asserted; the status and body of a fetched instance are left
        // unchecked.
        Assert.assertNotNull(workflowInstance);
    }

    /**
     * Test of getWorkflowInstances method, of class WorkflowInstanceSvcImpl.
     */
    @Test
    public void testGetWorkflowInstances() throws Exception {
        System.out.println("--- getWorkflowInstances ---");
        System.out.println("\t--- 1. Session is null");
        // Listing takes no instance id, so the first failure case is the missing session rather
        // than a bad id.
        WorkflowInstanceSvc svc = new WorkflowInstanceSvcImpl(mockSituateDirectoryManager, mockConfigManager);
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = null;
            }
        };

        try {
            // Both trailing arguments stay null in every listing call here.
            Response workflowInstances = svc.getWorkflowInstances(mockHttpServletRequest, mockUriInfo, null, null);
            Assert.fail("Exception expected");
        } catch (NotAuthorizedException e) {
            Assert.assertEquals("HTTP 401 Unauthorized", e.getMessage());
        }

        System.out.println("\t--- 2. Situate Directory is null");
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;

                // As with the other operations, a null directory must map to 503 before any search
                // is made.
                mockSituateDirectoryManager.getDirectory(anyString);
                result = null;
            }
        };
        try {
            Response workflowInstances = svc.getWorkflowInstances(mockHttpServletRequest, mockUriInfo, null, null);
            Assert.fail("Exception expected");
        } catch (ServiceUnavailableException e) {
            Assert.assertEquals("HTTP 503 Service Unavailable", e.getMessage());
        }
        
        System.out.println("\t--- 3. Situate Directory search has no entries");
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                // The query parameters are read exactly twice; an empty map means the request
                // supplies none.
                mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
                times = 2;

                // The search is recorded with false and an empty String array as its last two
                // arguments, and any DirName as the base, so these literal values must match what
                // the service passes.
                mockDirectory.search((DirName) withInstanceOf(DirName.class), false, new String[0]);
                result = mockDirectoryEnumeration;

                // The login principal's domain is read during listing; the value "testing" is not
                // asserted anywhere.
                mockDirectory.getLoginPrincipal();
                result = mockPrincipal;

                mockPrincipal.getSituateDomain();
                result = "testing";

                // next() returning false on the first call ends iteration at once, so the listing
                // holds zero entries.
                mockDirectoryEnumeration.next();
                result = false;

                // The absolute path builder is requested even for an empty listing, though no
                // build result is recorded in this step.
                mockUriInfo.getAbsolutePathBuilder();
                result = mockUriBuilder;
            }
        };
        Response workflowInstances = svc.getWorkflowInstances(mockHttpServletRequest, mockUriInfo, null, null);
        Assert.assertNotNull(workflowInstances);
        // An empty result is still 200, not 404. The cast also requires the entity to be a String;
        // any other type fails the test with ClassCastException.
        Assert.assertEquals(200, workflowInstances.getStatus());
        Assert.assertNotNull((String) workflowInstances.getEntity());
    }


    /**
     * Test of confirmWorkflowInstance method, of class WorkflowInstanceSvcImpl.
     */
    @Test
    public void testConfirmWorkflowInstance() throws Exception {
        System.out.println("--- confirmWorkflowInstance ---");
        // call the method with null instid
        System.out.println("\t--- 1. Workflow id Query parameter is null or empty");
        // Case 1 covers both a null and an empty instance id for confirm, each expected to give
        // 400 even though the session is null.
        WorkflowInstanceSvc svc = new WorkflowInstanceSvcImpl(mockSituateDirectoryManager, mockConfigManager);
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = null;
            }
        };

        try {
            // The cast gives the null argument the String type.
            Response workflow = svc.confirmWorkflowInstance(mockHttpServletRequest, mockUriInfo, (String) null);
            Assert.fail("Exception expected");
        } catch (BadRequestException e) {
            // Confirm words its message with "instance id", while get uses "workflow id".
            Assert.assertEquals("Unable to confirm workflowInstance, missing or invalid instance id", e.getMessage());
        }

        // call the method with empty instid
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = null;
            }
        };

        try {
            // An empty string is rejected exactly like null.
            Response workflow = svc.confirmWorkflowInstance(mockHttpServletRequest, mockUriInfo, "");
            Assert.fail("Exception expected");
        } catch (BadRequestException e) {
            Assert.assertEquals("Unable to confirm workflowInstance, missing or invalid instance id", e.getMessage());
        }

        // call the method with null session
        System.out.println("\t--- 2. Session is null");
        WorkflowInstanceSvc svc1 = new WorkflowInstanceSvcImpl(mockSituateDirectoryManager, mockConfigManager);
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = null;
            }
        };
        // With a valid id, confirm follows the same ladder as get: null session gives 401, then
        // null directory gives 503.
        try {
            Response workflow = svc1.confirmWorkflowInstance(mockHttpServletRequest, mockUriInfo, "instance id");
            Assert.fail("Exception expected");
        } catch (NotAuthorizedException e) {
            Assert.assertEquals("HTTP 401 Unauthorized", e.getMessage());
        }

        System.out.println("\t--- 3. Situate Directory is null");
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = null;
            }
        };
        try {
            Response workflow = svc1.confirmWorkflowInstance(mockHttpServletRequest, mockUriInfo, "instance id");
            Assert.fail("Exception expected");
        } catch (ServiceUnavailableException e) {
            Assert.assertEquals("HTTP 503 Service Unavailable", e.getMessage());
        }

        System.out.println("\t--- 4. Situte workflow instance not found");
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                // Confirm goes through executeWait with operation name "confirm", a null argument
                // list and 10000 as the last argument; these recorded literals must match the
                // service's call.
                mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), "confirm", null, 10000);
                result = new NotFoundException("object does not exist");
            }
        };
        try {
            Response workflow = svc1.confirmWorkflowInstance(mockHttpServletRequest, mockUriInfo, "instance id");
            Assert.fail("Exception expected");
        } catch (javax.ws.rs.NotFoundException e) {
            // The Situate NotFoundException must again become the JAX-RS 404; only the type is
            // checked.
            Assert.assertEquals(true, true);
        }

        System.out.println("\t--- 5. Unknown exception thrown");
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), "confirm", null, 10000);
                result = new Exception("unknown error");
            }
        };
        try {
            Response workflow = svc1.confirmWorkflowInstance(mockHttpServletRequest, mockUriInfo, "instance id");
            Assert.fail("Exception expected");
        } catch (InternalServerErrorException e) {
            // Unknown failures use the same pattern as get: "Unable to confirm workflowInstance, "
            // plus the cause's message.
            Assert.assertEquals("Unable to confirm workflowInstance, unknown error", e.getMessage());
        }

        // Success
        System.out.println("\t--- 6. Successfully confirm workflow instance");
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                // On success executeWait returns the instance id string, and no UriInfo calls are
                // recorded, as the reply needs no link.
                mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), "confirm", null, 10000);
                result = "206a8206-6c49-11e5-bac8-14109fe12bfb";
            }
        };
        Response response = svc1.confirmWorkflowInstance(mockHttpServletRequest, mockUriInfo, "206a8206-6c49-11e5-bac8-14109fe12bfb");
        Assert.assertNotNull(response);
        // A successful confirm answers 204 No Content, not 200.
        Assert.assertEquals(204, response.getStatus());
    }

    /**
     * Test of cancelWorkflowInstance method, of class WorkflowInstanceSvcImpl.
     */
    @Ignore
    public void testCancelWorkflowInstance() throws Exception {
        System.out.println("--- cancelWorkflowInstance ---");
        // call the method with null instid
        System.out.println("\t--- 1. Workflow id Query parameter is null or empty");
        // Cancel follows the confirm ladder with operation "cancel", and adds a case where the
        // directory refuses permission.
        WorkflowInstanceSvc svc = new WorkflowInstanceSvcImpl(mockSituateDirectoryManager, mockConfigManager);
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = null;
            }
        };

        try {
            Response workflow = svc.cancelWorkflowInstance(mockHttpServletRequest, mockUriInfo, (String) null);
            Assert.fail("Exception expected");
        } catch (BadRequestException e) {
            // Null and empty ids both give 400 with the cancel-specific message.
            Assert.assertEquals("Unable to cancel workflowInstance, missing or invalid instance id", e.getMessage());
        }

        // call the method with empty instid
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = null;
            }
        };


        try {
            Response workflow = svc.cancelWorkflowInstance(mockHttpServletRequest, mockUriInfo, "");
            Assert.fail("Exception expected");
        } catch (BadRequestException e) {
            Assert.assertEquals("Unable to cancel workflowInstance, missing or invalid instance id", e.getMessage());
        }

        // call the method with null session
        System.out.println("\t--- 2. Session is null");

        WorkflowInstanceSvc svc1 = new WorkflowInstanceSvcImpl(mockSituateDirectoryManager, mockConfigManager);
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = null;
            }
        };
        try {
            // With a valid id, cancel again reports a null session as 401.
            Response workflow = svc1.cancelWorkflowInstance(mockHttpServletRequest, mockUriInfo, "instance id");
            Assert.fail("Exception expected");
        } catch (NotAuthorizedException e) {
            Assert.assertEquals("HTTP 401 Unauthorized", e.getMessage());
        }


        System.out.println("\t--- 3. Situate Directory is null");
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = null;


            }
        };
        try {
            Response workflow = svc1.cancelWorkflowInstance(mockHttpServletRequest, mockUriInfo, "instance id");
            Assert.fail("Exception expected");
        } catch (ServiceUnavailableException e) {
            Assert.assertEquals("HTTP 503 Service Unavailable", e.getMessage());
        }

        System.out.println("\t--- 4. Situte workflow instance not found");
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                // A missing instance, signalled by the Situate NotFoundException from executeWait,
                // must become the JAX-RS 404.
                mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), "cancel", null, 10000);
                result = new NotFoundException();
            }
        };
        try {
            Response workflow = svc1.cancelWorkflowInstance(mockHttpServletRequest, mockUriInfo, "instance id");
            Assert.fail("Exception expected");
        } catch (javax.ws.rs.NotFoundException e) {
            Assert.assertEquals(true, true);
        }

        System.out.println("\t--- 5. Not authorized");
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                // PermissionDeniedException from the directory must map to 403 ForbiddenException;
                // its message is not checked.
                mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), "cancel", null, 10000);
                result = new PermissionDeniedException("not authorized");
            }
        };

        try {
            Response workflow = svc1.cancelWorkflowInstance(mockHttpServletRequest, mockUriInfo, "instance id");
            Assert.fail("Exception expected");
        } catch (ForbiddenException e) {
            Assert.assertEquals(true, true);
        }

        System.out.println("\t--- 6. Unknown exception thrown");
        // A fresh service instance is used for the last two steps.
        WorkflowInstanceSvc svc2 = new WorkflowInstanceSvcImpl(mockSituateDirectoryManager, mockConfigManager);
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                // This step records an empty Object array as the argument list instead of null.
                mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), "cancel", new Object[0], 10000);
                result = new Exception("unknown error");
            }
        };
        try {
            Response workflow = svc2.cancelWorkflowInstance(mockHttpServletRequest, mockUriInfo, "instance id");
            Assert.fail("Exception expected");
        } catch (InternalServerErrorException e) {
            // Unknown failures give 500 with "Unable to cancel workflowInstance, " plus the
            // cause's message.
            Assert.assertEquals("Unable to cancel workflowInstance, unknown error", e.getMessage());
        }

        // Success
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                // Unlike confirm, a successful cancel also builds a URI from the absolute path
                // builder, to be returned as a link.
                mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), "cancel", null, 10000);
                result = "206a8206-6c49-11e5-bac8-14109fe12bfb";

                mockUriInfo.getAbsolutePathBuilder();
                result = mockUriBuilder;

                mockUriBuilder.build(new Object[0]);
                result = new URI("http://localhost/workflowInstances/206a8206-6c49-11e5-bac8-14109fe12bfb");
            }
        };
        Response response = svc2.cancelWorkflowInstance(mockHttpServletRequest, mockUriInfo, "206a8206-6c49-11e5-bac8-14109fe12bfb");
        Assert.assertNotNull(response);
        // Cancel success is 200 with a Link entity.
        Assert.assertEquals(200, response.getStatus());
        Link entity = (Link) response.getEntity();
        Assert.assertNotNull(entity);
        Assert.assertEquals("/workflowInstances/206a8206-6c49-11e5-bac8-14109fe12bfb", entity.getHref().getPath());
    }

    /**
     * Test of ackWorkflowInstance method, of class WorkflowInstanceSvcImpl.
     */
    @Ignore
    public void testAckWorkflowInstance() throws Exception {
        System.out.println("--- ackWorkflowInstance ---");
        // call the method with null responesId and respId
        System.out.println("\t--- 1. Workflow id Query parameter is null or empty");
        // No expectations are recorded before the first two calls: a null or empty response id
        // must give 400 whatever the other arguments are.
        WorkflowInstanceSvc instance = new WorkflowInstanceSvcImpl(mockSituateDirectoryManager, mockConfigManager);

        try {
            // The three trailing arguments are null in every call of this test.
            instance.ackWorkflowInstance(mockHttpServletRequest, mockUriInfo, null, null, null);
            Assert.fail("Exception expected");
        } catch (BadRequestException e) {
            // Acknowledge has its own message, naming a "response id".
            Assert.assertEquals("Unable to send acknowledgement to workflowInstance, missing or invalid response id", e.getMessage());
        }

        // call the method with empty responesId and respId
        try {
            instance.ackWorkflowInstance(mockHttpServletRequest, mockUriInfo, "", null, null);
            Assert.fail("Exception expected");
        } catch (BadRequestException e) {
            Assert.assertEquals("Unable to send acknowledgement to workflowInstance, missing or invalid response id", e.getMessage());
        }

        System.out.println("\t--- 2. Session is null or invalid, not authorized");
        new Expectations() {
            {
                // With a non-empty response id, a null session gives 401; only the type is
                // checked.
                mockHttpServletRequest.getSession();
                result = null;
            }
        };

        try {
            instance.ackWorkflowInstance(mockHttpServletRequest, mockUriInfo, "1234", null, null);
            Assert.fail("Exception expected");
        } catch (NotAuthorizedException e) {
            Assert.assertTrue(true);
        }

        // Here the session exists and getId is recorded once with no times constraint;
        // getDirectory is not recorded, yet 503 is expected.
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "session1234";
            }
        };
        try {
            instance.ackWorkflowInstance(mockHttpServletRequest, mockUriInfo, "1234", null, null);
            Assert.fail("Exception expected");
        } catch (ServiceUnavailableException e) {
            Assert.assertEquals("HTTP 503 Service Unavailable", e.getMessage());
        }
    }

    /**
     * Test of getLogEntries method, of class WorkflowInstanceSvcImpl.
     */
    @Test
    public void testGetLogEntries() throws Exception {
        System.out.println("--- getLogEntries ---");
        System.out.println("\t--- 1. Start index is less than 0");
        // The start index is the last argument; these calls pair an invalid id or index with no
        // recorded expectations.
        WorkflowInstanceSvc instance = new WorkflowInstanceSvcImpl(mockSituateDirectoryManager, mockConfigManager);

        // Test negative
        try {
            // A negative start index gives 400 with the default message; the id is null too, so
            // this call alone cannot show which check fires.
            instance.getLogEntries(mockHttpServletRequest, mockUriInfo, null, -1);
            Assert.fail("Exception expected");
        } catch (BadRequestException e) {
            Assert.assertEquals("HTTP 400 Bad Request", e.getMessage());
        }

        // Test 0
        try {
            // Index 0 with a null id gives 400. Later "1234" with index 0 gets past validation to
            // the session check, so 0 is a valid start and the 400 here comes from the missing id.
            instance.getLogEntries(mockHttpServletRequest, mockUriInfo, null, 0);
            Assert.fail("Exception expected");
        } catch (BadRequestException e) {
            Assert.assertEquals("HTTP 400 Bad Request", e.getMessage());
        }

        try {
            // An empty id is rejected the same way as null.
            instance.getLogEntries(mockHttpServletRequest, mockUriInfo, "", 0);
            Assert.fail("Exception expected");
        } catch (BadRequestException e) {
            Assert.assertEquals("HTTP 400 Bad Request", e.getMessage());
        }

        // Session is null
        System.out.println("\t--- 2. Not authenticated 401");
        instance = new WorkflowInstanceSvcImpl(mockSituateDirectoryManager, mockConfigManager);
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = null;
            }
        };
        try {
            // A valid id and start 0 reach the session check, and a null session gives the default
            // 401.
            instance.getLogEntries(mockHttpServletRequest, mockUriInfo, "1234", 0);
            Assert.fail("Exception expected");
        } catch (NotAuthorizedException e) {
            Assert.assertEquals("HTTP 401 Unauthorized", e.getMessage());
        }

        System.out.println("\t--- 3. Situate Directory unavailable 503");
        instance = new WorkflowInstanceSvcImpl(mockSituateDirectoryManager, mockConfigManager);
        new Expectations() {
            {
                // getId is recorded twice as separate expectations, each returning "session1234",
                // covering the two reads other tests express with times = 2.
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "session1234";

                mockHttpSession.getId();
                result = "session1234";

                // A null directory gives the default 503, as in the other operations.
                mockSituateDirectoryManager.getDirectory(anyString);
                result = null;

            }
        };
        try {
            instance.getLogEntries(mockHttpServletRequest, mockUriInfo, "1234", 0);
            Assert.fail("Exception expected");
        } catch(ServiceUnavailableException ex) {
            Assert.assertEquals("HTTP 503 Service Unavailable", ex.getMessage());
        }

        System.out.println("\t--- 4. Situate Directory not found 404");
        instance = new WorkflowInstanceSvcImpl(mockSituateDirectoryManager, mockConfigManager);
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "session1234";

                mockHttpSession.getId();
                result = "session1234";

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                // Log entries are fetched through executeWait with operation "getLogEntries", a
                // null argument list and 10000, matched on any DirName.
                mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), "getLogEntries", null, 10000);
                result = new NotFoundException();
            }
        };
        try {
            instance.getLogEntries(mockHttpServletRequest, mockUriInfo, "1234", 0);
            Assert.fail("Exception expected");
        } catch(javax.ws.rs.NotFoundException ex) {
            // The not-found case yields the JAX-RS default text "HTTP 404 Not Found", so no custom
            // message is attached.
            Assert.assertEquals("HTTP 404 Not Found", ex.getMessage());
        }

        System.out.println("\t--- 5. Return entries 200");
        instance = new WorkflowInstanceSvcImpl(mockSituateDirectoryManager, mockConfigManager);
        // executeWait returns a one-element WorkflowLogRecord array, so the service must accept an
        // array of records as the result.
        WorkflowLogRecord logRecord = new WorkflowLogRecord(0, null);
        WorkflowLogRecord[] records = new WorkflowLogRecord[] { logRecord };
        
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "session1234";

                mockHttpSession.getId();
                result = "session1234";

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), "getLogEntries", null, 10000);
                result = records;
                
                mockUriInfo.getAbsolutePathBuilder();
                result = mockUriBuilder;

                // build returns a fixed URI; only the response status is asserted.
                mockUriBuilder.build(new Object[0]);
                result = new URI("http://www.appvendor.example:");

            }
        };
        Response logEntries = instance.getLogEntries(mockHttpServletRequest, mockUriInfo, "1234", 0);
        Assert.assertNotNull(logEntries);
        // Returning records gives 200; the body is not inspected.
        Assert.assertEquals(200, logEntries.getStatus());
    }
    
    /**
     * Test of options method, of class WorkflowInstanceSvcImpl.
     */
    @Ignore
    public void testOptions() {
        System.out.println("options");
        UriInfo request = null;
        WorkflowInstanceSvcImpl instance = null;
        Response expResult = null;
        Response result = instance.options(request);
        Assert.assertEquals(expResult, result);
        // TODO review the generated test code and remove the default call to fail.
        Assert.fail("The test case is a prototype.");
    }
}
/*
 * END OF FILE: WorkflowInstanceSvcImplTest.java
 */
