/*
 * Tests the REST group service WorkflowGroupSvcImpl with JMockit. Each test builds the service
 * around a mocked SituateLoginService and records an Expectations block for the mocked request,
 * session, directory and URI objects. It then calls one service method and checks the JAX-RS
 * exception or Response that comes back. Within a test the cases run in order against the same
 * mocks: a bad id or body, then no session, then no directory, then failures thrown by the
 * directory call, and finally a success. The asserted messages and status codes fix how the
 * service maps each failure to an HTTP error.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryEnumeration;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.NoJSONMappingException;
import com.dallara.situate.PermissionDeniedException;
import com.dallara.situate.Principal;
import com.dallara.situate.grouping.exceptions.GroupException;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.model.WorkflowGroupResponse;
import com.dallara.wf.model.Group;

import java.io.ByteArrayInputStream;
import java.net.URI;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import mockit.Expectations;
import mockit.Mocked;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;

public class WorkflowGroupSvcImplTest {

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
    /**
     * Directory that the mocked login service hands out in the cases that get past the connection
     * check. Its executeWait and search recordings choose which outcome the service sees.
     */
    @Mocked
    private Directory mockDirectory;
    /**
     * Enumeration returned by the mocked search in testGetGroups; only its next() is recorded.
     */
    @Mocked
    private DirectoryEnumeration mockDirectoryEnumeration;
    @Mocked
    private Principal mockPrincipal;
    /**
     * Builder returned by getAbsolutePathBuilder in the success cases, so the service can build a
     * resource URI without a real request context.
     */
    @Mocked
    private UriBuilder mockUriBuilder;
    
    public WorkflowGroupSvcImplTest() {
    }

    @BeforeClass
    public static void setUpClass() {
    }

    /**
     * Test of getGroup method.
     */
    @Test
    public void testGetGroup() throws Exception {
        // The printed labels only mark progress in the output; no assertion depends on them.
        System.out.println("--- getGroup ---");
        
        //Test cases: 
        //
        //HttpSession is null and is NOT null
        //Situate Directory is null or connected we are testing this by mocking
        //  the domain by issuing multiple requests
        //Session is NOT null
        //Mock the Directory to return Group resourse not found
        //Mock the Directory to return existing group
        
        System.out.println("\t--- 1. Group id path parameter is null or empty");
        // The service keeps the mocked login service as its only collaborator; requests, headers
        // and URI info arrive as call arguments.
        WorkflowGroupSvc svc = new WorkflowGroupSvcImpl(mockSituateDirectoryManager);

        // getSession is recorded to give null, yet both calls below must throw BadRequestException
        // and not NotAuthorizedException, so the group id must be checked before the session.
        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = null;
        }};
        try {
            svc.getGroup(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, null, null);
            Assert.fail("Exception expected");
        } catch (BadRequestException e) {
            Assert.assertEquals("Missing or invalid group id", e.getMessage());
        }
        
        // An empty id is rejected with the same message as a null id, so the check treats both as
        // missing.
        try {
            svc.getGroup(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "", null);
            Assert.fail("Exception expected");
        } catch (BadRequestException e) {
            Assert.assertEquals("Missing or invalid group id", e.getMessage());
        }
        
        System.out.println("\t--- 2. Session is null");
        WorkflowGroupSvc svc1 = new WorkflowGroupSvcImpl(mockSituateDirectoryManager);

        // The id "12343-112-34" is non-empty, so the call gets past the id check and fails on the
        // missing session. The asserted text is the JAX-RS default for 401, so the service throws
        // NotAuthorizedException without text of its own.
        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = null;
        }};
        try {
            svc1.getGroup(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "12343-112-34", "Master");
            Assert.fail("Exception expected");
        } catch (NotAuthorizedException e) {
            Assert.assertEquals("HTTP 401 Unauthorized", e.getMessage());
        }
        
        System.out.println("\t--- 3. Situate Directory is null");

        // times = 2 fails the test unless the service reads the session id exactly twice on this
        // path. anyString lets getDirectory match whatever key the service passes, and its null
        // result must become a 500 naming the directory connection.
        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = mockHttpSession;
           mockHttpSession.getId();
           result = "foo";
           times = 2;
           mockSituateDirectoryManager.getDirectory(anyString);
           result = null;
        }};
        try {
            svc1.getGroup(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "12343-112-34", "Master");
            Assert.fail("Exception expected");
        } catch (InternalServerErrorException e) {
            Assert.assertEquals("Unable to get group resource, cannot connect to directory service", e.getMessage());
        }

        System.out.println("\t--- 4. Exception thrown by Directory call");

        // Assigning a Throwable to result makes the recorded executeWait throw it. withInstanceOf
        // matches any DirName, but "get", the empty argument array and 10000 must match as given.
        // The service must wrap the exception in a 500 whose text is "Unable to get group
        // resource. " followed by the cause's message.
        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = mockHttpSession;
           mockHttpSession.getId();
           result = "foo";
           times = 2;
           mockSituateDirectoryManager.getDirectory(anyString);
           result = mockDirectory;
           mockDirectory.executeWait(withInstanceOf(DirName.class), "get", new Object[0], 10000);
           result = new Exception("Some exception message");
        }};
        try {
            svc1.getGroup(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "12343-112-34", "Master");
            Assert.fail("Exception expected");
        } catch (InternalServerErrorException e) {
            Assert.assertEquals("Unable to get group resource. Some exception message", e.getMessage());
        }

        System.out.println("\t--- 5. Group resource not found");
        // A null result from the get call must become a 404 with the "does not exist" message. The
        // headers report no acceptable media types on this path.
        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = mockHttpSession;
           mockHttpSession.getId();
           result = "foo";
           times = 2;
           mockSituateDirectoryManager.getDirectory(anyString);
           result = mockDirectory;
           // The cast only fixes the parameter type for the matcher; matching works as in case 4.
           mockDirectory.executeWait((DirName)withInstanceOf(DirName.class), "get", new Object[0], 10000);
           result = null;
           mockHttpHeaders.getAcceptableMediaTypes();
           result = null;
        }};
        try {
            svc1.getGroup(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "12343-112-34", "Master");
            Assert.fail("Exception expected");
        } catch (NotFoundException e) {
            Assert.assertEquals("Unable to get group resource. The specified object does not exist.", e.getMessage());
        }
        
        System.out.println("\t--- 6. Group resource returned from submitted queue");

        // Returning the Group from createTestGroup drives the success path. That path takes the
        // absolute path builder and builds a URI with no template values; only a non-null Response
        // is checked.
        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = mockHttpSession;
           mockHttpSession.getId();
           result = "foo";
           times = 2;
           mockSituateDirectoryManager.getDirectory(anyString);
           result = mockDirectory;
           mockDirectory.executeWait((DirName)withInstanceOf(DirName.class), "get", new Object[0], 10000);
           result = createTestGroup();
           mockHttpHeaders.getAcceptableMediaTypes();
           result = null;
           mockUriInfo.getAbsolutePathBuilder();
           result = mockUriBuilder;
           mockUriBuilder.build(new Object[0]);
        }};
        Response response = svc1.getGroup(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "12343-112-34", "Master");
        Assert.assertNotNull(response);
    }

    /**
     * Test of getGroups method, of class WorkflowGroupSvcImpl.
     */
    @Test
    public void testGetGroups() throws Exception {
        System.out.println("--- getGroups ---");
        //Test cases: 
        //
        //HttpSession is null and is NOT null
        //Situate Directory is null or connected we are testing this by mocking
        //  the domain by issuing multiple requests
        //Session is NOT null
        
        
        System.out.println("\t--- 1. Session is null");
        WorkflowGroupSvc svc = new WorkflowGroupSvcImpl(mockSituateDirectoryManager);

        // getGroups takes no id, so a missing session is the first failure it can report.
        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = null;
        }};
        try {
            svc.getGroups(mockHttpServletRequest, mockUriInfo);
            Assert.fail("Exception expected");
        } catch (NotAuthorizedException e) {
            Assert.assertEquals("HTTP 401 Unauthorized", e.getMessage());
        }
        
        System.out.println("\t--- 2. Situate Directory is null");

        // Same two session-id reads and null directory as in testGetGroup, but the expected
        // message names the list operation.
        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = mockHttpSession;
           mockHttpSession.getId();
           result = "foo";
           times = 2;
           mockSituateDirectoryManager.getDirectory(anyString);
           result = null;
        }};
        try {
            Response groups = svc.getGroups(mockHttpServletRequest, mockUriInfo);
            Assert.fail("Exception expected");
        } catch (InternalServerErrorException e) {
            Assert.assertEquals("Unable to get list of groups, cannot connect to directory service", e.getMessage());
        }

        System.out.println("\t--- 3. Situate Directory search has no entries");

        // Full setup for a successful search: a directory, empty query parameters, a login
        // principal whose domain is "testing", and an absolute path builder.
        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = mockHttpSession;
           mockHttpSession.getId();
           result = "foo";
           times = 2;
           mockSituateDirectoryManager.getDirectory(anyString);
           result = mockDirectory;
           mockUriInfo.getQueryParameters();
           result = new MultivaluedHashMap();
           // The query parameters are expected to be read exactly once during a search. An empty
           // map means no filters are applied.
           times = 1;
           // The search must be called with some DirName, false and an empty String array, or this
           // recording does not match.
           mockDirectory.search(withInstanceOf(DirName.class), false, new String[0]);
           result = mockDirectoryEnumeration;
           mockDirectory.getLoginPrincipal();
           result = mockPrincipal;
           mockPrincipal.getSituateDomain();
           result = "testing";
           mockDirectoryEnumeration.next();
           // A false next() ends the enumeration at once, so the search yields no entries. The
           // service must still return a non-null String entity for an empty list.
           result = false;
           mockUriInfo.getAbsolutePathBuilder();
           result = mockUriBuilder;
        }};
        Response groups = svc.getGroups(mockHttpServletRequest, mockUriInfo);
        Assert.assertNotNull(groups);
        // The cast requires the service to put a String body in the Response for an empty list;
        // any other entity type fails here with ClassCastException.
        String entity = (String) groups.getEntity();
        Assert.assertNotNull(entity);
        System.out.println(entity);
    }

    /**
     * Test of deleteGroup method, of class WorkflowGroupSvcImpl.
     */
    @Test
    public void testDeleteGroup() throws Exception {
        System.out.println("--- deleteGroup ---");
        
        //Test cases:
        //
        //HttpSession is null and is NOT null
        //Group id is not null, null and empty string
        //Situate Directory is null 
        //Session is NOT null
        //Expect no Entity returned but must see a response code
        //Mock the Directory to return a permission denied exception handle 403
        //Mock the Directory to delete a group resource handle http 200
        
        System.out.println("\t--- 1. Group id query parameter is null or empty");
        WorkflowGroupSvc svc = new WorkflowGroupSvcImpl(mockSituateDirectoryManager);

        // Same order as getGroup: a null or empty id must give BadRequestException even though no
        // session exists.
        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = null;
        }};
        try {
            svc.deleteGroup(mockHttpServletRequest, mockUriInfo, null, null);
            Assert.fail("Exception expected");
        } catch (BadRequestException e) {
            Assert.assertEquals("Unable to delete, missing or invalid group id", e.getMessage());
        }
        
        try {
            svc.deleteGroup(mockHttpServletRequest, mockUriInfo, "", null);
            Assert.fail("Exception expected");
        } catch (BadRequestException e) {
            Assert.assertEquals("Unable to delete, missing or invalid group id", e.getMessage());
        }
        
        System.out.println("\t--- 2. Session is null");
        WorkflowGroupSvc svc1 = new WorkflowGroupSvcImpl(mockSituateDirectoryManager);

        // A valid id with no session gives 401. The fourth argument stays null in every
        // deleteGroup call in this test.
        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = null;
        }};
        try {
            svc1.deleteGroup(mockHttpServletRequest, mockUriInfo, "12343-112-34", null);
            Assert.fail("Exception expected");
        } catch (NotAuthorizedException e) {
            Assert.assertEquals("HTTP 401 Unauthorized", e.getMessage());
        }
        
        System.out.println("\t--- 3. Situate Directory is null");

        // A null directory on delete must give a 500 whose message names the delete operation.
        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = mockHttpSession;
           mockHttpSession.getId();
           result = "foo";
           times = 2;
           mockSituateDirectoryManager.getDirectory(anyString);
           result = null;
        }};
        try {
            svc1.deleteGroup(mockHttpServletRequest, mockUriInfo, "12343-112-34", null);
            Assert.fail("Exception expected");
        } catch (InternalServerErrorException e) {
            Assert.assertEquals("Unable to delete group resource, cannot connect to directory service", e.getMessage());
        }
        
        System.out.println("\t--- 4. Exception thrown by Directory SPI call, assuming permission denied");

        // The mocked delete throws the directory's PermissionDeniedException, which the service
        // must turn into a 403 with its own message. Query parameters are recorded as an empty map
        // for this path.
        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = mockHttpSession;
           mockHttpSession.getId();
           result = "foo";
           times = 2;
           mockSituateDirectoryManager.getDirectory(anyString);
           result = mockDirectory;
           mockUriInfo.getQueryParameters();
           result = new MultivaluedHashMap();
           mockDirectory.executeWait(withInstanceOf(DirName.class), "delete", new Object[0], 10000);
           result = new PermissionDeniedException("permission denied");
        }};
        try {
            svc1.deleteGroup(mockHttpServletRequest, mockUriInfo, "12343-112-34", null);
            Assert.fail("Exception expected");
        } catch (ForbiddenException e) {
            Assert.assertEquals("Unable to delete group resource, permission denied", e.getMessage());
        }
        
        System.out.println("\t--- 5. Group resource deleted");

        // A plain 0 from the delete call must yield status 200. getLocale is recorded with no
        // result, so it returns the mock's default value.
        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = mockHttpSession;
           mockHttpSession.getId();
           result = "foo";
           times = 2;
           mockSituateDirectoryManager.getDirectory(anyString);
           result = mockDirectory;
           mockUriInfo.getQueryParameters();
           result = new MultivaluedHashMap();
           mockDirectory.executeWait(withInstanceOf(DirName.class), "delete", new Object[0], 10000);
           result = 0;
           mockHttpServletRequest.getLocale();
        }};
        Response response = svc1.deleteGroup(mockHttpServletRequest, mockUriInfo, "12343-112-34", null);
        Assert.assertNotNull(response);
        Assert.assertEquals(200, response.getStatus());
        
        System.out.println("\t--- 5. Group resource does not exist");

        // The directory's NotFoundException is spelled out in full because the simple name refers
        // to the imported JAX-RS class caught below. The service must map the directory exception
        // to the JAX-RS one with its own "not found" message.
        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = mockHttpSession;
           mockHttpSession.getId();
           result = "foo";
           times = 2;
           mockSituateDirectoryManager.getDirectory(anyString);
           result = mockDirectory;
           mockUriInfo.getQueryParameters();
           result = new MultivaluedHashMap();
           mockDirectory.executeWait(withInstanceOf(DirName.class), "delete", new Object[0], 10000);
           result = new com.dallara.situate.NotFoundException("The object does not exist");
        }};
        try {
            svc1.deleteGroup(mockHttpServletRequest, mockUriInfo, "12343-112-34", null);
            Assert.fail("Exception expected");
        } catch (NotFoundException e) {
            Assert.assertEquals("Unable to delete group resource, not found", e.getMessage());
        }
    }

    /**
     * Test of addGroup method, of class WorkflowGroupSvcImpl.
     */
    @Test
    public void testAddGroup() throws Exception {
        System.out.println("--- addGroup ---");
        
        //Test cases:
        //
        //HttpSession is null and is NOT null
        //InputStream is not null, null 
        //Situate Directory is null 
        //Session is NOT null
        //Mock the Directory to return a permission denied exception handle 403
        //Mock the Directory to Add a group resource handle http 201 create
        //Mock the Directory to return an already exists exception handle 403
        //Mock the Directory to return an invalid group exception handle 403
        
        System.out.println("\t--- 1. Group input stream is null or empty");
        WorkflowGroupSvc svc = new WorkflowGroupSvcImpl(mockSituateDirectoryManager);

        // A null body must fail as a bad request, even though the session here is also null.
        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = null;
        }};
        try {
            svc.addGroup(mockHttpServletRequest, mockUriInfo, null);
            Assert.fail("Exception expected");
        } catch (BadRequestException e) {
            Assert.assertEquals("Unable to add group, input is invalid", e.getMessage());
        }
        
        System.out.println("\t--- 2. Session is null");
        WorkflowGroupSvc svc1 = new WorkflowGroupSvcImpl(mockSituateDirectoryManager);

        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = null;
        }};
        // JSON body used for the add cases; its bytes are kept so that every later case can get a
        // fresh stream over the same content.
        String s = "{"
                + " \"id\":null"
                + ",\"parentId\": \"lqas0ar4-aaf1-11e7-bc5c-14109fe12fff\""
                + ",\"name\": \"foo\""
                + ",\"acl\": null"
                + ",\"description\": \"test\""
                + ",\"varMap\":null"
                + "}";
        byte[] bytes = s.getBytes();
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        try {
            // With no session the call must fail with the default 401 text, whatever the body
            // holds.
            svc1.addGroup(mockHttpServletRequest, mockUriInfo, stream);
            Assert.fail("Exception expected");
        } catch (NotAuthorizedException e) {
            Assert.assertEquals("HTTP 401 Unauthorized", e.getMessage());
        }
        
        System.out.println("\t--- 3. Situate Directory is null");

        // The body is valid and a session exists, but a null directory must give a 500 that names
        // the add operation.
        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = mockHttpSession;
           mockHttpSession.getId();
           result = "foo";
           times = 2;
           mockSituateDirectoryManager.getDirectory(anyString);
           result = null;
        }};
        try {
            svc1.addGroup(mockHttpServletRequest, mockUriInfo, stream);
            Assert.fail("Exception expected");
        } catch (InternalServerErrorException e) {
            Assert.assertEquals("Unable to add group, cannot connect to directory service", e.getMessage());
        }
        
        System.out.println("\t--- 4. Group with same name already exists");
        // A new stream is made for each later case, because a ByteArrayInputStream that has been
        // read to its end returns no more data.
        stream = new ByteArrayInputStream(bytes);
        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = mockHttpSession;
           mockHttpSession.getId();
           result = "foo";
           times = 2;
           mockSituateDirectoryManager.getDirectory(anyString);
           result = mockDirectory;
           mockUriInfo.getQueryParameters();
           result = new MultivaluedHashMap();
           // (Object[]) any matches whatever argument array the service passes to create; the cast
           // picks the Object[] parameter for the matcher. The thrown GroupException must become a
           // 403, and only the exception type is checked, since the assertion in the catch always
           // holds.
           mockDirectory.executeWait(withInstanceOf(DirName.class), "create", (Object[]) any, 10000);
           result = new GroupException("nameAlreadyExists", null);
        }};
        try {
            svc1.addGroup(mockHttpServletRequest, mockUriInfo, stream);
            Assert.fail("Exception expected");
        } catch (ForbiddenException e) {
            Assert.assertEquals(true, true);
        }
        
        System.out.println("\t--- 5. Permission denied");
        stream = new ByteArrayInputStream(bytes);
        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = mockHttpSession;
           mockHttpSession.getId();
           result = "foo";
           times = 2;
           mockSituateDirectoryManager.getDirectory(anyString);
           result = mockDirectory;
           mockUriInfo.getQueryParameters();
           result = new MultivaluedHashMap();
           mockDirectory.executeWait(withInstanceOf(DirName.class), "create", (Object[]) any, 10000);
           // A PermissionDeniedException with no message must give a ForbiddenException carrying
           // only the JAX-RS default 403 text.
           result = new PermissionDeniedException();
        }};
        try {
            svc1.addGroup(mockHttpServletRequest, mockUriInfo, stream);
            Assert.fail("Exception expected");
        } catch (ForbiddenException e) {
            Assert.assertEquals("HTTP 403 Forbidden", e.getMessage());
        }
        
        System.out.println("\t--- 6. Invalid group");
        stream = new ByteArrayInputStream(bytes);
        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = mockHttpSession;
           mockHttpSession.getId();
           result = "foo";
           times = 2;
           mockSituateDirectoryManager.getDirectory(anyString);
           result = mockDirectory;
           mockUriInfo.getQueryParameters();
           result = new MultivaluedHashMap();
           mockDirectory.executeWait(withInstanceOf(DirName.class), "create", (Object[]) any, 10000);
           // A GroupException for an invalid name is also mapped to 403, like the name clash in
           // case 4.
           result = new GroupException("invalidName", null);
        }};
        try {
            svc1.addGroup(mockHttpServletRequest, mockUriInfo, stream);
            Assert.fail("Exception expected");
        } catch (ForbiddenException e) {
            Assert.assertTrue(true);
        }
        
        System.out.println("\t--- 7. Any other exception that may be generated by a directory service call");
        stream = new ByteArrayInputStream(bytes);
        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = mockHttpSession;
           mockHttpSession.getId();
           result = "foo";
           times = 2;
           mockSituateDirectoryManager.getDirectory(anyString);
           result = mockDirectory;
           mockUriInfo.getQueryParameters();
           result = new MultivaluedHashMap();
           mockDirectory.executeWait(withInstanceOf(DirName.class), "create", (Object[]) any, 10000);
           result = new Exception("unknown error");
        }};
        // An unclassified exception from the create call is a server error: 500, not 401.
        try {
            svc1.addGroup(mockHttpServletRequest, mockUriInfo, stream);
            Assert.fail("Exception expected");
        } catch (InternalServerErrorException e) {
            Assert.assertEquals("Unable to add group", e.getMessage());
        }
        
        System.out.println("\t--- 8. A successful submit and creation of a new group resource");

        bytes = s.getBytes();
        stream = new ByteArrayInputStream(bytes);
        // The create call returns "new-id-1234". The service must append that id to the absolute
        // path through path() and build the URI with no template values. The recorded build
        // returns the full resource URI.
        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = mockHttpSession;
           mockHttpSession.getId();
           result = "foo";
           times = 2;
           mockSituateDirectoryManager.getDirectory(anyString);
           result = mockDirectory;
           mockUriInfo.getQueryParameters();
           result = new MultivaluedHashMap();
           mockDirectory.executeWait(withInstanceOf(DirName.class), "create", (Object[]) any, 10000);
           result = "new-id-1234";
           mockUriInfo.getAbsolutePathBuilder();
           result = mockUriBuilder;
           mockUriBuilder.path("new-id-1234");
           result = mockUriBuilder;
           mockUriBuilder.build(new Object[0]);
           result = new URI("http://localhost/workflowGroups/new-id-1234");
        }};
        Response response = svc1.addGroup(mockHttpServletRequest, mockUriInfo, stream);
        Assert.assertNotNull(response);
        // A 201 status plus an entity whose group id equals the value create returned shows the
        // service puts that id into the group it sends back.
        Assert.assertEquals(201, response.getStatus());
        WorkflowGroupResponse entity = (WorkflowGroupResponse) response.getEntity();
        Assert.assertNotNull(entity);
        Assert.assertEquals("new-id-1234", entity.getGroup().getId());
        try {
            // Encoding the entity through JSONUtils must not throw NoJSONMappingException. This
            // checks that the response type can be written as JSON.
            JSONUtils.JBuilder builder = entity.encodeJSON(JSONUtils.create(2, null));
            System.out.println(builder.toString());
        } catch (NoJSONMappingException e) {
            Assert.fail("No Exception Expected");
        }
        
        System.out.println("\t--- 9. Try to add a group with a parent that does not exist");
        bytes = s.getBytes();
        stream = new ByteArrayInputStream(bytes);
        new Expectations() {{
           mockHttpServletRequest.getSession();
           result = mockHttpSession;
           mockHttpSession.getId();
           result = "foo";
           times = 2;
           mockSituateDirectoryManager.getDirectory(anyString);
           result = mockDirectory;
           mockUriInfo.getQueryParameters();
           result = new MultivaluedHashMap();
           mockDirectory.executeWait(withInstanceOf(DirName.class), "create", (Object[]) any, 10000);
           // A directory NotFoundException thrown by create must become a JAX-RS 404 with only the
           // default message. In deleteGroup, by contrast, the service supplies its own text.
           result = new com.dallara.situate.NotFoundException("noParentGroup", null);
        }};
        try {
            svc1.addGroup(mockHttpServletRequest, mockUriInfo, stream);
            Assert.fail("Exception expected");
        } catch (NotFoundException e) {
            Assert.assertEquals("HTTP 404 Not Found", e.getMessage());
        }

    }

    /**
     * Test of updateGroup method, of class WorkflowGroupSvcImpl.
     */
    @Ignore
    public void testUpdateGroup() {
        System.out.println("--- updateGroup ---");

        WorkflowGroupSvcImpl instance = null;
        Response expResult = null;
        Response result = instance.getOptions(null);
        Assert.assertEquals(expResult, result);
        // TODO review the generated test code and remove the default call to fail.
        Assert.fail("The test case is a prototype.");
    }

    /**
     * Test of getOptions method, of class WorkflowGroupSvcImpl.
     */
    @Ignore
    public void testGetOptions() {
        System.out.println("getOptions");
        
        WorkflowGroupSvcImpl instance = null;
        Response expResult = null;
        Response result = instance.getOptions(null);
        Assert.assertEquals(expResult, result);
        // TODO review the generated test code and remove the default call to fail.
        Assert.fail("The test case is a prototype.");
    }
    
    /**
     * Builds a Group with only its id set; the mocked get call in testGetGroup returns it as the
     * found resource.
     */
    private Group createTestGroup() {
        Group g = new Group();
        g.setId("ab5dee74-120c-11e2-8fae-f7e63a44b8cd");
        return g;
    }
       
}
