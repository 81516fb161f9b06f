/*
 * Unit tests for WorkflowLogSvcImpl that drive getWorkflowLogs and getLogEntries through JMockit
 * mocks of the servlet request, HTTP session, login service, directory and URI builder. Each
 * scenario first records an Expectations block that scripts what the session, the directory lookup
 * and the directory's executeWait call return or throw, then invokes the service. It then checks
 * either the JAX-RS exception message or a 200 status. The @Mocked fields are shared across
 * scenarios and re-scripted before each call. Taken together, the cases expose the service's order
 * of checks: path-parameter validation, then session, then directory lookup, then the executeWait
 * outcome.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryEnumeration;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.NotImplementedException;
import com.dallara.situate.Principal;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.server.ConfigManager;
import com.dallara.wf.WorkflowLogRecord;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.ServiceUnavailableException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import mockit.Expectations;
import mockit.Mocked;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Holds no state of its own; each test builds fresh service instances from the same two mocked
 * collaborators.
 */
public class WorkflowLogSvcImplTest {
    @Mocked
    private SituateLoginService mockSituateDirectoryManager;
    @Mocked
    private HttpHeaders mockHttpHeaders;
    @Mocked
    private HttpServletRequest mockHttpServletRequest;
    @Mocked
    private UriInfo mockUriInfo;
    @Mocked
    private HttpSession mockHttpSession;
    @Mocked
    private Directory mockDirectory;
    @Mocked
    private DirectoryEnumeration mockDirectoryEnumeration;
    @Mocked
    private Principal mockPrincipal;
    @Mocked
    private UriBuilder mockUriBuilder;
    @Mocked
    private ConfigManager mockConfigManager;

    /**
     * Empty; the JUnit lifecycle hooks below also do nothing, since all setup happens inside each
     * test through Expectations.
     */
    public WorkflowLogSvcImplTest() {
    }

    @BeforeClass
    public static void setUpClass() {
    }

    @AfterClass
    public static void tearDownClass() {
    }

