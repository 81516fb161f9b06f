/*
 * Exercises the workflow REST service implementation with JMockit mocks standing in for the
 * servlet request, the session, the URI builders, the login service and the directory, with one
 * test method per service operation. Each test runs numbered cases in a fixed order: argument
 * checks, then a null session, then a null directory, then each exception the directory can raise,
 * and finally a success. Most cases record a fresh Expectations block that sets the results of the
 * mocked calls the service makes. Each case then asserts the JAX-RS exception type and message, or
 * the response status and entity, that the service derives from those results. Private helpers at
 * the end build an attribute set, a workflow with a fixed id, and the expected JSON and XML
 * bodies.
 */
package com.dallara.web.api.rest.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.dallara.situate.Acl;
import com.dallara.situate.Any;
import com.dallara.situate.Attribute;
import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.DirNameEntry;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryEnumeration;
import com.dallara.situate.LicenseViolationException;
import com.dallara.situate.ObjectDisabledException;
import com.dallara.situate.PermissionDeniedException;
import com.dallara.situate.Principal;
import com.dallara.situate.SituateFactory;
import com.dallara.situate.common.testjig.PrincipalJig;
import com.dallara.situate.wf.WorkflowException;
import com.dallara.web.api.model.AttributeResource;
import com.dallara.web.api.model.WorkflowEntryWrapper;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.auth.SituateLoginServiceImpl;
import com.dallara.web.model.Link;
import com.dallara.wf.ApprovalRequirement;
import com.dallara.wf.Workflow;
import com.dallara.wf.WorkflowImpl;
import com.dallara.wf.io.WorkflowIoHelper;
import com.dallara.wf.io.WorkflowIoHelperImpl;
import com.dallara.wf.validate.ValidationError;
import com.dallara.wf.validate.ValidationSession;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import mockit.Expectations;
import mockit.Mock;
import mockit.MockUp;
import mockit.Mocked;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Each test builds its own WorkflowSvcImpl from the mocked login service plus either the mocked or
 * the real workflow I/O helper. JUnit creates a new test instance for every test method, so the
 * mocked fields and the service under test start fresh each time and no result carries over
 * between tests.
 */
public class WorkflowSvcImplTest {

    public WorkflowSvcImplTest() {

    }

    /**
     * The four lifecycle hooks do nothing. All setup happens inside each test through its
     * Expectations blocks, because every case needs different results from the same mocks.
     */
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
     * Given to the service as its login service. Its getDirectory(anyString) result decides the
     * next step: null makes the service throw a 500 with a "cannot connect" message, and
     * mockDirectory lets the call reach executeWait or search.
     */
    @Mocked private SituateLoginService mockSituateDirectoryManager;
    /**
     * Supplies getAcceptableMediaTypes for reads and getMediaType for create and update. In these
     * cases the values are null or the XML type.
     */
    @Mocked private HttpHeaders mockHttpHeaders;
    /**
     * getSession() is the gate the service checks after its argument checks. A null session makes
     * every operation throw NotAuthorizedException.
     */
    @Mocked private HttpServletRequest mockHttpServletRequest;
    /**
     * Provides the absolute-path and base URI builders the service uses for self, collection and
     * instance links. It also provides the query-parameter map read by the listing call.
     */
    @Mocked private UriInfo mockUriInfo;
    /**
     * Returned from getSession() in every case that gets past the session gate. Its getId() is
     * always recorded with the value "foo" and an exact call count.
     */
    @Mocked private HttpSession mockHttpSession;
    @Mocked private Directory mockDirectory;
    /**
     * Result of Directory.search in the listing tests. Its next() result controls how many entries
     * the service reads.
     */
    @Mocked private DirectoryEnumeration mockDirectoryEnumeration;
    /**
     * Login principal returned by the directory in the listing cases. getSituateDomain gives the
     * service the domain string "testing".
     */
    @Mocked private Principal mockPrincipal;
    /**
     * A single builder mock stands behind both getAbsolutePathBuilder and getBaseUriBuilder. The
     * path, queryParam and build calls recorded on it describe the exact links the service is
     * expected to build.
     */
    @Mocked private UriBuilder mockUriBuilder;
    @Mocked private SituateFactory mockSituateFactory;
    /**
     * Mocked I/O helper, used by services whose cases end before any body is read. Tests that need
     * an XML body turned into workflows build their service with a real WorkflowIoHelperImpl
     * instead.
     */
    @Mocked private WorkflowIoHelper mockWorkflowIoHelper;

    private Workflow testWorkflow1;

    /**
     * Used only as the workflow id string in testExecWorkflow_variables. Because the directory is
     * mocked, any non-empty id reaches executeWait.
     */
    private static final String TEST_WF_1 = "testdata/test-basic-1.xml";
    private static final String TEST_MIN_WF_1 = "testdata/test-min-workflow.xml";
    /**
     * ACL text given to Acl in the listing body test and to createWorkflowEntry. The same
     * characters appear in the acl field of getJsonMessageBodyTest, so the two must be changed
     * together.
     */
    private static final String TEST_ACL = "s`Administrator@dirhost.example/u`Administrators@dirhost.example/g`SUID``A,owner@BUILTIN/u,Read,Write,Execute`A,groupowner@BUILTIN/g,Read,Write,Execute`A,everyone@BUILTIN/g,Read";

    /**
     * Test of constructor, of class WorkflowSvcImpl.
     */
    @Test
    public void testConstructor() throws Exception {
        // Every test prints a header and numbered case labels, so the console output shows which
        // case was running when an assertion failed.
        System.out.println("--- constructor ---");

        try {
            // Both arguments are null, and the message names dirManager. This shows the login
            // service is checked before the I/O helper.
            new WorkflowSvcImpl(null, null);

            fail("Exception expected");
        }
        catch (WebApplicationException ex) {
            assertEquals("Unable get workflow resource, dirManager object is null", ex.getMessage());
        }

        try {
            // A real login service with a null helper isolates the second check and its wfIoHelper
            // message.
            new WorkflowSvcImpl(new SituateLoginServiceImpl(null), null);

            fail("Exception expected");
        }
        catch (WebApplicationException ex) {
            assertEquals("Unable get workflow resource, wfIoHelper object is null", ex.getMessage());
        }

        // With both arguments present, construction must complete without throwing. That is the
        // only assertion for the success path.
        new WorkflowSvcImpl(new SituateLoginServiceImpl(null), new WorkflowIoHelperImpl());
    }


    /**
     * Test of getWorkflow, of class WorkflowSvcImpl.
     */
    @Test
    public void testGetWorkflow() throws Exception {
        // Cases 1 to 5 expect exceptions. Cases 6 and 7 expect a Response for the approved and the
        // submitted state.
        System.out.println("--- getWorkflow ---");

        System.out.println("\t--- 1. Workflow id Query parameter is null or empty");

        WorkflowSvc svc = new WorkflowSvcImpl(mockSituateDirectoryManager, mockWorkflowIoHelper);

        // The recorded session is null, so a service that checked the session first would throw a
        // 401. The expected BadRequestException shows that the id is validated before the session
        // is used.
        new Expectations() {{
            mockHttpServletRequest.getSession();  result = null;
        }};

        try {
            svc.getWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, null, null);

            fail("Exception expected");
        }
        catch (BadRequestException ex) {
            assertEquals("Missing or invalid workflow id", ex.getMessage());
        }

        try {
            // An empty id is rejected with the same message as a null id, so both values fall into
            // one check.
            svc.getWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "", null);

