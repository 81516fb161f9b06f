/*
 * Tests WorkflowQueueSvcImpl by driving its handlers with JMockit mocks for the login service,
 * servlet request, session, directory, enumeration and URI objects. Each test builds one service
 * instance and then runs numbered cases in sequence. Every case records a fresh Expectations block
 * that scripts what the mocks return, calls the handler, and asserts either the JAX-RS exception
 * with its status or message, or a 200 response with a body. Because @Mocked makes every
 * unrecorded call return a default value, each block records only the calls that steer the handler
 * into the branch under test. The constructor test needs no recorded expectations.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryEnumeration;
import com.dallara.situate.PermissionDeniedException;
import com.dallara.situate.Principal;
import com.dallara.situate.TimeoutException;
import com.dallara.situate.wf.WorkflowException;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.auth.SituateLoginServiceImpl;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.ServiceUnavailableException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import mockit.Expectations;
import mockit.Mocked;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class WorkflowQueueSvcImplTest
{
    @Mocked
    private SituateLoginService mockSituateDirectoryManager;
    @Mocked
    private HttpServletRequest mockHttpServletRequest;
    @Mocked
    private UriInfo mockUriInfo;
    @Mocked
    private HttpSession mockHttpSession;
    /**
     * Stands in for the per-session directory; its search and executeWait results are recorded
     * case by case.
     */
    @Mocked
    private Directory mockDirectory;
    @Mocked
    private DirectoryEnumeration mockDirectoryEnumeration;
    @Mocked
    private Principal mockPrincipal;
    /**
     * Handed out by getAbsolutePathBuilder so that building the self link has a builder to call.
     */
    @Mocked
    private UriBuilder mockUriBuilder;


    public WorkflowQueueSvcImplTest()
    {
    }


    @BeforeClass
    public static void setUpClass()
    {
    }


    @AfterClass
    public static void tearDownClass()
    {
    }


    /**
     * Test of constructor, of class WorkflowQueueSvcImpl.
     */
    @Test
    public void testConstructor()
        throws Exception
    {
        System.out.println("--- constructor ---");

        try
        {
            // null object not allowed
            new WorkflowQueueSvcImpl(null);
            // Reached only if the constructor does not throw; the caught message must equal the
            // constructor's text exactly.
            fail("Exception expected");
        }
        catch (WebApplicationException ex)
        {
            assertEquals(
                "Unable get workflow queue resource, dirManager object is null",
                ex.getMessage());
        }
        // valid object should be ok
        new WorkflowQueueSvcImpl(
            new SituateLoginServiceImpl(null));


    }


    /**
     * Test of getWorkflowQueue method, of class WorkflowQueueSvcImpl.
     */
    @Ignore
    public void testGetWorkflowQueue()
    {
        System.out.println("getWorkflowQueue");
        HttpHeaders httpheaders = null;
        HttpServletRequest httpRequest = null;
        UriInfo uriInfo = null;
        String queueName = "";
        Response expResult = null;
        Response result = new WorkflowQueueSvcImpl(
            mockSituateDirectoryManager).getWorkflowQueue(httpheaders,
                httpRequest,
                uriInfo,
                queueName);
        assertEquals(expResult, result);
        fail("The test case is a prototype.");
    }


    /**
     * Test of getWorkflowQueues method, of class WorkflowQueueSvcImpl.
     */
    @Test
    public void testGetWorkflowQueues()
        throws Exception
    {
        System.out.println("--- getWorkflowQueues ---");
        // 1. Empty session
        System.out.println("\t--- 1. Session is null");
        // A single service instance serves every case; only the recorded expectations change
        // between calls.
        WorkflowQueueSvc wqSvc = new WorkflowQueueSvcImpl(
            mockSituateDirectoryManager);
        // With getSession returning null, the session check must reject the call with 401; no
        // directory calls are recorded because the handler must stop before reaching them.
        new Expectations()
        {
            {
                mockHttpServletRequest.getSession();
                result = null;
            }
        };
        try
        {

            Response response = wqSvc.getWorkflowQueues(mockHttpServletRequest,
                mockUriInfo);
            fail("Exception expected");
        }
        catch (NotAuthorizedException ex)
        {
            // A NotAuthorizedException created without its own text reports this default message
            // built from the status.
            assertEquals("HTTP 401 Unauthorized", ex.getMessage());
        }

        // 2. Directory is null
        System.out.println("\t--- 2. Situate Directory is null");
        new Expectations()
        {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;
                mockHttpSession.getId();
                result = "foo";
                // times = 2 requires exactly two getId calls per request; getDirectoryFromSession
                // makes one, and the expectation fails the test if the total differs.
                times = 2;

                // anyString matches whatever session id is passed; returning null drives
                // getDirectoryFromSession into its 503 branch.
                mockSituateDirectoryManager.getDirectory(anyString);
                result = null;
            }
        };
        try
        {

            Response response = wqSvc.getWorkflowQueues(mockHttpServletRequest,
                mockUriInfo);
            fail("Exception expected");
        }
        catch (ServiceUnavailableException ex)
        {
            // ServiceUnavailableException created without a message reports this default text.
            assertEquals("HTTP 503 Service Unavailable", ex.getMessage());
        }

        // 3. Valid session but - no DirectoryEntries at all, should
        // return an empty list
        System.out.println("\t--- 3. Situate Directory search has no entries");
        new Expectations()
        {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;
                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                // The directory name is matched by type only, so the test does not depend on the
                // exact string DirBuilder produces for /workflowQueue.
                mockDirectory.search(withInstanceOf(DirName.class),
                    false);
                result = mockDirectoryEnumeration;

                // next() returning false ends the loop on its first check, leaving the listing
                // empty.
                mockDirectoryEnumeration.next();
                result = false;

                // Lets the self link be built; the remaining URI builder calls fall back to mock
                // defaults.
                mockUriInfo.getAbsolutePathBuilder();
                result = mockUriBuilder;

            }
        };
        // An empty queue list still counts as success: status 200 with a non-null string entity.
        Response response = wqSvc.getWorkflowQueues(mockHttpServletRequest,
            mockUriInfo);
        assertNotNull(response);
        assertEquals(200, response.getStatus());
        assertNotNull((String)response.getEntity());


    }


    /**
     * Test of pauseQueue method, of class WorkflowQueueSvcImpl.
     */
    @Test
    public void testPauseQueue()
        throws Exception
    {
        System.out.println("--- pauseQueue ---");
        // 1. Empty session
        System.out.println("\t--- 1. Session is null");
        WorkflowQueueSvc wqSvc = new WorkflowQueueSvcImpl(
            mockSituateDirectoryManager);
        // Queue name and payload are null in this case, which shows the session check runs before
        // any payload validation.
        new Expectations()
        {
            {
                mockHttpServletRequest.getSession();
                result = null;
            }
        };
        try
        {

            Response response = wqSvc.pauseQueue(
                mockHttpServletRequest,
                mockUriInfo,
                null,
                null);
            fail("Exception expected");
        }
        catch (NotAuthorizedException ex)
        {
            assertEquals("HTTP 401 Unauthorized", ex.getMessage());
        }

        // 2. Valid session, but directory is null
        System.out.println("\t--- 2. Situate Directory is null");
        new Expectations()
        {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;
                mockHttpSession.getId();
                result = "foo";
                times = 2;

                // A null directory yields 503 even with a null payload, because the directory
                // lookup comes before the payload check.
                mockSituateDirectoryManager.getDirectory(anyString);
                result = null;
            }
        };
        try
        {

            Response response = wqSvc.pauseQueue(
                mockHttpServletRequest,
                mockUriInfo,
                null,
                null);
            fail("Exception expected");
        }
        catch (ServiceUnavailableException ex)
        {
            assertEquals("HTTP 503 Service Unavailable", ex.getMessage());
        }
        // 3. Valid session, but no required paramter passed - missing attributes
        System.out.println(
            "\t--- 3. Invalid or missing required parameter");
        new Expectations()
        {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;
                mockHttpSession.getId();
                result = "foo";
                times = 2;

                // A working directory is returned so the handler reaches the payload check; no
                // directory operation is recorded because a missing payload must stop before
                // executeWait.
                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;
            }
        };
        try
        {
            // no attributes
            Response response = wqSvc.pauseQueue(
                mockHttpServletRequest,
                mockUriInfo,
                "foo",
                null);
            fail("Exception expected");
        }
        catch (WebApplicationException ex)
        {
            assertEquals(
                "Unable set queue state, invalid or missing payload parameter",
                ex.getMessage());
            // The status is read from the exception's response, BAD_REQUEST here.
            assertEquals(400, ex.getResponse().getStatus());

        }

        new Expectations()
        {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;
                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;
            }
        };

        Attributes attrs = new Attributes();
        // This payload has attributes but no paused entry, so it must take the same 400 branch as
        // a null payload.
        attrs.setAttribute("foo", "foo");
        try
        {
            // no required paused attribute
            Response response = wqSvc.pauseQueue(
                mockHttpServletRequest,
                mockUriInfo,
                "foo",
                attrs);
            fail("Exception expected");
        }
        catch (WebApplicationException ex)
        {
            assertEquals(
                "Unable set queue state, invalid or missing payload parameter",
                ex.getMessage());
            assertEquals(400, ex.getResponse().getStatus());

        }

        // 4. Valid session, but parameter is of invalid type
        System.out.println("\t--- 4. Invalid parameter type");
        // paused is now present but holds a string; the test expects getBoolean to reject it, so
        // the handler's TypeException branch returns its own fixed 400 text, distinct from the
        // missing-parameter message.
        attrs.setAttribute("paused", "");
        new Expectations()
        {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;
                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;
            }
        };
        try
        {

            Response response = wqSvc.pauseQueue(
                mockHttpServletRequest,
                mockUriInfo,
                "foo",
                attrs);
            fail("Exception expected");
        }
        catch (WebApplicationException ex)
        {
            assertEquals(
                "400 BadRequest: Unable set queue state, invalid payload parameter",
                ex.getMessage());
            assertEquals(400, ex.getResponse().getStatus());

        }
        // 5. TimeOut Exception
        System.out.println("\t--- 5. Directy Exception - TimeOutException");
        Attributes paused = new Attributes();
        // From here paused holds the boolean true, which becomes the single {true} argument
        // recorded for setPause.
        paused.setAttribute("paused", true);
        new Expectations()
        {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;
                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                // Arguments must match pauseQueue's call: the name by type, the params array by
                // content and the 10000 wait; assigning an exception to result makes the mocked
                // call throw it.
                mockDirectory.executeWait(withInstanceOf(DirName.class),
                    "setPause", new Object[] {true}, 10000);
                result = new TimeoutException();

            }
        };
        try
        {

            Response response = wqSvc.pauseQueue(
                mockHttpServletRequest,
                mockUriInfo,
                "foo",
                paused);
            fail("Exception expected");
        }
        catch (WebApplicationException ex)
        {
            // Only the status is checked; the handler maps TimeoutException to 504 with a fixed
            // message.
            assertEquals(504, ex.getResponse().getStatus());
        }

        // 5b. Permission Denied
        System.out.println(
            "\t--- 6. Throw Permission Denied - Not Admin or QAC Policy");
        new Expectations()
        {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;
                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                mockDirectory.executeWait(withInstanceOf(DirName.class),
                    "setPause", new Object[] {true}, 10000);
                // This recorded exception drives pauseQueue's PermissionDeniedException branch,
                // which throws ForbiddenException with the 403 prefix.
                result = new PermissionDeniedException("pauseQueuePrivsMissing",
                    null);

            }
        };
        try
        {

            Response response = wqSvc.pauseQueue(
                mockHttpServletRequest,
                mockUriInfo,
                "foo",
                paused);
            fail("Exception expected");
        }
        catch (ForbiddenException ex)
        {
            assertEquals(403, ex.getResponse().getStatus());
            // The message also carries the directory exception's text after the prefix, so only
            // its start is compared.
            assertTrue(ex.getLocalizedMessage().startsWith("403 Forbidden"));
        }
        // 5c. any other workflow exception should be thrown as a
        // generic ISE 500

        System.out.println("\t--- 7. Directy Exception");
        new Expectations()
        {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;
                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                mockDirectory.executeWait(withInstanceOf(DirName.class),
                    "setPause", new Object[] {true}, 10000);
                // WorkflowException is none of the types pauseQueue maps to their own statuses, so
                // it lands in either the DirectoryException branch or the catch-all; both yield
                // the fixed 500 message asserted below.
                result = new WorkflowException("invalidAcl");

            }
        };
        try
        {

            Response response = wqSvc.pauseQueue(
                mockHttpServletRequest,
                mockUriInfo,
                "foo",
                paused);
            fail("Exception expected");
        }
        catch (WebApplicationException ex)
        {
            assertEquals(500, ex.getResponse().getStatus());
            assertEquals(
                "500 InternalServerError: Unable to set workflow queue state",
                ex.getLocalizedMessage());

        }

        // 6. Successfully set paused
        System.out.println("\t--- 8. Successful set paused");
        paused = new Attributes();
        paused.setAttribute("paused", true);
        // The attributes the directory returns for the updated queue; the response body is built
        // from this set, not from the request payload.
        Attributes attrsRet = new Attributes();
        attrsRet.setAttribute("name", "foobar");
        attrsRet.setAttribute("paused", true);
        attrsRet.setAttribute("readonly", false);
        new Expectations()
        {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;
                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                mockDirectory.executeWait(withInstanceOf(DirName.class),
                    "setPause", new Object[] {true}, 10000);
                result = attrsRet;

                mockUriInfo.getAbsolutePathBuilder();
                result = mockUriBuilder;

                // Gives the mocked builder a concrete URI so the self link can be formed; build is
                // matched with an empty argument array.
                mockUriBuilder.build(new Object[0]);
                result = new URI(
                    "http://localhost/workflowQueues/foobar");

            }
        };

        Response response = wqSvc.pauseQueue(
            mockHttpServletRequest,
            mockUriInfo,
            "foobar",
            paused);
        assertNotNull(response);
        // Success is judged by status and the presence of a string entity; the JSON content itself
        // is not compared.
        assertEquals(200, response.getStatus());
        assertNotNull((String)response.getEntity());

    }
}