    @Test
    public void testGetWorkflowLogs() throws Exception {
        System.out.println("--- getWorkflowLogs ---"); //NOI18N
        System.out.println("\t--- 1. Is session authenticated");
        // Passing a null UriInfo works here because the missing session is rejected before the URI
        // is ever used.
        UriInfo uriInfo = null;
        WorkflowLogSvcImpl instance = new WorkflowLogSvcImpl(mockSituateDirectoryManager, mockConfigManager);
        new Expectations() {{
                // A null session is how an unauthenticated caller looks to the service, so it must
                // answer with NotAuthorizedException rather than a null-pointer failure.
                mockHttpServletRequest.getSession();
                result = null;
            }};

        try {
            Response r = instance.getWorkflowLogs(mockHttpServletRequest, uriInfo, null, null);
            Assert.fail("Exception expected");
        } catch (NotAuthorizedException nae) {
            // The assertion checks only the default JAX-RS text for a 401, which shows the service
            // throws the exception without a custom message.
            Assert.assertEquals("HTTP 401 Unauthorized", nae.getMessage());
        }

        System.out.println("\t--- 2. Valid QueryParam queryType");
        MultivaluedMap queryParams = new MultivaluedHashMap();
        queryParams.add("queryType", 1);
        new Expectations() {{
                mockHttpServletRequest.getSession();
                result = mockHttpSession;
                mockHttpSession.getId();
                result = "foobarid";
                mockHttpSession.getId();
                result = "foobarid";
                // The directory is looked up by the session id, so the value scripted for getId
                // must match the argument recorded here for the lookup to return mockDirectory.
                mockSituateDirectoryManager.getDirectory("foobarid");
                result = mockDirectory;
                // Expects a DirName of any value, the command name "getEntries2", a null argument
                // and the literal 10000; a null result stands for an empty listing that must still
                // succeed.
                mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), "getEntries2", null, 10000);
                result = null;

                // The absolute path builder and a fixed URI are scripted because the service
                // builds its response from the request path even when there are no entries.
                mockUriInfo.getAbsolutePathBuilder();
                result = mockUriBuilder;
                mockUriBuilder.build(new Object[]{});
                result = new URI("http://www.vendor.example/situate/workflowLogs");
            }};
        // The query is passed as the raw string "queryType=1" in the third argument with no
        // Attributes; the next block repeats the script for the opposite case of a null query and
        // an empty Attributes.
        instance.getWorkflowLogs(mockHttpServletRequest, mockUriInfo, "queryType=1", null);

        new Expectations() {{
                mockHttpServletRequest.getSession();
                result = mockHttpSession;
                mockHttpSession.getId();
                result = "foobarid";
                mockHttpSession.getId();
                result = "foobarid";
                mockSituateDirectoryManager.getDirectory("foobarid");
                result = mockDirectory;
                mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), "getEntries2", null, 10000);
                result = null;

                mockUriInfo.getAbsolutePathBuilder();
                result = mockUriBuilder;
                mockUriBuilder.build(new Object[]{});
                result = new URI("http://www.vendor.example/situate/workflowLogs");
            }};
        // attributes will come in as non-null, empty value
        instance.getWorkflowLogs(mockHttpServletRequest, mockUriInfo, null, new Attributes());

        System.out.println("\t--- 3. Not Found.");

        new Expectations() {{
                mockHttpServletRequest.getSession();
                result = mockHttpSession;
                mockHttpSession.getId();
                result = "foobarid";
                mockHttpSession.getId();
                result = "foobarid";
                mockSituateDirectoryManager.getDirectory("foobarid");
                result = mockDirectory;
                mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), "getEntries2", null, 10000);
                // Assigning an exception to result makes executeWait throw it; the service is
                // expected to turn the directory's own NotFoundException into the JAX-RS one.
                result = new NotFoundException();
            }};

        try {
            instance.getWorkflowLogs(mockHttpServletRequest, mockUriInfo, "queryType=1", new Attributes());
            Assert.fail("Exception expected");
        } catch (javax.ws.rs.NotFoundException nfe) {
            // The catch names javax.ws.rs.NotFoundException in full because the imported
            // NotFoundException is the directory type.
            Assert.assertEquals("HTTP 404 Not Found", nfe.getMessage());
        }
    }

    @Test
    public void testGetLogEntries() throws Exception {
        System.out.println("--- getLogEntries ---"); //NOI18N
        System.out.println("\t--- 1. Workflow id path parameter is null or empty");
        // With a null request, these cases only pass if the workflow id and instance id checks run
        // before any session access.
        HttpServletRequest httpServletRequest = null;
        UriInfo uriInfo = null;
        String wfid = null;
        String instId = "";
        // session should be set to null for test
        WorkflowLogSvcImpl instance = new WorkflowLogSvcImpl(mockSituateDirectoryManager, mockConfigManager);
        new Expectations() {{
                mockHttpServletRequest.getSession();
                result = null;
            }};

        try {
            // workflow id path parameter is null or empty
            Response r = instance.getLogEntries(httpServletRequest, uriInfo, wfid, instId, 0);
            Assert.fail("Exception expected");
        } catch (BadRequestException bre) {
            Assert.assertEquals("Unable to get log entries, missing or invalid workflow id", bre.getMessage());
        }
        wfid = "";
        try {
            // workflow id path parameter is null or empty
            Response r = instance.getLogEntries(httpServletRequest, uriInfo, wfid, instId, 0);
            Assert.fail("Exception expected");
        } catch (BadRequestException bre) {
            Assert.assertEquals("Unable to get log entries, missing or invalid workflow id", bre.getMessage());
        }
        // A single space is rejected with the same message as null and empty, so the id is checked
        // for blank content, not just for length.
        wfid = " ";
        try {
            // workflow id path parameter is null or empty
            Response r = instance.getLogEntries(httpServletRequest, uriInfo, wfid, instId, 0);
            Assert.fail("Exception expected");
        } catch (BadRequestException bre) {
            Assert.assertEquals("Unable to get log entries, missing or invalid workflow id", bre.getMessage());
        }
        // With a valid workflow id, the failure moves on to the instance id, showing that the two
        // checks run in that order.
        wfid = "foo";
        try {
            // instance id path parameter is null or empty
            Response r = instance.getLogEntries(httpServletRequest, uriInfo, wfid, instId, 0);
            Assert.fail("Exception expected");
        } catch (BadRequestException bre) {
            Assert.assertEquals("Unable to get log entries, missing or invalid instance id", bre.getMessage());
        }
        instId = "";
        try {
            // instance id path parameter is null or empty
            Response r = instance.getLogEntries(httpServletRequest, uriInfo, wfid, instId, 0);
            Assert.fail("Exception expected");
        } catch (BadRequestException bre) {
            Assert.assertEquals("Unable to get log entries, missing or invalid instance id", bre.getMessage());
        }
        instId = " ";
        try {
            // instance id path parameter is null or empty
            Response r = instance.getLogEntries(httpServletRequest, uriInfo, wfid, instId, 0);
            Assert.fail("Exception expected");
        } catch (BadRequestException bre) {
            Assert.assertEquals("Unable to get log entries, missing or invalid instance id", bre.getMessage());
        }
        instId = "bar";
        try {
            // record start is < 0
            Response r = instance.getLogEntries(httpServletRequest, uriInfo, wfid, instId, -1);
            Assert.fail("Exception expected");
        } catch (BadRequestException bre) {
            Assert.assertEquals("HTTP 400 Bad Request", bre.getMessage());
        }

        System.out.println("\t--- 2. Session is null, not authorized");
        WorkflowLogSvcImpl instance_sessionIdNull = new WorkflowLogSvcImpl(mockSituateDirectoryManager, mockConfigManager);
        new Expectations() {{
                mockHttpServletRequest.getSession();
                result = null;
            }};
        try {
            // From here on, real mocks are passed so validation passes with "foo" and "bar" and
            // the session check is reached.
            Response r = instance_sessionIdNull.getLogEntries(mockHttpServletRequest, mockUriInfo, wfid, instId, 0);
            Assert.fail("Exception expected");
        } catch (NotAuthorizedException nae) {
            Assert.assertEquals("HTTP 401 Unauthorized", nae.getMessage());
        }

        System.out.println("\t--- 3. Situate Directory is null");
        new Expectations() {{
                mockHttpServletRequest.getSession();
                result = mockHttpSession;
                mockHttpSession.getId();
                result = "fooId";
                // times = 2 requires exactly two getId calls for a single request, which pins down
                // how often the service reads the session id.
                times = 2;
                mockSituateDirectoryManager.getDirectory(anyString);
                // A null directory for a valid session is reported as 503 Service Unavailable, not
                // 401, so a session alone does not guarantee a directory.
                result = null;
            }};

        try {
            Response r = instance_sessionIdNull.getLogEntries(mockHttpServletRequest, mockUriInfo, wfid, instId, 0);
            Assert.fail("Exception expected");
        } catch (ServiceUnavailableException nae) {
            Assert.assertEquals("HTTP 503 Service Unavailable", nae.getMessage());
        }

        System.out.println("\t--- 4. Situate Directory not found 404");

        WorkflowLogSvcImpl instance_notfound = new WorkflowLogSvcImpl(mockSituateDirectoryManager, mockConfigManager);
        new Expectations() {{
                mockHttpServletRequest.getSession();
                result = mockHttpSession;
                mockHttpSession.getId();
                result = "session1234";
                mockHttpSession.getId();
                result = "session1234";
                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;
                // For log entries the expected command is "getLogEntries", with the same DirName,
                // null and 10000 pattern as the listing call.
                mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), "getLogEntries", null, 10000);
                result = new NotFoundException();
            }};

        try {
            instance_notfound.getLogEntries(mockHttpServletRequest, mockUriInfo, "foo", "bar", 0);
            Assert.fail("Exception expected");
        } catch (javax.ws.rs.NotFoundException nfe) {
            Assert.assertEquals("HTTP 404 Not Found", nfe.getMessage());
        }

        System.out.println("\t--- 5. Situate Directory not found 404");

        WorkflowLogSvcImpl instance_notimplemented = new WorkflowLogSvcImpl(mockSituateDirectoryManager, mockConfigManager);
        new Expectations() {{
                mockHttpServletRequest.getSession();
                result = mockHttpSession;
                mockHttpSession.getId();
                result = "session1234";
                mockHttpSession.getId();
                result = "session1234";
                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;
                mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), "getLogEntries", null, 10000);
                // The directory's NotImplementedException maps to 400 Bad Request, so an
                // unsupported operation is reported as a client error.
                result = new NotImplementedException();
            }};

        try {
            instance_notimplemented.getLogEntries(mockHttpServletRequest, mockUriInfo, "foo", "bar", 0);
            Assert.fail("Exception expected");
        } catch (BadRequestException bre) {
            Assert.assertEquals("HTTP 400 Bad Request", bre.getMessage());
        }

        System.out.println("\t--- 6. Return entries 200");
        WorkflowLogSvcImpl instance_return_entries = new WorkflowLogSvcImpl(mockSituateDirectoryManager, mockConfigManager);
        // A single record built with 0 and null is enough to drive the success path; its contents
        // are not inspected.
        WorkflowLogRecord wfr = new WorkflowLogRecord(0, null);
        WorkflowLogRecord[] wfrs = new WorkflowLogRecord[]{wfr};
        new Expectations() {{
                mockHttpServletRequest.getSession();
                result = mockHttpSession;
                mockHttpSession.getId();
                result = "session1234";
                mockHttpSession.getId();
                result = "session1234";
                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;
                mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), "getLogEntries", null, 10000);
                result = wfrs;

                mockUriInfo.getAbsolutePathBuilder();
                result = mockUriBuilder;
                mockUriBuilder.build(new Object[]{});
                result = new URI("http://www.vendor.example/situate/workflowLogs/1234/bar");

            }};

        Response response = instance_return_entries.getLogEntries(mockHttpServletRequest, mockUriInfo, "1234", "bar", 0);
        Assert.assertNotNull(response);
        // Only the status is asserted, as 200L, which compares equal to the int status widened to
        // long.
        Assert.assertEquals(200L, response.getStatus());

    }

    @Test
    public void testGetLogEntries_Empty() throws Exception {
        System.out.println("--- getLogEntries_Empty ---"); //NOI18N
        System.out.println("\t--- 1. Get log entries when empty record is returned");
        WorkflowLogSvcImpl instance_notimplemented = null;
        HttpServletRequest httpServletRequest = null;
        String wfid = "";
        String instId = "";
        WorkflowLogSvcImpl instance = new WorkflowLogSvcImpl(mockSituateDirectoryManager, mockConfigManager);

        // An empty record array, unlike the null result in the listing test, checks that zero
        // entries still produce a normal response.
        WorkflowLogRecord[] wfrs = new WorkflowLogRecord[]{};
        new Expectations() {{
                mockHttpServletRequest.getSession();
                result = mockHttpSession;
                mockHttpSession.getId();
                result = "session1234";
                mockHttpSession.getId();
                result = "session1234";
                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;
                mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), "getLogEntries", null, 10000);
                result = wfrs;

                mockUriInfo.getAbsolutePathBuilder();
                result = mockUriBuilder;
                mockUriBuilder.build(new Object[]{});
                result = new URI("http://www.vendor.example/situate/workflowLogs/1234/bar");

            }};

        // The ids "1234" and "bar" match the scripted URI path, although the mocked builder
        // returns that URI whatever ids are passed.
        Response response = instance.getLogEntries(mockHttpServletRequest, mockUriInfo, "1234", "bar", 0);
        Assert.assertNotNull(response);
        Assert.assertEquals(200L, response.getStatus());
        // The cast shows the service puts an already serialized String in the entity rather than
        // an object for a message body writer to convert.
        String json = (String) response.getEntity();
        Assert.assertNotNull(json);
        // The JSON is only printed, so the exact shape of an empty result is not asserted.
        System.out.println("JSON: " + json);
    }
}