            fail("Exception expected");
        }
        catch (BadRequestException ex) {
            assertEquals("Missing or invalid workflow id", ex.getMessage());
        }

        System.out.println("\t--- 2. Session is null");

        WorkflowSvc svc1 = new WorkflowSvcImpl(mockSituateDirectoryManager, mockWorkflowIoHelper);

        // A valid id with a null session now reaches the session gate. "HTTP 401 Unauthorized" is
        // the default message JAX-RS gives a NotAuthorizedException.
        new Expectations() {{
            mockHttpServletRequest.getSession();  result = null;
        }};

        try {
            svc1.getWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "12343-112-34", null);

            fail("Exception expected");
        }
        catch (NotAuthorizedException ex) {
            assertEquals("HTTP 401 Unauthorized", ex.getMessage());
        }

        System.out.println("\t--- 3. Situate Directory is null");

        // minTimes and maxTimes bind to the getId() call recorded just before them, so the service
        // must read the session id exactly twice per call. Changing how often it reads the id
        // breaks every block that repeats this pattern.
        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            // The login service returns no directory, which maps to a 500 with the "cannot connect
            // to directory service" wording.
            mockSituateDirectoryManager.getDirectory(anyString);
            result = null;
        }};

        try {
            svc1.getWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "12343-112-34", null);

            fail("Exception expected");
        }
        catch (InternalServerErrorException ex) {
            assertEquals("Unable to get workflow resource, cannot connect to directory service", ex.getMessage());
        }

        System.out.println("\t--- 4. Exception thrown by Directory call");

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            // With a null state argument the service is expected to call executeWait with "load"
            // and the single argument false. withInstanceOf accepts any DirName, so the workflow
            // id inside the name is not matched.
            mockDirectory.executeWait(
                    (DirName)withInstanceOf(DirName.class),
                    "load",
                    new Object[] {false}, 10000);
            // A plain Exception from the directory becomes a 500 whose message is a fixed prefix
            // plus the exception text. For example, "Unable to get workflow resource. " followed
            // by "Some exception message".
            result = new Exception("Some exception message");
        }};

        try {
            svc1.getWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "12343-112-34", null);

            fail("Exception expected");
        }
        catch (InternalServerErrorException ex) {
            assertEquals("Unable to get workflow resource. Some exception message", ex.getMessage());
        }

        System.out.println("\t--- 5. Workflow resource not found");

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class), "load",
                    new Object[]{false}, 10000);
            // A null load result with no exception means the workflow does not exist. The service
            // answers with a 404 whose message adds "The specified object does not exist."
            result = null;
            mockHttpHeaders.getAcceptableMediaTypes();
            result = null;
        }};

        try {
            svc1.getWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "12343-112-34", null);

            fail("Exception expected");
        }
        catch (NotFoundException ex) {
            assertEquals("Unable to get workflow resource. The specified object does not exist.", ex.getMessage());
        }

        System.out.println("\t--- 6. Workflow resource returned from approved queue");

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class),"load",
                    new Object[]{false}, 10000);
            // The load returns the workflow from createTestWorkflow. Success is judged only by a
            // non-null Response.
            result = createTestWorkflow();
            mockHttpHeaders.getAcceptableMediaTypes();
            result = null;
            mockUriInfo.getAbsolutePathBuilder();
            result = mockUriBuilder;
            // For the approved read, the self link is built from the absolute path alone, and no
            // query parameter is recorded.
            mockUriBuilder.build(new Object[] {});
        }};

        assertNotNull(svc1.getWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "12343-112-34", null));

        System.out.println("\t--- 7. Workflow resource returned from submitted queue");
        // The state value is shared by the call below and the expected queryParam, so both must
        // use the same string.
        final String state = "submitted";
        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            // The state "submitted" switches the load argument from false to true. Mapping this
            // state any other way would miss the expectation.
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class),"load",
                    new Object[]{true}, 10000); // load submitted
            result = createTestWorkflow();
            mockHttpHeaders.getAcceptableMediaTypes();
            result = null;
            mockUriInfo.getAbsolutePathBuilder();
            result = mockUriBuilder;
            // The self link carries the same state as a query parameter, so it points back at the
            // submitted copy rather than the approved one.
            mockUriBuilder.queryParam("state", new Object[] { state });
            mockUriBuilder.build(new Object[] {});
        }};

        assertNotNull(svc1.getWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "12343-112-34", state));
    }

    /**
     * Test of getWorkflow, of class WorkflowSvcImpl.
     * Test message body content
     */
    @Test
    public void testGetWorkflow_message_body() throws Exception {
        System.out.println("--- getWorkflow_message_body ---");

        WorkflowSvc svc = new WorkflowSvcImpl(mockSituateDirectoryManager, mockWorkflowIoHelper);

        System.out.println("\t--- 1. Workflow resource returned from approved queue in XML form");

        // An XML accept type makes the service render the workflow as text. The cast to String
        // below fails with ClassCastException if the entity has any other type.
        MediaType type = new MediaType("application", "xml");
        List types = new ArrayList();
        types.add( type );
        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class), "load",
                    new Object[] {false}, 10000);
            result = createTestWorkflow();
            mockHttpHeaders.getAcceptableMediaTypes();
            result = types;
        }};

        // The id and a null state send this read down the same path as case 6 of testGetWorkflow,
        // with getAcceptableMediaTypes now returning the XML list.
        Response workflow = svc.getWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "12343-112-34", null);

        assertNotNull(workflow);

        String entity = (String)workflow.getEntity();

        // The rendered body is printed so the XML can be inspected, but only its presence is
        // asserted.
        System.out.println(entity);

        assertNotNull(entity);
    }

    /**
     * Test of getWorkflows, of class WorkflowSvcImpl.
     */
    @Test
    public void testGetWorkflows() throws Exception {
        System.out.println("--- getWorkflows ---");

        System.out.println("\t--- 1. Session is null");

        WorkflowSvc svc = new WorkflowSvcImpl(mockSituateDirectoryManager, mockWorkflowIoHelper);

        new Expectations() {{
            mockHttpServletRequest.getSession();  result = null;
        }};

        try {
            // All query arguments are null, so only the session gate is exercised.
            svc.getWorkflows(mockHttpServletRequest, mockUriInfo, null, null, null, false, null, null);

            fail("Exception expected");
        }
        catch (NotAuthorizedException ex) {
            assertEquals("HTTP 401 Unauthorized", ex.getMessage());
        }

        System.out.println("\t--- 2. Situate Directory is null");

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = null;
        }};

        try {
            svc.getWorkflows(mockHttpServletRequest, mockUriInfo, null, null, null, false, null, null);

            fail("Exception expected");
        }
        catch (InternalServerErrorException ex) {
            // The listing has its own "cannot connect" wording, distinct from the single-workflow
            // read.
            assertEquals("Unable to get list of workflows, cannot connect to directory service", ex.getMessage());
        }

        System.out.println("\t--- 3. Situate Directory search has no entries");

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            // getQueryParameters returns an empty map. The counts that follow it bind to this
            // call, so the service must read the query parameters exactly twice.
            mockUriInfo.getQueryParameters();
            result = new MultivaluedHashMap();
                minTimes = 2; maxTimes = 2;
            // The two-argument search asks for all attributes. The enumeration returns
            // false from next() at once, so the list is empty.
            mockDirectory.search((DirName)withInstanceOf(DirName.class), false);
            result = mockDirectoryEnumeration;
            // The listing path asks the directory for its login principal and that principal's
            // domain, here "testing".
            mockDirectory.getLoginPrincipal();
            result = mockPrincipal;
            mockPrincipal.getSituateDomain();
            result = "testing";
            mockDirectoryEnumeration.next();
            result = false;
            mockUriInfo.getAbsolutePathBuilder();
            result = mockUriBuilder;
        }};

        System.out.println("GOT HERE 100");

        // Arguments "submitted", "Builtin" and an empty string fill three of the query slots. With
        // no entries the service still returns a response.
        Response workflows = svc.getWorkflows(mockHttpServletRequest, mockUriInfo, "submitted", "Builtin", "", false, null, null);

        System.out.println("GOT HERE 101");

        assertNotNull(workflows);

        System.out.println("GOT HERE 102");

        // The entity is cast to String, so the listing response is expected to hold text, not an
        // object for a message body writer to convert.
        String entity = (String)workflows.getEntity();

        System.out.println("GOT HERE 103");

        assertNotNull(entity);

        System.out.println("GOT HERE 104");

        System.out.println(entity);

        System.out.println("GOT HERE 105");
    }

    /**
     * Test of getWorkflows, of class WorkflowSvcImpl.
     * Test message body content
     */
    @Ignore
    public void testGetWorkflows_message_body() throws Exception {
        System.out.println("--- getWorkflows_message_body ---");

        WorkflowSvc svc = new WorkflowSvcImpl(mockSituateDirectoryManager, mockWorkflowIoHelper);

        // Setup ACL

        Acl testAcl = new Acl(TEST_ACL);

        // This MockUp replaces two DirNameEntry methods for the rest of the test. Every path
        // parses to an empty entry, and every attribute lookup returns "test_id_1234", which is
        // why the expected link rel reads "foo_workflow (test_id_1234)".
        new MockUp<DirNameEntry>() {
            @Mock
            public DirNameEntry createFromString(String path) {
                return new DirNameEntry();
            }

            @Mock
            public Any getAttribute(String attributeId) {
                return new Attribute("test_id_1234");
            }
        };


        System.out.println("\t--- 1. Return message body entry");

        // The fifteen attributes from directorySearchTest become the attrs of the one listed
        // workflow, which gives the count checked below.
        final Attributes attrsTest = directorySearchTest();

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            DirNameEntry.createFromString(anyString);
            // This search form takes an empty array of attribute names, unlike the two-argument
            // form recorded in testGetWorkflows.
            mockDirectory.search((DirName)withInstanceOf(DirName.class), false, new String[0]);
            result = mockDirectoryEnumeration;
            mockDirectory.getLoginPrincipal();
            result = mockPrincipal;
            mockPrincipal.getSituateDomain();
            result = "testing";
            // next() is recorded twice, around one round of getAttributes, getAcl and link
            // building. This matches the single workflow the assertions expect.
            mockDirectoryEnumeration.next();
            result = null;
            mockDirectoryEnumeration.getAttributes();
            result = attrsTest;
            mockDirectoryEnumeration.getAcl();
            result = testAcl;
            mockUriInfo.getAbsolutePathBuilder();
            result = mockUriBuilder;
            mockDirectoryEnumeration.next();
            result = null;
            mockUriInfo.getAbsolutePathBuilder();
            result = mockUriBuilder;
        }};

        // Null query arguments here list without any state filter.
        Response workflows = svc.getWorkflows(mockHttpServletRequest, mockUriInfo, null, null, null, false, null, null);

        assertNotNull(workflows);

        // Here the entity is a WorkflowEntryWrapper object, not a String, so it can be serialized
        // with Jackson below.
        WorkflowEntryWrapper entity = (WorkflowEntryWrapper)workflows.getEntity();

        assertNotNull(entity);

        List workflows1 = entity.getWorkflows();

        // One entry is expected, matching the single round of attribute and ACL reads recorded on
        // the enumeration.
        assertEquals(1, workflows1.size());

        Map attrs = ((AttributeResource)workflows1.get(0)).getAttrs();

        assertNotNull(attrs);

        // 15 is the number of attributes set in directorySearchTest. Adding or removing one there
        // changes both this count and the expected JSON.
        assertEquals(15, attrs.size());

        ObjectMapper mapper = new ObjectMapper();

        // INDENT_OUTPUT turns on Jackson's default pretty printer, which writes two-space
        // indentation and " : " between names and values, the layout used in
        // getJsonMessageBodyTest.
        mapper.configure(SerializationFeature.INDENT_OUTPUT, true);

        StringWriter writer = new StringWriter();

        mapper.writeValue(writer, entity);

        System.out.println(writer);

        // This is an exact string comparison, so key order, spacing and the null hrefs must all
        // match the serialized wrapper character for character.
        assertEquals(getJsonMessageBodyTest(), writer.toString());
    }

    /**
     * Test of deleteWorkflow, of class WorkflowSvcImpl.
     */
    @Test
    public void testDeleteWorkflow() throws Exception {
        System.out.println("--- deleteWorkflow ---");

        System.out.println("\t--- 1. Workflow id Query parameter is null or empty");

        WorkflowSvc svc = new WorkflowSvcImpl(mockSituateDirectoryManager, mockWorkflowIoHelper);

        // Delete also validates the id before the session. Null and empty ids fail with 400 even
        // though the recorded session is null.
        new Expectations() {{
            mockHttpServletRequest.getSession();  result = null;
        }};

        try {
            svc.deleteWorkflow(mockHttpServletRequest, mockUriInfo, null, null);

            fail("Exception expected");
        }
        catch (BadRequestException ex) {
            assertEquals("Unable to delete, missing or invalid workflow id", ex.getMessage());
        }

        try {
            svc.deleteWorkflow(mockHttpServletRequest, mockUriInfo, "", null);

            fail("Exception expected");
        }
        catch (BadRequestException ex) {
            assertEquals("Unable to delete, missing or invalid workflow id", ex.getMessage());
        }

        System.out.println("\t--- 2. Session is null");

        WorkflowSvc svc1 = new WorkflowSvcImpl(mockSituateDirectoryManager, mockWorkflowIoHelper);

        new Expectations() {{
            mockHttpServletRequest.getSession();  result = null;
        }};

        try {
            svc1.deleteWorkflow(mockHttpServletRequest, mockUriInfo, "12343-112-34", null);

            fail("Exception expected");
        }
        catch (NotAuthorizedException ex) {
            assertEquals("HTTP 401 Unauthorized", ex.getMessage());
        }

        System.out.println("\t--- 3. Situate Directory is null");

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = null;
        }};

        try {
            svc1.deleteWorkflow(mockHttpServletRequest, mockUriInfo, "12343-112-34", null);

            fail("Exception expected");
        }
        catch (InternalServerErrorException ex) {
            // Delete uses its own wording, "workflows resource", in every error message below.
            assertEquals("Unable to delete workflows resource, cannot connect to directory service", ex.getMessage());
        }

        System.out.println("\t--- 4. Exception thrown by Directory SPI call, assuming permission denied");

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            // Delete calls executeWait with "delete" and the single argument false when the state
            // argument is null.
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class),
                    "delete",new Object[]{false}, 10000);
            // A PermissionDeniedException from the directory becomes a ForbiddenException with the
            // delete prefix.
            result = new PermissionDeniedException("permission denied");
        }};

        try {
            svc1.deleteWorkflow(mockHttpServletRequest, mockUriInfo, "12343-112-34", null);

            fail("Exception expected");
        }
        catch (ForbiddenException ex) {
            assertEquals("Unable to delete workflows resource, permission denied", ex.getMessage());
        }

        System.out.println("\t--- 5. Workflow resource deleted");

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class), "delete",
                    new Object[]{false}, 10000);
            // Any result that is not an exception, here the id string, counts as a successful
            // delete.
            result = "12343-112-34";
        }};

        Response response = svc1.deleteWorkflow(mockHttpServletRequest, mockUriInfo, "12343-112-34", null);

        assertNotNull(response);

        // A successful delete returns 200 with no created resource, unlike create and approve,
        // which can return 201.
        assertEquals(200, response.getStatus());

        System.out.println("\t--- 5. Workflow resource does not exist");

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class), "delete",
                    new Object[]{false}, 10000);
            // The directory's own NotFoundException is written with its full name to tell it apart
            // from the imported JAX-RS NotFoundException caught below. The service translates one
            // into the other.
            result = new com.dallara.situate.NotFoundException("The object does not exist");
        }};

        try {
            svc1.deleteWorkflow(mockHttpServletRequest, mockUriInfo, "12343-112-34", null);

            fail("Exception expected");
        }
        catch (NotFoundException ex) {
            assertEquals("Unable to delete workflows resource, not found", ex.getMessage());
        }
    }

    /**
     * Test of execWorkflow, of class WorkflowSvcImpl.
     */
    @Test
    public void testExecWorkflow() throws Exception {
        System.out.println("--- execWorkflow ---");

        System.out.println("\t--- 1. Workflow id Query parameter is null or empty");

        WorkflowSvc svc = new WorkflowSvcImpl(mockSituateDirectoryManager, mockWorkflowIoHelper);

        new Expectations() {{
            mockHttpServletRequest.getSession();  result = null;
        }};

        try {
            // Execution checks the id first and the trigger second. Null and empty values of each
            // fail with 400 before the session is used.
            svc.execWorkflow(mockHttpServletRequest, mockUriInfo, null, null, null);

            fail("Exception expected");
        }
        catch (BadRequestException ex) {
            assertEquals("Unable to execute workflow, missing or invalid workflow id", ex.getMessage());
        }

        try {
            svc.execWorkflow(mockHttpServletRequest, mockUriInfo, "", null, null);

            fail("Exception expected");
        }
        catch (BadRequestException ex) {
            assertEquals("Unable to execute workflow, missing or invalid workflow id", ex.getMessage());
        }

        try {
            // A valid id with a null trigger isolates the trigger check and its message.
            svc.execWorkflow(mockHttpServletRequest, mockUriInfo, "12343-112-34", null, null);

            fail("Exception expected");
        }
        catch (BadRequestException ex) {
            assertEquals("Unable to execute workflow, missing or invalid trigger", ex.getMessage());
        }

        try {
            svc.execWorkflow(mockHttpServletRequest, mockUriInfo, "12343-112-34", "", null);

            fail("Exception expected");
        }
        catch (BadRequestException ex) {
            assertEquals("Unable to execute workflow, missing or invalid trigger", ex.getMessage());
        }

        System.out.println("\t--- 2. Session is null");

        WorkflowSvc svc1 = new WorkflowSvcImpl(mockSituateDirectoryManager, mockWorkflowIoHelper);

        new Expectations() {{
            mockHttpServletRequest.getSession();  result = null;
        }};

        try {
            // From here on, "foo_trigger" passes the trigger check, so the null session becomes
            // the failure.
            svc1.execWorkflow(mockHttpServletRequest, mockUriInfo, "12343-112-34", "foo_trigger", null);

            fail("Exception expected");
        }
        catch (NotAuthorizedException ex) {
            assertEquals("HTTP 401 Unauthorized", ex.getMessage());
        }

        System.out.println("\t--- 3. Situate Directory is null");

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = null;
        }};

        try {
            svc1.execWorkflow(mockHttpServletRequest, mockUriInfo, "12343-112-34", "foo_trigger", null);

            fail("Exception expected");
        }
        catch (InternalServerErrorException ex) {
            assertEquals("Unable to execute workflow, cannot connect to directory service", ex.getMessage());
        }

        System.out.println("\t--- 4. Exception thrown by Directory SPI call, assuming permission denied");

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            // Execution calls executeWait with "executeActionWorkflow" and the array {trigger
            // name, null}. The null matches the null last argument passed to execWorkflow.
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class), "executeActionWorkflow",
                    new Object[]{"foo_trigger", null}, 10000);
            result = new PermissionDeniedException("permission denied");
        }};

        try {
            svc1.execWorkflow(mockHttpServletRequest, mockUriInfo, "12343-112-34", "foo_trigger", null);

            fail("Exception expected");
        }
        catch (ForbiddenException ex) {
            assertEquals("Unable to execute workflow, permission denied", ex.getMessage());
        }

        System.out.println("\t--- 5. Workflow or trigger not found");

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class), "executeActionWorkflow",
                    new Object[]{"foo_trigger", null}, 10000);
            // A directory NotFoundException with no message still yields the fixed "workflow or
            // trigger not found" text, so a missing workflow and a missing trigger look the same
            // to the client.
            result = new com.dallara.situate.NotFoundException();
        }};

        try {
            svc1.execWorkflow(mockHttpServletRequest, mockUriInfo, "12343-112-34", "foo_trigger", null);

            fail("Exception expected");
        }
        catch (NotFoundException ex) {
            assertEquals("Unable to execute workflow, workflow or trigger not found", ex.getMessage());
        }

        System.out.println("\t--- 7. Workflow resource is disabled");

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class), "executeActionWorkflow",
                    new Object[]{"foo_trigger", null}, 10000);
            // An ObjectDisabledException carrying the trigger name must become a 403. Reaching the
            // catch is the check, and the message is not compared.
            result = new ObjectDisabledException("triggerDisabled", new Attribute[] { new Attribute("foo_trigger") });
        }};

        try {
            svc1.execWorkflow(mockHttpServletRequest, mockUriInfo, "ec3400d6-2fba-11e5-a04b-14109fe12111",
                    "foo_trigger", null);

            fail("Exception expected");
        }
        catch (ForbiddenException ex) {
            assertEquals(true, true);
        }

        // 7.2 Workflow trigger disabled exception

        System.out.println("\t--- 7.2 Workflow resource trigger is disabled");

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class), "executeActionWorkflow",
                    new Object[]{"foo_trigger", null}, 10000);
            // A WorkflowException with the same "triggerDisabled" key and trigger argument must
            // also become a 403, like the ObjectDisabledException case.
            result = new WorkflowException("triggerDisabled", new Attribute[] { new Attribute("foo_trigger") });
        }};

        try {
            svc1.execWorkflow(mockHttpServletRequest, mockUriInfo, "ec3400d6-2fba-11e5-a04b-14109fe12111",
                    "foo_trigger", null);

            fail("Exception expected");
        }
        catch (ForbiddenException ex) {
            assertEquals(true, true);
        }

        System.out.println("\t--- 8. Workflow executes and workflow instance resource created");

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class), "executeActionWorkflow",
                    new Object[]{"foo_trigger", null}, 10000);
            // executeWait returns the id of the new workflow instance. The service is expected to
            // build the instance link from the base URI plus the segments workflowInstances and
            // that id.
            result = "ec3400d6-2fba-11e5-a04b-14109fe12bfb";
            mockUriInfo.getAbsolutePathBuilder();
            result = mockUriBuilder;
            // The absolute-path builder gives the workflow's own URI. It is recorded together with
            // the instance URI, so both links are built in this call.
            mockUriBuilder.build(new Object[] {});
            result = new URI("http://localhost/workflows/ec3400d6-2fba-11e5-a04b-14109fe12111");
            mockUriInfo.getBaseUriBuilder();
            result = mockUriBuilder;
            mockUriBuilder.path("workflowInstances");
            mockUriBuilder.path("ec3400d6-2fba-11e5-a04b-14109fe12bfb");
            mockUriBuilder.build(new Object[] {});
            result = new URI("http://localhost/workflowInstances/ec3400d6-2fba-11e5-a04b-14109fe12bfb");
        }};

        Response response = svc1.execWorkflow(mockHttpServletRequest, mockUriInfo, "ec3400d6-2fba-11e5-a04b-14109fe12111",
                "foo_trigger", null);

        assertNotNull(response);

        // The entity must be a String, and only its presence is checked.
        assertNotNull((String)response.getEntity());
    }

    /**
     * Test of execWorkflow, of class WorkflowSvcImpl.
     */
    @Test
    public void testExecWorkflow_variables() throws Exception {
        System.out.println("--- execWorkflow_variables ---");

        System.out.println("\t--- 1. VariableSet passed is null or empty");

        WorkflowSvc svc = new WorkflowSvcImpl(mockSituateDirectoryManager, mockWorkflowIoHelper);

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class), "executeActionWorkflow",
                    new Object[]{"foo_trigger", null}, 10000);
            result = "ec3400d6-2fba-11e5-a04b-14109fe12bfb";
            mockUriInfo.getAbsolutePathBuilder();
            result = mockUriBuilder;
            mockUriBuilder.build(new Object[] {});
            result = new URI("http://localhost/workflows/ec3400d6-2fba-11e5-a04b-14109fe12111");
            mockUriInfo.getBaseUriBuilder();
            result = mockUriBuilder;
            mockUriBuilder.path("workflowInstances");
            mockUriBuilder.path("ec3400d6-2fba-11e5-a04b-14109fe12bfb");
            mockUriBuilder.build(new Object[] {});
            result = new URI("http://localhost/workflowInstances/ec3400d6-2fba-11e5-a04b-14109fe12bfb");
        }};

        // TEST_WF_1 is passed as the workflow id with a null variables argument. The recorded
        // executeWait therefore still expects the array {"foo_trigger", null}.
        Response response = svc.execWorkflow(
                mockHttpServletRequest, mockUriInfo, TEST_WF_1, "foo_trigger", null);

        assertNotNull(response);
        String entity = (String)response.getEntity();

        // The response text is printed for inspection. The case asserts only that a response
        // exists.
        System.out.println("response: " + entity);
    }

    /**
     * Test of createWorkflow, of class WorkflowSvcImpl.
     */
    @Test
    public void testCreateWorkflow() throws Exception {
        System.out.println("--- submitWorkflow ---");

        System.out.println("\t--- 1. Workflow input stream is null or empty");

        WorkflowSvc svc = new WorkflowSvcImpl(mockSituateDirectoryManager, mockWorkflowIoHelper);

        new Expectations() {{
            mockHttpServletRequest.getSession();  result = null;
        }};

        try {
            // A null input stream fails with 400 before the session gate, even though the session
            // is null here.
            svc.createWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, null, null);

            fail("Exception expected");
        }
        catch (BadRequestException ex) {
            assertEquals("Unable to submit workflow, input is invalid", ex.getMessage());
        }

        System.out.println("\t--- 2. Session is null");

        // The remaining cases send an XML body, so this service gets a real WorkflowIoHelperImpl
        // in place of the mock.
        WorkflowSvc svc1 = new WorkflowSvcImpl(mockSituateDirectoryManager, new WorkflowIoHelperImpl());

        new Expectations() {{
            mockHttpServletRequest.getSession();  result = null;
        }};

        // The minimal body: a WorkflowImpl element holding only an id. It is reused by most create
        // cases.
        String s = "<com.dallara.wf.WorkflowImpl>\n" +
                "<id>c5ebf414-712d-11e6-94a1-14109fe12bfb</id>\n" +
                "</com.dallara.wf.WorkflowImpl>";
        // getBytes() uses the platform charset. This text is plain ASCII, so the bytes are the
        // same under any ASCII-compatible default.
        byte[] bytes = s.getBytes();
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);

        try {
            svc1.createWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, null, stream);

            fail("Exception expected");
        }
        catch (NotAuthorizedException ex) {
            assertEquals("HTTP 401 Unauthorized", ex.getMessage());
        }

        System.out.println("\t--- 3. Situate Directory is null");

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = null;
        }};

        try {
            svc1.createWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, null, stream);

            fail("Exception expected");
        }
        catch (InternalServerErrorException ex) {
            // Create reports a missing directory as "cannot connect to Situate domain", worded
            // differently from the read and delete paths.
            assertEquals("Unable to submit workflow, cannot connect to Situate domain", ex.getMessage());
        }

        System.out.println("\t--- 4. License violation exception");

        Principal p = PrincipalJig.getLoginPrincipal("zippy");

        System.out.println("Login principal: " + p);

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            // The request media type is XML, which tells the service how to read the body.
            mockHttpHeaders.getMediaType();
            result = MediaType.APPLICATION_XML_TYPE;
            // Creation calls executeWait with "newWorkflows". (Object[])any matches any argument
            // array, so the workflows built from the body are not compared.
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class),"newWorkflows",
                    (Object[])any, 10000);
            // A LicenseViolationException becomes a 403 whose message names the license. The "."
            // after "Unable to submit workflow" differs from the "," used for the other errors.
            result = new LicenseViolationException();
            // An English, US request locale is recorded for the license and WorkflowException
            // cases. The permission-denied and generic-error blocks record none.
            mockHttpServletRequest.getLocale();
            result = new Locale(Locale.ENGLISH.getLanguage(), Locale.US.getCountry());
        }};

        try {
            svc1.createWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, null, stream);

            fail("Exception expected");
        }
        catch (ForbiddenException ex) {
            assertEquals("Unable to submit workflow. The situate license is bad, expired or prevents this operation from completing.", ex.getMessage());
        }


        System.out.println("\t--- 5. Workflow with same name already exists");

        ByteArrayInputStream stream1 = new ByteArrayInputStream(bytes);  // stream is used up, need a new stream

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockHttpHeaders.getMediaType();
            result = MediaType.APPLICATION_XML_TYPE;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class),"newWorkflows",
                    (Object[])any, 10000);
            // A WorkflowException with the name-already-exists key must become a 400. Only the
            // exception type is asserted.
            result = new WorkflowException("workflowSubmittedNameAlreadyExistsInGroup", null);
            mockHttpServletRequest.getLocale();
            result = new Locale(Locale.ENGLISH.getLanguage(), Locale.US.getCountry());
        }};

        try {
            svc1.createWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, null, stream1);;

            fail("Exception expected");
        }
        catch (BadRequestException ex) {
            assertEquals(true, true);
        }


        System.out.println("\t--- 6. Permission denied");

        ByteArrayInputStream stream2 = new ByteArrayInputStream(bytes);  // stream is used up, need a new stream

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockHttpHeaders.getMediaType();
            result = MediaType.APPLICATION_XML_TYPE;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class),"newWorkflows",
                    (Object[])any, 10000);
            // A PermissionDeniedException with no message still gives the full "not authorized.
            // Permission Denied." text.
            result = new PermissionDeniedException();
        }};

        try {
            svc1.createWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, null, stream2);;

            fail("Exception expected");
        }
        catch (ForbiddenException ex) {
            assertEquals("Unable to submit workflow, not authorized. Permission Denied.", ex.getMessage());
        }


        System.out.println("\t--- 7. Invalid workflow");

        ByteArrayInputStream stream3 = new ByteArrayInputStream(bytes);  // stream is used up, need a new stream

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockHttpHeaders.getMediaType();
            result = MediaType.APPLICATION_XML_TYPE;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class),"newWorkflows",
                    (Object[])any, 10000);
            // The "invalidWorkflow" key also maps to 400, the same as a duplicate name.
            result = new WorkflowException("invalidWorkflow", null);
            mockHttpServletRequest.getLocale();
            result = new Locale(Locale.ENGLISH.getLanguage(), Locale.US.getCountry());
        }};

        try {
            svc1.createWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, null, stream3);

            fail("Exception expected");
        }
        catch (BadRequestException ex) {
            assertEquals(true, true);
        }

        System.out.println("\t--- 8. Any other exception that may be generated by a directory service call");

        ByteArrayInputStream stream4 = new ByteArrayInputStream(bytes);  // stream is used up, need a new stream

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockHttpHeaders.getMediaType();
            result = MediaType.APPLICATION_XML_TYPE;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class),"newWorkflows",
                    (Object[])any, 10000);
            // Any other exception becomes a 500. Its message is "Unable to submit workflow, "
            // followed by the exception text, here "unknown error".
            result = new Exception("unknown error");
        }};

        try {
            svc1.createWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, null, stream4);

            fail("Exception expected");
        }
        catch (InternalServerErrorException ex) {
            assertEquals("Unable to submit workflow, unknown error", ex.getMessage());
        }

        System.out.println("\t--- 9. A successful submit and creation of a new workflow resource");

        byte[] bytes1 = s.getBytes();
        ByteArrayInputStream stream5 = new ByteArrayInputStream(bytes1);
        // A ValidationSession holding one workflow and no errors is what executeWait returns on
        // success.
        ValidationSession vs = new ValidationSession();
        vs.addWorkflow(createTestWorkflow());

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockHttpHeaders.getMediaType();
            result = MediaType.APPLICATION_XML_TYPE;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class),"newWorkflows",
                    (Object[])any, 10000);
            result = vs;
            mockHttpServletRequest.getLocale();
            result = new Locale(Locale.ENGLISH.getLanguage(), Locale.US.getCountry());
            mockUriInfo.getAbsolutePathBuilder();
            result = mockUriBuilder;
            // The new resource link appends the id of the workflow held in the session,
            // ab5dee74-120c-11e2-8fae-f7e63a44b8cd from createTestWorkflow, and adds
            // state=submitted.
            mockUriBuilder.path("ab5dee74-120c-11e2-8fae-f7e63a44b8cd");
            result = mockUriBuilder;
            mockUriBuilder.queryParam("state", new Object[] { "submitted" });
            mockUriBuilder.build(new Object[] {});
            result = new URI("http://localhost/workflows/ab5dee74-120c-11e2-8fae-f7e63a44b8cd");
            // A second call to the absolute-path builder gives the collection link, with nothing
            // appended.
            mockUriInfo.getAbsolutePathBuilder();
            result = mockUriBuilder;
            mockUriBuilder.build(new Object[] {});
            result = new URI("http://localhost/workflows");
        }};

        Response response = svc1.createWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, null, stream5);

        assertNotNull(response);

        // 201 Created is expected when the returned session holds no validation errors.
        assertEquals(201, response.getStatus());

        assertNotNull((String)response.getEntity());

        System.out.println("\t--- 10. A successful submit and creation of a new workflow resource and preserve ACL");

        byte[] bytes2 = s.getBytes();
        ByteArrayInputStream stream6 = new ByteArrayInputStream(bytes2);
        ValidationSession vs2 = new ValidationSession();
        vs2.addWorkflow(createTestWorkflow());

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockHttpHeaders.getMediaType();
            result = MediaType.APPLICATION_XML_TYPE;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class),"newWorkflows",
                    (Object[])any, 10000);
            result = vs2;
            mockHttpServletRequest.getLocale();
            result = new Locale(Locale.ENGLISH.getLanguage(), Locale.US.getCountry());
            mockUriInfo.getAbsolutePathBuilder();
            result = mockUriBuilder;
            mockUriBuilder.path("ab5dee74-120c-11e2-8fae-f7e63a44b8cd");
            result = mockUriBuilder;
            mockUriBuilder.queryParam("state", new Object[] { "submitted" });
            mockUriBuilder.build(new Object[] {});
            result = new URI("http://localhost/workflows/ab5dee74-120c-11e2-8fae-f7e63a44b8cd");
            mockUriInfo.getAbsolutePathBuilder();
            result = mockUriBuilder;
            // With preserveAcl set to "true", the collection link gains a preserveAcl=true query
            // parameter. Everything else matches case 9.
            mockUriBuilder.queryParam("preserveAcl", new Object[] { "true" });
            mockUriBuilder.build(new Object[] {});
            result = new URI("http://localhost/workflows");
        }};

        // The fourth argument carries the preserveAcl value as a string.
        Response response1 = svc1.createWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "true", stream6);

        assertNotNull(response1);

        assertEquals(201, response1.getStatus());

        assertNotNull((String)response1.getEntity());

        // Submit fails validation

        System.out.println("\t--- 10. A submit fails validation");

        byte[] bytes3 = s.getBytes();
        ByteArrayInputStream stream7 = new ByteArrayInputStream(bytes3);
        ValidationSession vsFail = new ValidationSession();
        Workflow testWorkflow = createTestWorkflow();
        vsFail.addWorkflow(testWorkflow);

        // The session's first entry gets one ValidationError with reason "invalidTimezone" and a
        // single empty Attribute. That one error turns the submit into a failed validation.
        ValidationSession.ValidationEntry entry = (ValidationSession.ValidationEntry)vsFail.getEntries().get(0);
        ValidationError e = new ValidationError(1, "Workflow");
        Attribute [] attributes = new Attribute[1];
        attributes[0] = new Attribute();
        e.setInvalidWhy("invalidTimezone", attributes);
        entry.add( e );

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockHttpHeaders.getMediaType();
            result = MediaType.APPLICATION_XML_TYPE;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class),"newWorkflows",
                    (Object[])any, 10000);
            result = vsFail;
            mockHttpServletRequest.getLocale();
            result = new Locale(Locale.ENGLISH.getLanguage(), Locale.US.getCountry());
            // With errors present, only the collection link is recorded. No resource link with the
            // workflow id or the state parameter is expected.
            mockUriInfo.getAbsolutePathBuilder();
            result = mockUriBuilder;
            mockUriBuilder.build(new Object[] {});
            result = new URI("http://localhost/workflows");
        }};


        Response response2 = svc1.createWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, null, stream7);

        assertNotNull(response2);

        // A validation failure comes back as a 400 Response rather than a thrown exception, and
        // its entity is still a String.
        assertEquals(400, response2.getStatus());

        assertNotNull((String)response2.getEntity());
    }

    /**
     * Test of updateWorkflow, of class WorkflowSvcImpl.
     */
    @Test
    public void testUpdateWorkflow() throws Exception {
        System.out.println("--- updateWorkflow ---");

        System.out.println("\t--- 1. Workflow input stream is null or empty");

        WorkflowSvc svc = new WorkflowSvcImpl(mockSituateDirectoryManager, mockWorkflowIoHelper);

        new Expectations() {{
            mockHttpServletRequest.getSession();  result = null;
        }};

        try {
            // Update reuses creation's wording, so the null-stream message says "submit", not
            // "update".
            svc.updateWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, null, null);

            fail("Exception expected");
        }
        catch (BadRequestException ex) {
            assertEquals("Unable to submit workflow, input is invalid", ex.getMessage());
        }

        System.out.println("\t--- 2. Session is null");

        // As in testCreateWorkflow, later cases need a real helper to turn the XML body into
        // workflows.
        WorkflowSvc svc1 = new WorkflowSvcImpl(mockSituateDirectoryManager, new WorkflowIoHelperImpl());

        new Expectations() {{
            mockHttpServletRequest.getSession();  result = null;
        }};

        String s = "<com.dallara.wf.WorkflowImpl>\n" +
                "<id>c5ebf414-712d-11e6-94a1-14109fe12bfb</id>\n" +
                "</com.dallara.wf.WorkflowImpl>";
        byte[] bytes = s.getBytes();
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);

        try {
            svc1.updateWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, null, stream);

            fail("Exception expected");
        }
        catch (NotAuthorizedException ex) {
            assertEquals("HTTP 401 Unauthorized", ex.getMessage());
        }

        System.out.println("\t--- 3. Situate Directory is null");

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = null;
        }};

        try {
            svc1.updateWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, null, stream);

            fail("Exception expected");
        }
        catch (InternalServerErrorException ex) {
            assertEquals("Unable to submit workflow, cannot connect to Situate domain", ex.getMessage());
        }

        System.out.println("\t--- 4. License violation exception");

        Principal p = PrincipalJig.getLoginPrincipal("zippy");

        System.out.println("Login principal: " + p);

        // The license case sends a fuller XML body, UTF-8 encoded, whose id matches the id
        // argument passed in the call below.
        final String s2 = getXmlMessageBodyTest();
        ByteArrayInputStream stream1 = new ByteArrayInputStream(s2.getBytes(StandardCharsets.UTF_8));

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockHttpHeaders.getMediaType();
            result = MediaType.APPLICATION_XML_TYPE;
            // Update calls executeWait with "saveWorkflows" in place of "newWorkflows". The error
            // translation matches creation's.
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class),"saveWorkflows",
                    (Object[])any, 10000);
            result = new LicenseViolationException();
            mockHttpServletRequest.getLocale();
            result = new Locale(Locale.ENGLISH.getLanguage(), Locale.US.getCountry());
        }};

        try {
            svc1.updateWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "ab5dee74-120c-11e2-8fae-f7e63a44b8cd", stream1);

            fail("Exception expected");
        }
        catch (ForbiddenException ex) {
            assertEquals("Unable to submit workflow. The situate license is bad, expired or prevents this operation from completing.", ex.getMessage());
        }

        System.out.println("\t--- 6. Permission denied");

        ByteArrayInputStream stream2 = new ByteArrayInputStream(bytes);  // stream is used up, need a new stream

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockHttpHeaders.getMediaType();
            result = MediaType.APPLICATION_XML_TYPE;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class),"saveWorkflows",
                    (Object[])any, 10000);
            result = new PermissionDeniedException();
        }};

        try {
            // From here on the minimal body is used again, with its own id,
            // c5ebf414-712d-11e6-94a1-14109fe12bfb, passed as the argument.
            svc1.updateWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "c5ebf414-712d-11e6-94a1-14109fe12bfb", stream2);;

            fail("Exception expected");
        }
        catch (ForbiddenException ex) {
            assertEquals("Unable to submit workflow, not authorized. Permission Denied.", ex.getMessage());
        }


        System.out.println("\t--- 7. Invalid workflow");

        ByteArrayInputStream stream3 = new ByteArrayInputStream(bytes);  // stream is used up, need a new stream

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockHttpHeaders.getMediaType();
            result = MediaType.APPLICATION_XML_TYPE;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class),"saveWorkflows",
                    (Object[])any, 10000);
            result = new WorkflowException("invalidWorkflow", null);
            mockHttpServletRequest.getLocale();
            result = new Locale(Locale.ENGLISH.getLanguage(), Locale.US.getCountry());
        }};

        try {
            svc1.updateWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "c5ebf414-712d-11e6-94a1-14109fe12bfb", stream3);

            fail("Exception expected");
        }
        catch (BadRequestException ex) {
            assertEquals(true, true);
        }

        System.out.println("\t--- 8. Any other exception that may be generated by a directory service call");

        ByteArrayInputStream stream4 = new ByteArrayInputStream(bytes);  // stream is used up, need a new stream

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockHttpHeaders.getMediaType();
            result = MediaType.APPLICATION_XML_TYPE;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class),"saveWorkflows",
                    (Object[])any, 10000);
            result = new Exception("unknown error");
        }};

        try {
            svc1.updateWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "c5ebf414-712d-11e6-94a1-14109fe12bfb", stream4);

            fail("Exception expected");
        }
        catch (InternalServerErrorException ex) {
            assertEquals("Unable to submit workflow, unknown error", ex.getMessage());
        }

        System.out.println("\t--- 9. A successful submit and update of a workflow resource");

        byte[] bytes1 = s.getBytes();
        ByteArrayInputStream stream5 = new ByteArrayInputStream(bytes1);
        ValidationSession vs = new ValidationSession();
        vs.addWorkflow(createTestWorkflow());

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockHttpHeaders.getMediaType();
            result = MediaType.APPLICATION_XML_TYPE;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class),"saveWorkflows",
                    (Object[])any, 10000);
            result = vs;
            mockHttpServletRequest.getLocale();
            result = new Locale(Locale.US.getCountry());
            mockUriInfo.getAbsolutePathBuilder();
            result = mockUriBuilder;
            // Unlike creation, no path segment is recorded before state=submitted. The resource
            // link is the requested absolute path with the state appended.
            mockUriBuilder.queryParam("state", new Object[] { "submitted" });
            mockUriBuilder.build(new Object[] {});
            result = new URI("http://localhost/workflows/ab5dee74-120c-11e2-8fae-f7e63a44b8cd");
            mockUriInfo.getAbsolutePathBuilder();
            result = mockUriBuilder;
            mockUriBuilder.build(new Object[] {});
            result = new URI("http://localhost/workflows");
        }};

        Response response = svc1.updateWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "c5ebf414-712d-11e6-94a1-14109fe12bfb", stream5);

        assertNotNull(response);
        // A successful update also returns 201, the same status as creation.
        assertEquals(201, response.getStatus());
        assertNotNull((String)response.getEntity());

        // Submit fails validation
        System.out.println("\t--- 10. A submit fails validation");

        byte[] bytes2 = s.getBytes();
        ByteArrayInputStream stream6 = new ByteArrayInputStream(bytes2);
        ValidationSession vsFail = new ValidationSession();
        Workflow testWorkflow = createTestWorkflow();
        vsFail.addWorkflow(testWorkflow);

        ValidationSession.ValidationEntry entry = (ValidationSession.ValidationEntry)vsFail.getEntries().get(0);
        ValidationError e = new ValidationError(1, "Workflow");
        Attribute [] attributes = new Attribute[1];
        attributes[0] = new Attribute();
        e.setInvalidWhy("invalidTimezone", attributes);
        entry.add( e );

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockHttpHeaders.getMediaType();
            result = MediaType.APPLICATION_XML_TYPE;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class),"saveWorkflows",
                    (Object[])any, 10000);
            result = vsFail;
            mockHttpServletRequest.getLocale();
            result = new Locale(Locale.US.getCountry());
            mockUriInfo.getAbsolutePathBuilder();
            result = mockUriBuilder;
            mockUriBuilder.build(new Object[] {});
            result = new URI("http://localhost/workflows");
        }};


        // The failing session makes update return a 400 Response, just as creation does.
        Response response1 = svc1.updateWorkflow(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "c5ebf414-712d-11e6-94a1-14109fe12bfb", stream6);

        assertNotNull(response1);

        assertEquals(400, response1.getStatus());

        assertNotNull((String)response1.getEntity());
    }

    /**
     * Test of approveWorkflow, of class WorkflowSvcImpl.
     */
    @Test
    public void testApproveWorkflow() throws Exception {
        System.out.println("--- approveWorkflow ---");

        System.out.println("\t--- 1. Workflow id is null or empty");

        WorkflowSvc svc = new WorkflowSvcImpl(mockSituateDirectoryManager, mockWorkflowIoHelper);

        new Expectations() {{
            mockHttpServletRequest.getSession();  result = null;
        }};

        try {
            svc.approveWorkflow(mockHttpServletRequest, mockUriInfo, null, null);

            fail("Exception expected");
        }
        catch (BadRequestException ex) {
            assertEquals("Unable to approve workflow, missing or invalid workflow id", ex.getMessage());
        }

        // The null session is recorded again before the empty-id call, and the id check still
        // wins.
        new Expectations() {{
            mockHttpServletRequest.getSession();  result = null;
        }};

        try {
            svc.approveWorkflow(mockHttpServletRequest, mockUriInfo, "", null);

            fail("Exception expected");
        }
        catch (BadRequestException ex) {
            assertEquals("Unable to approve workflow, missing or invalid workflow id", ex.getMessage());
        }

        System.out.println("\t--- 2. Session is null");

        // From here on a real helper is used, although approval sends no body.
        WorkflowSvc svc1 = new WorkflowSvcImpl(mockSituateDirectoryManager, new WorkflowIoHelperImpl());

        new Expectations() {{
            mockHttpServletRequest.getSession();  result = null;
        }};

        try {
            svc1.approveWorkflow(mockHttpServletRequest, mockUriInfo, "ec3400d6-2fba-11e5-a04b-14109fe12bfb", null);

            fail("Exception expected");
        }
        catch (NotAuthorizedException ex) {
            assertEquals("HTTP 401 Unauthorized", ex.getMessage());
        }

        System.out.println("\t--- 3. Situate Directory is null");

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = null;
        }};

        try {
            svc1.approveWorkflow(mockHttpServletRequest, mockUriInfo, "ec3400d6-2fba-11e5-a04b-14109fe12bfb", null);

            fail("Exception expected");
        }
        catch (InternalServerErrorException ex) {
            assertEquals("Unable to approve workflow, cannot connect to Situate domain", ex.getMessage());
        }

        System.out.println("\t--- 4. License violation exception");

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            // Approval calls executeWait with "approve" and any argument array.
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class),"approve",
                    (Object[])any, 10000);
            result = new LicenseViolationException();
            mockHttpServletRequest.getLocale();
            result = new Locale(Locale.ENGLISH.getLanguage(), Locale.US.getCountry());
        }};

        try {
            svc1.approveWorkflow(mockHttpServletRequest, mockUriInfo, "ec3400d6-2fba-11e5-a04b-14109fe12bfb", null);

            fail("Exception expected");
        }
        catch (ForbiddenException ex) {
            System.out.println(ex.getMessage());
            // Approval's license message uses "." after the prefix, like create and update.
            assertEquals("Unable to approve workflow. The situate license is bad, expired or prevents this operation from completing.", ex.getMessage());
        }

        System.out.println("\t--- 5. Permission denied exception");

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class),"approve",
                    (Object[])any, 10000);
            // The exception is built with "not authorized" and a null second argument. The
            // expected message ends in "not authorized. " followed by the word null, which fixes
            // how the service renders this exception.
            result = new PermissionDeniedException("not authorized", null);
            mockHttpServletRequest.getLocale();
        }};

        try {
            svc1.approveWorkflow(mockHttpServletRequest, mockUriInfo, "ec3400d6-2fba-11e5-a04b-14109fe12bfb", null);

            fail("Exception expected");
        }
        catch (ForbiddenException ex) {
            assertEquals("Unable to approve workflow, not authorized. null", ex.getMessage());
        }

        System.out.println("\t--- 6. Unable to find workflow resource");

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class),"approve",
                    (Object[])any, 10000);
            // A directory NotFoundException must become the JAX-RS NotFoundException, which the
            // catch names in full. The message is not compared.
            result = new com.dallara.situate.NotFoundException("not found");
        }};

        try {
            svc1.approveWorkflow(mockHttpServletRequest, mockUriInfo, "ec3400d6-2fba-11e5-a04b-14109fe12bfb", null);

            fail("Exception expected");
        }
        catch (javax.ws.rs.NotFoundException ex) {
            assertEquals(true, true);
        }

        System.out.println("\t--- 7. Unknown exception thrown by Directory service");

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class),"approve",
                    (Object[])any, 10000);
            result = new Exception("unknown error");
        }};

        try {
            svc1.approveWorkflow(mockHttpServletRequest, mockUriInfo, "ec3400d6-2fba-11e5-a04b-14109fe12bfb", null);

            fail("Exception expected");
        }
        catch (InternalServerErrorException ex) {
            // Unknown exceptions become a 500 with the exception text after "Unable to approve
            // workflow, ".
            assertEquals("Unable to approve workflow, unknown error", ex.getMessage());
        }

        System.out.println("\t--- 8. Outstanding approval requirements - not approved");

        // One outstanding requirement, built from 1, "testuser" and the rights Execute and Read,
        // is the approve result.
        ApprovalRequirement requirement = new ApprovalRequirement(1, "testuser", new String[] {"Execute", "Read"});
        final List requirements = new ArrayList();
        requirements.add(requirement);

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class),"approve",
                    (Object[])any, 10000);
            result = requirements;
            mockUriInfo.getAbsolutePathBuilder();
            result = mockUriBuilder;
            mockUriBuilder.build(new Object[] {});
            result = new URI("http://localhost/workflows/ec3400d6-2fba-11e5-a04b-14109fe12bfb");
        }};

        Response response = svc1.approveWorkflow(mockHttpServletRequest, mockUriInfo, "ec3400d6-2fba-11e5-a04b-14109fe12bfb", null);

        assertNotNull(response);
        // A non-empty requirement list means approval is still pending, so the status is 200, not
        // 201.
        assertEquals(200, response.getStatus());

        // Approved - no outstanding requirements
        final ArrayList noRequirements = new ArrayList();

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
            mockDirectory.executeWait((DirName)withInstanceOf(DirName.class),"approve",
                    (Object[])any, 10000);
            // An empty list means no requirements remain. The workflow counts as approved and the
            // status becomes 201.
            result = noRequirements;
            mockUriInfo.getAbsolutePathBuilder();
            result = mockUriBuilder;
            mockUriBuilder.build(new Object[] {});
            result = new URI("http://localhost/workflows/ec3400d6-2fba-11e5-a04b-14109fe12bfb");
        }};

        Response response1 = svc1.approveWorkflow(mockHttpServletRequest, mockUriInfo, "ec3400d6-2fba-11e5-a04b-14109fe12bfb", null);

        assertNotNull(response1);
        assertEquals(201, response1.getStatus());
    }

    // update sub resource

    @Test
    public void testUpdateWorkflowResource() throws Exception {
        System.out.println("--- updateWorkflowResource ---");

        Object input = null;
        // resourceName starts null and is reassigned before each case, walking through null,
        // empty, "triggers" and an unknown name.
        String resourceName = null;

        System.out.println("\t--- 1. Workflow id is null or empty");

        WorkflowSvc svc = new WorkflowSvcImpl(mockSituateDirectoryManager, mockWorkflowIoHelper);

        new Expectations() {{
            mockHttpServletRequest.getSession();  result = null;
        }};

        try {
            svc.updateWorkflowResource(mockHttpServletRequest, mockUriInfo, null, null);

            fail("Exception expected");
        }
        catch (BadRequestException ex) {
            // The id message says "workflow trigger", while the name message below says "workflow
            // resource". Each wording is asserted exactly.
            assertEquals("Unable to update workflow trigger, missing or invalid workflow id", ex.getMessage());
        }

        try {
            svc.updateWorkflowResource(mockHttpServletRequest, mockUriInfo, "", null);

            fail("Exception expected");
        }
        catch (BadRequestException ex) {
            assertEquals("Unable to update workflow trigger, missing or invalid workflow id", ex.getMessage());
        }

        System.out.println("\t--- 2. Sub resource name is null or empty");

        // Any non-empty id passes the id check, so the sub-resource name is validated next.
        String workflowId = "foo-def";

        try {
            svc.updateWorkflowResource(mockHttpServletRequest, mockUriInfo, workflowId, resourceName);

            fail("Exception expected");
        }
        catch (BadRequestException ex) {
            assertEquals("Unable to update workflow resource, missing or invalid resource name", ex.getMessage());
        }

        resourceName = "";

        try {
            svc.updateWorkflowResource(mockHttpServletRequest, mockUriInfo, workflowId, resourceName);

            fail("Exception expected");
        }
        catch (BadRequestException ex) {
            assertEquals("Unable to update workflow resource, missing or invalid resource name", ex.getMessage());
        }

        System.out.println("\t--- 3. Situate Directory is null");

        // With "triggers" the call gets past both name checks and fails on the null directory with
        // a 500.
        resourceName = "triggers";

        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = null;
        }};

        try {
            svc.updateWorkflowResource(mockHttpServletRequest, mockUriInfo, workflowId, resourceName);

            fail("Exception expected");
        }
        catch (InternalServerErrorException ex) {
            assertEquals("Unable to update workflow trigger, cannot connect to Situate domain", ex.getMessage());
        }

        // An unknown sub-resource name combined with a working directory must produce a 404 with
        // the fixed "unable to find workflow sub resource" text.
        resourceName = "doesNotExist-Resource";

        System.out.println("\t--- 4. Sub resource not found");

        // test resource not found...
        new Expectations() {{
            mockHttpServletRequest.getSession();
            result = mockHttpSession;
            mockHttpSession.getId();
            result = "foo";
            minTimes = 2; maxTimes = 2;
            mockSituateDirectoryManager.getDirectory(anyString);
            result = mockDirectory;
        }};

        try {
            svc.updateWorkflowResource(mockHttpServletRequest, mockUriInfo, workflowId, resourceName);

            fail("Exception expected");
        }
        catch (NotFoundException ex) {
            System.out.println(ex.getMessage());
            assertEquals("Not Found, unable to find workflow sub resource", ex.getMessage());
        }
    }


    /**
     * Builds the fifteen attributes of one listed workflow. Timestamps are longs, flags and type
     * are ints, and queue is an empty String, which appears as an empty string in the expected
     * JSON.
     */
    private Attributes directorySearchTest() {
        Attributes attrs1 = new com.dallara.situate.Attributes();
        attrs1.setAttribute("state",0);
        attrs1.setAttribute("name","foo_workflow");
        attrs1.setAttribute("lastRun",1440467940671L);
        attrs1.setAttribute("nextRun",1440550800000L);
        attrs1.setAttribute("approvedBy","tester1");
        attrs1.setAttribute("submittedBy","fooUser");
        attrs1.setAttribute("timeApproved",1438647382218L);
        attrs1.setAttribute("timeSubmitted",1438647373175L);
        attrs1.setAttribute("runBy","<Schedule>");
        attrs1.setAttribute("containsChanges",0);
        attrs1.setAttribute("hasSchedule",1);
        attrs1.setAttribute("keywords","");
        attrs1.setAttribute("type", 1);
        attrs1.setAttribute("queue", new String());
        attrs1.setAttribute("description","testing...");

        return attrs1;
    }

    /**
     * Builds an AttributeResource with TEST_ACL, a link whose rel joins a name and an id, and six
     * attributes, including a comma-separated futureRuntimes list.
     */
    private AttributeResource createWorkflowEntry() throws URISyntaxException {
        AttributeResource entry = new AttributeResource();
        entry.setAcl(TEST_ACL);
        Link link1 = new Link();
        link1.setRel("foo_workflow (ab5dee74-120c-11e2-8fae-f7e63a44b8cd)");
        URI uri = new URI("href\":\"http://localhost/situate/workflows/ab5dee74-120c-11e2-8fae-f7e63a44b8cd");
        link1.setHref(uri);
        entry.setLink(link1);
        // The map is filled by raw put calls, so the values keep their Integer, Long and String
        // types when set on the entry.
        Map map = new HashMap<String, Object>();

        map.put("submittedBy","fooUser");
        map.put("paused",0);
        map.put("lastRun",1440467940671L);
        map.put("futureRuntimes","1440550800000,1440550860000,1440550920000,1440550980000,1440551040000");
        map.put("approvedBy","tester1");
        map.put("nextRun",1440550800000L);

        entry.setAttrs(map);

        return entry;
    }

    /**
     * A minimal WorkflowImpl. Its id, ab5dee74-120c-11e2-8fae-f7e63a44b8cd, is the segment the
     * create tests expect in the new resource path.
     */
    private Workflow createTestWorkflow() {
        Workflow workflow = new WorkflowImpl();
        workflow.setId("ab5dee74-120c-11e2-8fae-f7e63a44b8cd");

        return workflow;
    }

    /**
     * Expected Jackson output for the listing wrapper. It holds one workflow whose attrs mirror
     * directorySearchTest, whose acl is TEST_ACL and whose rel combines the name with the mocked
     * attribute value, plus a self link, and both hrefs are null.
     */
    private String getJsonMessageBodyTest() {

        return "{\n" +
               "  \"workflows\" : [ {\n" +
               "    \"attrs\" : {\n" +
               "      \"submittedBy\" : \"fooUser\",\n" +
               "      \"lastRun\" : 1440467940671,\n" +
               "      \"keywords\" : \"\",\n" +
               "      \"approvedBy\" : \"tester1\",\n" +
               "      \"description\" : \"testing...\",\n" +
               "      \"hasSchedule\" : 1,\n" +
               "      \"type\" : 1,\n" +
               "      \"containsChanges\" : 0,\n" +
               "      \"nextRun\" : 1440550800000,\n" +
               "      \"timeApproved\" : 1438647382218,\n" +
               "      \"name\" : \"foo_workflow\",\n" +
               "      \"state\" : 0,\n" +
               "      \"timeSubmitted\" : 1438647373175,\n" +
               "      \"queue\" : \"\",\n" +
               "      \"runBy\" : \"<Schedule>\"\n" +
               "    },\n" +
               "    \"acl\" : \"s`Administrator@dirhost.example/u`Administrators@dirhost.example/g`SUID``A,owner@BUILTIN/u,Read,Write,Execute`A,groupowner@BUILTIN/g,Read,Write,Execute`A,everyone@BUILTIN/g,Read\",\n" +
               "    \"link\" : {\n" +
               "      \"rel\" : \"foo_workflow (test_id_1234)\",\n" +
               "      \"href\" : null\n" +
               "    }\n" +
               "  } ],\n" +
               "  \"link\" : {\n" +
               "    \"rel\" : \"self\",\n" +
               "    \"href\" : null\n" +
               "  }\n" +
               "}";
    }

    /**
     * XML form of a WorkflowImpl with empty tasks, triggers, edges and other lists,
     * workflowDocumentVersion 4 and type 1. It carries the same id as createTestWorkflow and is
     * the body of the update license case.
     */
    private String getXmlMessageBodyTest() {

        return "<com.dallara.wf.WorkflowImpl>\n" +
               "  <containsChanges>false</containsChanges>\n" +
               "  <workflowDocumentVersion>4</workflowDocumentVersion>\n" +
               "  <confirm>0</confirm>\n" +
               "  <notify>0</notify>\n" +
               "  <cleanup>0</cleanup>\n" +
               "  <trans>false</trans>\n" +
               "  <tasks/>\n" +
               "  <triggers/>\n" +
               "  <edges/>\n" +
               "  <annotations/>\n" +
               "  <refiners/>\n" +
               "  <approvals/>\n" +
               "  <metRequirements/>\n" +
               "  <id>ab5dee74-120c-11e2-8fae-f7e63a44b8cd</id>\n" +
               "  <type>1</type>\n" +
               "</com.dallara.wf.WorkflowImpl>";
    }
}
