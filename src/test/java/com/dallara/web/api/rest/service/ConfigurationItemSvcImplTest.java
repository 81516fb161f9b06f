/*
 * Unit tests, run with JUnit and JMockit, for a REST service that gets, lists, creates, updates
 * and deletes configuration items and reads their history through a directory service. Most tests
 * build the service around the mocked login service and then walk through numbered cases. Before
 * each call a case records an Expectations block that says what the request, session, login
 * service, directory and URI mocks return or throw. The cases show one shared path: arguments are
 * checked first, then the session (a null session gives 401), then the directory is fetched from
 * the login service (null gives 500). After that the directory is called with an operation name or
 * a search, and its exceptions are mapped to the JAX-RS exception types and messages asserted
 * here. Success cases build their links from the request's absolute path builder, and two helpers
 * at the end build the sample CI and history query.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Attribute;
import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryEnumeration;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.NoJSONMappingException;
import com.dallara.situate.PermissionDeniedException;
import com.dallara.situate.Principal;
import com.dallara.situate.cmdb2.CI;
import com.dallara.situate.cmdb2.CMDBException;
import com.dallara.situate.cmdb2.HistoryQuery;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.auth.SituateLoginServiceImpl;
import com.dallara.web.model.Link;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import mockit.Expectations;
import mockit.Mocked;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;

/**
 * The mocks are fields so JMockit supplies them to every test method. Within one method the cases
 * run in order against the same service object, and each case records a fresh Expectations block
 * just before its call, so the cases depend only on what that block returns.
 */
public class ConfigurationItemSvcImplTest {
    /**
     * Passed to the service constructor in most tests. What its getDirectory call returns decides
     * whether a case reaches the directory at all: a null directory gives an
     * InternalServerErrorException.
     */
    @Mocked private SituateLoginService mockSituateDirectoryManager;
    /**
     * Its getSession result is the first gate after argument validation: null gives a
     * NotAuthorizedException, and any session object lets the call go on.
     */
    @Mocked private HttpServletRequest mockHttpServletRequest;
    @Mocked private HttpHeaders mockHttpHeaders;
    @Mocked private UriInfo mockUriInfo;
    /**
     * Supplies the session id. Every case that gets past the session check records times = 2 on
     * getId, so the service must read the id exactly twice per request.
     */
    @Mocked private HttpSession mockHttpSession;
    /**
     * Returned by the mocked getDirectory. Its executeWait and search calls return values or throw
     * exceptions, and those drive the status mapping checked in each case.
     */
    @Mocked private Directory mockDirectory;
    /**
     * Used only by the list query, as the object the mocked Directory.search returns; its next()
     * controls how many entries the service sees.
     */
    @Mocked private DirectoryEnumeration mockDirectoryEnumeration;
    @Mocked private Principal mockPrincipal;
    /**
     * Returned by getAbsolutePathBuilder in the success cases. The URI its build call returns
     * becomes the href of the Link entity in the response.
     */
    @Mocked private UriBuilder mockUriBuilder;
    
    public ConfigurationItemSvcImplTest() {
    }
    
    @BeforeClass
    public static void setUpClass() {
    }

    @AfterClass
    public static void tearDownClass() {
    }
    
    @Test
    public void testConstructor() throws Exception {
        
        System.out.println("--- constructor ---");

        // A null login service must be refused at construction with a WebApplicationException
        // carrying exactly this message, so no later method can run against a null manager.
        try {
            new ConfigurationItemSvcImpl( null );
            Assert.fail("Exception expected");
        }
        catch ( WebApplicationException e ) {
            Assert.assertEquals("Unable get CI resource, dirManager object is null", e.getMessage() );
        }
        
        try {
            // A real login service built with a null argument is accepted without any exception.
            // The constructor's check therefore does not go as far as what the manager itself was
            // built with.
            new ConfigurationItemSvcImpl(  new SituateLoginServiceImpl(null) );
        }
        catch ( WebApplicationException e ) {
            Assert.fail("No exception expected");
        }
    }
    
   /**
     * Test of getConfigurationItem method, of class ConfigurationItemSvcImpl.
     */
    @Test
    public void testGetConfigurationItem() throws Exception {
        
        System.out.println("--- getConfigurationItem ---");

        System.out.println("\t--- 1. Configuration item id query parameter is null or empty");
        
        // The service holds the mocked login service for the whole method. Case 2 rebuilds it
        // around the same mock, which leaves the behaviour unchanged.
        ConfigurationItemSvc svc = new ConfigurationItemSvcImpl(  mockSituateDirectoryManager );
        
        // getSession is recorded as null, yet both calls below expect BadRequestException rather
        // than 401. So the id must be checked before the session is looked at; reversing that
        // order would turn these cases into NotAuthorizedException.
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = null;
        }};
        
        try {
            svc.getConfigurationItem( mockHttpHeaders, mockHttpServletRequest, mockUriInfo, null );
            Assert.fail("Exception expected");
        }
        catch (BadRequestException e ) {
            Assert.assertEquals( "Missing or invalid configuration item id", e.getMessage() );
        }
        
        // An empty id is treated exactly like a null one: the same exception type and the same
        // message.
        try {
            svc.getConfigurationItem( mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "" );
            Assert.fail("Exception expected");
        }
        catch ( BadRequestException e ) {
            Assert.assertEquals( "Missing or invalid configuration item id", e.getMessage() );
        }
        
        System.out.println("\t--- 2. Session is null");

        svc = new ConfigurationItemSvcImpl(  mockSituateDirectoryManager );
        
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = null;
        }};
        
        // Once the id is valid, a missing session throws NotAuthorizedException without a custom
        // message. JAX-RS then builds the default text from the status, which gives the 'HTTP 401
        // Unauthorized' asserted below.
        try {
            svc.getConfigurationItem( mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "foobar" );
            Assert.fail("Exception expected");
        }
        catch (NotAuthorizedException  e ) {
            Assert.assertEquals( "HTTP 401 Unauthorized", e.getMessage() );
        }

        System.out.println("\t--- 3. Situate Directory is null");
        
        // From this case on the request has a session. With times = 2 the test fails unless the
        // session id is read exactly two times during the call.
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;

            // anyString matches whatever string the service passes. The test therefore does not
            // fix how the directory key is formed, only that a null directory comes back.
            mockSituateDirectoryManager.getDirectory( anyString );
                result = null;
        }};
        
        try {
            // A missing directory connection is reported as a 500 with a get-specific message, not
            // as an authorization failure.
            svc.getConfigurationItem( mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "12343-112-34" );
            Assert.fail("Exception expected");
        }
        catch (InternalServerErrorException  e ) {
            Assert.assertEquals( "Unable to get CI resource, cannot connect to directory service", e.getMessage() );
        }
        
        System.out.println("\t--- 4. Exception thrown by Directory call");

        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;

            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            // The service reads the request's query parameters on this path. An empty map is
            // supplied so that no parameter changes the lookup.
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
            
            // The get operation is expected with any DirName (withInstanceOf), an empty argument
            // array and the literal 10000. Because an Exception is assigned to result, the mocked
            // call throws it instead of returning.
            mockDirectory.executeWait( (DirName) withInstanceOf( DirName.class ), "get",  new Object[0], 10000 );
                result = new Exception("Some exception message");
        }};
        
        try {
            svc.getConfigurationItem( mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "12343-112-34" );
            Assert.fail("Exception expected");
        }
        catch (InternalServerErrorException  e ) {
            // For an exception of no special type, the service appends the cause's message after
            // its own prefix. For example, 'Some exception message' becomes 'Unable to get CI
            // resource. Some exception message'.
            Assert.assertEquals( "Unable to get CI resource. Some exception message", e.getMessage() );
        }
        
        System.out.println("\t--- 5.1 CI resource not found");

        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;

            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
            
            mockDirectory.executeWait( (DirName) withInstanceOf( DirName.class ), "get",  new Object[0], 10000 );
                result = null;
        }};
        
        // Here the directory returns null instead of throwing. That is also mapped to 404, with
        // the message 'The specified object does not exist.'
        try {
            svc.getConfigurationItem( mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "12343:0" );
            Assert.fail("Exception expected");
        }
        catch (NotFoundException  e ) {
            Assert.assertEquals( "Unable to get CI resource. The specified object does not exist.", e.getMessage() );
        }
        
        System.out.println("\t--- 5.2 CI resource not found - NotFoundException Thrown");

        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;

            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
            
            mockDirectory.executeWait( (DirName) withInstanceOf( DirName.class ), "get",  new Object[0], 10000 );
                // The directory library's own NotFoundException, fully qualified to tell it apart
                // from the JAX-RS class caught below, becomes a JAX-RS 404. The message asserted
                // is 'Object not found', not the empty text the exception was built with.
                result = new com.dallara.situate.NotFoundException( "", null );
        }};
        
        try {
            svc.getConfigurationItem( mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "12343:0" );
            Assert.fail("Exception expected");
        }
        catch (NotFoundException  e ) {
            Assert.assertEquals( "Unable to get CI resource. Object not found", e.getMessage() );
        }
        
        System.out.println("\t--- 5.3 CI resource not found - Directory Exception Thrown");

        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;

            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
            
            mockDirectory.executeWait( (DirName) withInstanceOf( DirName.class ), "get",  new Object[0], 10000 );
                // A DirectoryException built with this code and an empty message also ends in a
                // 404. In this case only the default JAX-RS status text is expected, with nothing
                // added.
                result = new DirectoryException( 15, "" );
        }};
        
        try {
            svc.getConfigurationItem( mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "12343:0" );
            Assert.fail("Exception expected");
        }
        catch (NotFoundException  e ) {
            Assert.assertEquals( "HTTP 404 Not Found", e.getMessage() );
        }
        
        System.out.println("\t--- 5.4 CI resource not found - Directory Exception Thrown");

        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;

            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
            
            mockDirectory.executeWait( (DirName) withInstanceOf( DirName.class ), "get",  new Object[0], 10000 );
                // A CMDBException with the code string notFound gives a 404 whose message is the
                // default status text followed by a comma and 'Object not found'.
                result = new CMDBException( "notFound", (Attribute[]) null );
        }};
        
        try {
            svc.getConfigurationItem( mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "12343:0" );
            Assert.fail("Exception expected");
        }
        catch (NotFoundException  e ) {
            Assert.assertEquals( "HTTP 404 Not Found, Object not found", e.getMessage() );
        }
        
        System.out.println("\t--- 6. CI resource returned");

        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;

            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
            
            mockDirectory.executeWait( (DirName) withInstanceOf( DirName.class ), "get",  new Object[0], 10000 );
                // createTestCI gives the directory a real CI to return, so the success path has an
                // object to encode into the response.
                result = createTestCI();
                
            // The success path asks for the request's absolute path builder. Recording build with
            // an empty array stands for the no-argument varargs call, and no result is recorded
            // for it.
            mockUriInfo.getAbsolutePathBuilder();
                result = mockUriBuilder;
                
            mockUriBuilder.build( new Object[0] );
                
        }};
        
        Response res = svc.getConfigurationItem( mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "12343:0" );
        // Only a non-null response is asserted; neither its status nor its body is checked for the
        // found CI.
        Assert.assertNotNull( res );
    }
    
    /**
     * Test of getConfigurationItems method, of class ConfigurationItemSvcImpl.
     */
    @Test
    public void testGetConfigurationItems() throws Exception {
        
        System.out.println("--- getConfigurationItems ---");

        HttpServletRequest _request = null;
        HttpHeaders        _headers = null;
        String             _typeName = "";
        
        System.out.println("\t--- 1. Session is null");

        ConfigurationItemSvc svc = new ConfigurationItemSvcImpl(  mockSituateDirectoryManager );
        
        // The list query takes no id, so the session is the first thing checked. The null type
        // name passed below makes no difference yet.
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = null;
        }};
        
        try {
            svc.getConfigurationItems( mockHttpServletRequest, mockUriInfo, null );
            Assert.fail("Exception expected");
        }
        catch (NotAuthorizedException  e ) {
            Assert.assertEquals( "HTTP 401 Unauthorized", e.getMessage() );
        }

        System.out.println("\t--- 2. Situate Directory is null");
        
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;

            mockSituateDirectoryManager.getDirectory( anyString );
                result = null;
        }};
        
        // With a session but no directory the result is a 500, even though the type name is still
        // null. So the directory is fetched before the type name is examined.
        try {
            svc.getConfigurationItems( mockHttpServletRequest, mockUriInfo, null );
            Assert.fail("Exception expected");
        }
        catch (InternalServerErrorException  e ) {
            Assert.assertEquals( "Unable to get configuration items, cannot connect to directory service", e.getMessage() );
        }
        
        System.out.println("\t--- 3. Missing the typeName query parameter");

        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;

            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
        }};
        
        // Only when the directory is available is the missing type name reported as 400. Together
        // with the two cases above this fixes the order: session, then directory, then type name.
        try {
            svc.getConfigurationItems( mockHttpServletRequest, mockUriInfo, null );
            Assert.fail("Exception expected");
        }
        catch (BadRequestException  e ) {
            Assert.assertEquals( "Unable to get configuration items, must specify a type name", e.getMessage() );
        }
        
        System.out.println("\t--- 4. Situate Directory search has no entries");

        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;

            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            // With times = 2 the query parameters must be read exactly twice during one list
            // request; a third read or a single read fails the test.
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
                times = 2;
                
            // The search is expected non-recursive with an empty attribute list. A next() that
            // returns false on the first call models a search with no entries.
            mockDirectory.search( (DirName) withInstanceOf( DirName.class ), false, new String[0] );
                result = mockDirectoryEnumeration;
                
            // The first next() returns false, so the enumeration is treated as empty and the
            // service has no entries to encode.
            mockDirectoryEnumeration.next();
                result = false;
                
            mockUriInfo.getAbsolutePathBuilder();
                result = mockUriBuilder;

        }};
        
        // An empty search still succeeds. The type name 'test' passes the check that rejected null
        // above.
        Response res = svc.getConfigurationItems( mockHttpServletRequest, mockUriInfo, "test" );
        Assert.assertNotNull( res );
        // The entity is cast to String, so the list response carries its JSON body as text; it is
        // printed but its content is not asserted.
        String jsonResult = (String)res.getEntity();
        Assert.assertNotNull( jsonResult );
        System.out.println( jsonResult );
    }

    /**
     * Test of deleteConfigurationItem method, of class ConfigurationItemSvcImpl.
     */
    @Test
    public void testDeleteConfigurationItem() throws Exception {
        
        System.out.println("--- deleteConfigurationItem ---");
        
        System.out.println("\t--- 1. CI id query parameter is null or empty");

        ConfigurationItemSvc svc = new ConfigurationItemSvcImpl(  mockSituateDirectoryManager );
        
        // As with get, the id is validated before the session. The null session recorded here
        // therefore does not replace the 400 result with a 401.
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = null;
        }};
        
        try {
            svc.deleteConfigurationItem( mockHttpServletRequest, mockUriInfo, null );
            Assert.fail("Exception expected");
        }
        catch (BadRequestException  e ) {
            Assert.assertEquals( "Unable to delete CI resource, missing or invalid CI id", e.getMessage() );
        }
        
        try {
            svc.deleteConfigurationItem( mockHttpServletRequest, mockUriInfo, "" );
            Assert.fail("Exception expected");
        }
        catch ( BadRequestException  e ) {
            Assert.assertEquals( "Unable to delete CI resource, missing or invalid CI id", e.getMessage() );
        }
        
        System.out.println("\t--- 2. Session is null");

        svc = new ConfigurationItemSvcImpl(  mockSituateDirectoryManager );
        
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = null;
        }};
        
        try {
            // A non-empty id in the dashed form passes validation and reaches the session check.
            // Delete does not require the colon form that update and history insist on.
            svc.deleteConfigurationItem( mockHttpServletRequest, mockUriInfo, "12343-112-34" );
            Assert.fail("Exception expected");
        }
        catch (NotAuthorizedException  e ) {
            Assert.assertEquals( "HTTP 401 Unauthorized", e.getMessage() );
        }
        
        System.out.println("\t--- 3. Situate Directory is null");
            
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;

            mockSituateDirectoryManager.getDirectory( anyString );
                result = null;
        }};
        
        try {
            svc.deleteConfigurationItem( mockHttpServletRequest, mockUriInfo, "12343-112-34" );
            Assert.fail("Exception expected");
        }
        catch (InternalServerErrorException  e ) {
            Assert.assertEquals( "Unable to delete CI resource, cannot connect to directory service", e.getMessage() );
        }
        
        System.out.println("\t--- 4. Exception thrown by Directory SPI call, assuming permission denied");

        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;

            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
            
            // Delete is expected with the same DirName matcher, empty argument array and literal
            // 10000 as get. A PermissionDeniedException from the directory becomes
            // ForbiddenException with the delete-specific message.
            mockDirectory.executeWait( (DirName) withInstanceOf( DirName.class ), "delete",  new Object[0], 10000 );
                result = new PermissionDeniedException( "permission denied" );
        }};
        
        try {
            svc.deleteConfigurationItem( mockHttpServletRequest, mockUriInfo, "12343-112-34" );
            Assert.fail("Exception expected");
        }
        catch (ForbiddenException  e ) {
            Assert.assertEquals( "Unable to delete CI resource, permission denied", e.getMessage() );
        }
        
        System.out.println("\t--- 5. CI resource deleted");

        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;

            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
            
            // When the directory returns the id string, the delete succeeds with 204 No Content.
            // No body or link is built, which is why no URI mocks are recorded in this block.
            mockDirectory.executeWait( (DirName) withInstanceOf( DirName.class ), "delete",  new Object[0], 10000 );
                result = "12343-112-34";
        }};
        
        Response res = svc.deleteConfigurationItem(  mockHttpServletRequest, mockUriInfo, "12343-112-34" );
        Assert.assertNotNull( res );
        Assert.assertEquals( 204, res.getStatus() );
        
        System.out.println("\t--- 5. CI resource does not exist");

        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;

            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
            
            mockDirectory.executeWait( (DirName) withInstanceOf( DirName.class ), "delete",  new Object[0], 10000 );
                // The directory's NotFoundException on delete maps to 404 with 'Unable to delete
                // CI resource, not found', a different text from the 'Object not found' used by
                // get.
                result = new com.dallara.situate.NotFoundException( "The object does not exist" );
        }};
        
        try {
            svc.deleteConfigurationItem(  mockHttpServletRequest, mockUriInfo, "12343-112-34" );
            Assert.fail("Exception expected");
        }
        catch (NotFoundException  e ) {
            Assert.assertEquals( "Unable to delete CI resource, not found", e.getMessage()  );
        }
    }

    /**
     * Test of create method, of class ConfigurationItemSvcImpl.
     */
    @Test
    public void testCreate() throws Exception {
        
        System.out.println("--- create ---");
        
        System.out.println("\t--- 1. CI input stream is null or empty");

        ConfigurationItemSvc svc = new ConfigurationItemSvcImpl(  mockSituateDirectoryManager );
        
        // A null CI is rejected with 400 before the session is consulted, so the null session
        // recorded here has no effect.
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = null;
        }};
        
        try {
            svc.create( mockHttpServletRequest, mockUriInfo, null );
            Assert.fail("Exception expected");
        }
        catch (BadRequestException  e ) {
            Assert.assertEquals( "Unable to create CI, input is invalid", e.getMessage() );
        }
        
        System.out.println("\t--- 2. Session is null");

        svc = new ConfigurationItemSvcImpl(  mockSituateDirectoryManager );
        
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = null;
        }};

        String json = "{ \"id\": null, \"typeName\": \"TestCI\", \"properties\": { \"clazz\": \"com.dallara.situate.Attributes\",\"name\": \"foo\", \"update\": 0, \"version\": \"xr-100\"}, \"acl\": null}";
        
        // The same sample CI is reused for every remaining case, since only the recorded mock
        // behaviour changes between them.
        CI ci = createTestCI();
        
        try {
            svc.create( mockHttpServletRequest, mockUriInfo, ci );
            Assert.fail("Exception expected");
        }
        catch (NotAuthorizedException  e ) {
            Assert.assertEquals( "HTTP 401 Unauthorized", e.getMessage() );
        }
        
        System.out.println("\t--- 3. Situate Directory is null");
            
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;

            mockSituateDirectoryManager.getDirectory( anyString );
                result = null;
        }};
        
        try {
            svc.create( mockHttpServletRequest, mockUriInfo, ci );
            Assert.fail("Exception expected");
        }
        catch (InternalServerErrorException  e ) {
            Assert.assertEquals( "Unable to create CI, cannot connect to directory service", e.getMessage() );
        }
        
        System.out.println("\t--- 5. Permission denied");

        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;

            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
            
            // (Object[]) any accepts whatever argument array the service builds from the CI, so
            // the test does not fix how the CI is passed to create. Here the permission failure
            // becomes a ForbiddenException with only the default 'HTTP 403 Forbidden' text, unlike
            // delete, which supplies its own message.
            mockDirectory.executeWait( (DirName) withInstanceOf( DirName.class ), "create",  (Object[] ) any, 10000 );
                result = new com.dallara.situate.PermissionDeniedException();
        }};
        
        try {
            svc.create( mockHttpServletRequest, mockUriInfo, ci );
            Assert.fail("Exception expected");
        }
        catch (ForbiddenException  e ) {
            Assert.assertEquals( "HTTP 403 Forbidden", e.getMessage() );
        }
        
        System.out.println("\t--- 7. Any other exception that may be generated by a directory service call");

        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;

            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
            
            mockDirectory.executeWait( (DirName) withInstanceOf( DirName.class ), "create",  (Object[] ) any, 10000 );
                // A generic Exception during create gives a 500 with the fixed text 'Unable to
                // create CI'. Unlike get, the cause's message ('unknown error') is not appended.
                result = new Exception( "unknown error" );
        }};
        
        try {
            svc.create( mockHttpServletRequest, mockUriInfo, ci );
            Assert.fail("Exception expected");
        }
        catch (InternalServerErrorException  e ) {
            Assert.assertEquals( "Unable to create CI", e.getMessage() );
        }
        
        System.out.println("\t--- 8. A successful creation of a new CI resource");

        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;

            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
            
            mockDirectory.executeWait( (DirName) withInstanceOf( DirName.class ), "create",  (Object[] ) any, 10000 );
                // The id returned by create is passed to path() on the absolute-path builder. For
                // example, the collection path plus 'new-id-1234' gives the URI recorded below.
                result = "new-id-1234";
                
            mockUriInfo.getAbsolutePathBuilder();
                result = mockUriBuilder;
                
            mockUriBuilder.path( "new-id-1234" );
                result = mockUriBuilder;
                
            mockUriBuilder.build( new Object[0] );
                result = new URI( "http://localhost/configurationItems/new-id-1234" );
        }};
        
        Response res = svc.create( mockHttpServletRequest, mockUriInfo, ci );
        Assert.assertNotNull( res );
        // A successful create answers 201 Created. Its entity is a Link whose href must equal the
        // URI built above, character for character.
        Assert.assertEquals( 201, res.getStatus() );
        Link link = (Link)res.getEntity();
        Assert.assertNotNull( link );
        Assert.assertEquals("http://localhost/configurationItems/new-id-1234", link.getHref().toString() );

        System.out.println("\t--- 9. Configuration items already exists");
        
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;

            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
            
            mockDirectory.executeWait( (DirName) withInstanceOf( DirName.class ), "create",  (Object[] ) any, 10000 );
                // The case labelled as an existing item uses a CMDBException with the code
                // keyViolation, which maps to 403. Only the prefix is checked, because the message
                // may carry more text after the status.
                result = new CMDBException( "keyViolation", null );
        }};
        
        try {
            svc.create( mockHttpServletRequest, mockUriInfo, ci );
            Assert.fail("Exception expected");
        }
        catch (ForbiddenException  e ) {
            Assert.assertTrue( e.getLocalizedMessage().startsWith("HTTP 403 Forbidden"));
        }
        
    }

    /**
     * Test of update method, of class ConfigurationItemSvcImpl.
     */
    @Test
    public void testUpdate() throws Exception {
        
        System.out.println("update");
        
        System.out.println("--- update ---");

        
        System.out.println("\t--- 1. CI id is null or empty");

        ConfigurationItemSvc svc = new ConfigurationItemSvcImpl(  mockSituateDirectoryManager );
        
        // Update checks its arguments in this order: id, then type name, then CI. Each check runs
        // before the session (recorded as null here) and fails with a 400 that has its own
        // message.
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = null;
        }};
        
        try {
            svc.update( mockHttpServletRequest, mockUriInfo, null, null, null );
            Assert.fail("Exception expected");
        }
        catch (BadRequestException  e ) {
            Assert.assertEquals( "Unable to update CI, missing or invalid id", e.getMessage() );
        }

        try {
            // An id without a colon, such as '100', is rejected with the same message as a null
            // id. '100:0' passes and moves on to the type-name check.
            svc.update( mockHttpServletRequest, mockUriInfo, "100", null, null );
            Assert.fail("Exception expected");
        }
        catch (BadRequestException  e ) {
            Assert.assertEquals( "Unable to update CI, missing or invalid id", e.getMessage() );
        }
        
        try {
            svc.update( mockHttpServletRequest, mockUriInfo, "100:0", null, null );
            Assert.fail("Exception expected");
        }
        catch (BadRequestException  e ) {
            Assert.assertEquals( "Unable to update CI, missing or invalid type name", e.getMessage() );
        }
        
        try {
            // An empty type name is treated like a null one, with the same message.
            svc.update( mockHttpServletRequest, mockUriInfo, "100:0", "", null );
            Assert.fail("Exception expected");
        }
        catch (BadRequestException  e ) {
            Assert.assertEquals( "Unable to update CI, missing or invalid type name", e.getMessage() );
        }
        
        try {
            // With a valid id and type name, a null CI is the remaining input failure. It has a
            // message that names the configuration item, not the id or type.
            svc.update( mockHttpServletRequest, mockUriInfo, "100:0", "foobar", null );
            Assert.fail("Exception expected");
        }
        catch (BadRequestException  e ) {
            Assert.assertEquals( "Unable to update CI, invalid configuration item", e.getMessage() );
        }
        
        System.out.println("\t--- 2. Session is null");

        svc = new ConfigurationItemSvcImpl(  mockSituateDirectoryManager );
        
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = null;
        }};

        // An empty CI from the no-argument constructor passes the input checks, so the session
        // check is the next thing to fail.
        CI ci = new CI();
        
        try {
            svc.update( mockHttpServletRequest, mockUriInfo, "100:0", "foobar", ci );
            Assert.fail("Exception expected");
        }
        catch (NotAuthorizedException  e ) {
            Assert.assertEquals( "HTTP 401 Unauthorized", e.getMessage() );
        }
        
        System.out.println("\t--- 3. Situate Directory is null");
        
        
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;
            
            mockSituateDirectoryManager.getDirectory( anyString );
                result = null;
        }};
        
        try {
            svc.update( mockHttpServletRequest, mockUriInfo, "100:0", "foobar", ci );
            Assert.fail("Exception expected");
        }
        catch (InternalServerErrorException  e ) {
            Assert.assertEquals( "Unable to update CI, cannot connect to directory service", e.getMessage() );
        }
        
        System.out.println("\t--- 4. Update CI with no matching class");
        
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;
            
            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
            
            // Update goes through the save operation. The CMDBException's code string decides the
            // status: noSuchClass maps to 404, and only the exception type is asserted, not its
            // message.
            mockDirectory.executeWait( (DirName) withInstanceOf( DirName.class ), "save",  (Object[]) any, 10000 );
                result = new CMDBException( "noSuchClass", null );
        }};
        
        try {
            svc.update(  mockHttpServletRequest, mockUriInfo, "100:0",  "MissingClass", ci );
            Assert.fail("Exception expected");
        }
        catch (NotFoundException  e ) {
            Assert.assertTrue( true );
        }

        System.out.println("\t--- 5. Update CI with missing key property");
        
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;
            
            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
            
            mockDirectory.executeWait( (DirName) withInstanceOf( DirName.class ), "save",  (Object[]) any, 10000 );
                // missingKeyField maps to 400. The type name passed does not matter here, because
                // the mocked save throws whatever name is given.
                result = new CMDBException( "missingKeyField", null );
        }};
        
        try {
            svc.update(  mockHttpServletRequest, mockUriInfo, "100:0",  "MissingClass", ci );
            Assert.fail("Exception expected");
        }
        catch (BadRequestException  e ) {
            Assert.assertTrue( true );
        }

        System.out.println("\t--- 6. Update CI with missing key property");
        
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;
            
            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
            
            mockDirectory.executeWait( (DirName) withInstanceOf( DirName.class ), "save",  (Object[]) any, 10000 );
                // missingRequiredProperty also maps to 400, like missingKeyField.
                result = new CMDBException( "missingRequiredProperty", null );
        }};
        
        try {
            svc.update(  mockHttpServletRequest, mockUriInfo, "100:0",  "Foobar", ci );
            Assert.fail("Exception expected");
        }
        catch (BadRequestException  e ) {
            Assert.assertTrue( true );
        }
        
        System.out.println("\t--- 7. Unable to update CI, permission denied");

        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;
            
            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
            
            mockDirectory.executeWait( (DirName) withInstanceOf( DirName.class ), "save",  (Object[]) any, 10000 );
                // The directory's permission failure on save maps to 403, the same mapping used by
                // create and delete.
                result = new com.dallara.situate.PermissionDeniedException();
        }};
        
        try {
            svc.update(  mockHttpServletRequest, mockUriInfo, "100:0",  "Foobar", ci );
            Assert.fail("Exception expected");
        }
        catch (ForbiddenException  e ) {
            Assert.assertTrue( true );
        }
        
        System.out.println("\t--- 8. Unable to update CI, object id not found");

        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;
            
            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
            
            mockDirectory.executeWait( (DirName) withInstanceOf( DirName.class ), "save",  (Object[]) any, 10000 );
                // The code notFound on save maps to 404, matching how get treats the same code.
                result = new CMDBException( "notFound", null );
        }};
        
        try {
            svc.update(  mockHttpServletRequest, mockUriInfo, "100:0",  "Foobar", ci );
            Assert.fail("Exception expected");
        }
        catch (NotFoundException  e ) {
            Assert.assertTrue( true );
        }
        
        System.out.println("\t--- 9. A successful update of an existing CI resource");

        // Built with an id, a type name, empty attributes and null. Its id matches the id in the
        // request below.
        CI ci2 = new CI("1234:0", "Asset", new Attributes(), null );
        
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;
            
            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
            
            mockDirectory.executeWait( (DirName) withInstanceOf( DirName.class ), "save",  (Object[]) any, 10000 );
                result =  "1234:0";
                
            mockUriInfo.getAbsolutePathBuilder();
                result = mockUriBuilder;
                
            // Unlike create, no path() call is recorded: the link is built straight from the
            // request's absolute path. That is why the recorded URI already ends in 1234:0.
            mockUriBuilder.build( new Object[0] );
                result = new URI( "http://localhost/configurationItems/1234:0" );
        }};
        
        Response res = svc.update( mockHttpServletRequest, mockUriInfo, "1234:0", "Foobar", ci2 );
        Assert.assertNotNull( res );
        // A successful update answers 200 OK rather than 201. Its Link entity's href is exactly
        // the request URI recorded above.
        Assert.assertEquals( Response.Status.OK.getStatusCode(), res.getStatus() );
        Link link = (Link)res.getEntity();
        Assert.assertNotNull( link );
        Assert.assertEquals("http://localhost/configurationItems/1234:0", link.getHref().toString() );

    }

    /**
     * Test of getConfigurationItemHistory method, of class ConfigurationItemSvcImpl.
     */
    @Test
    public void testGetConfigurationItemHistory() throws Exception {
        
        System.out.println("--- getConfigurationItemHistory ---");
        
        System.out.println("\t--- 1. CI id is null or empty");

        ConfigurationItemSvc svc = new ConfigurationItemSvcImpl(  mockSituateDirectoryManager );
        
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = null;
        }};


        // Validation follows the same order as update (an id with a colon, then a non-empty type
        // name) but uses its own messages. It runs before the session and before the null history
        // query are touched.
        try {
            svc.getConfigurationItemHistory( mockHttpServletRequest, mockUriInfo, null, null, null );
            Assert.fail("Exception expected");
        }
        catch (BadRequestException  e ) {
            Assert.assertEquals( "Missing or invalid configuration item id", e.getMessage() );
        }

        try {
            svc.getConfigurationItemHistory( mockHttpServletRequest, mockUriInfo, "100", null, null );
            Assert.fail("Exception expected");
        }
        catch (BadRequestException  e ) {
            Assert.assertEquals( "Missing or invalid configuration item id", e.getMessage() );
        }
        
        try {
            svc.getConfigurationItemHistory( mockHttpServletRequest, mockUriInfo, "100:0", null, null );
            Assert.fail("Exception expected");
        }
        catch (BadRequestException  e ) {
            Assert.assertEquals( "Missing or invalid type name", e.getMessage() );
        }
        
        try {
            svc.getConfigurationItemHistory( mockHttpServletRequest, mockUriInfo, "100:0", "", null );
            Assert.fail("Exception expected");
        }
        catch (BadRequestException  e ) {
            Assert.assertEquals( "Missing or invalid type name", e.getMessage() );
        }
        
        System.out.println("\t--- 2. Session is null");

        svc = new ConfigurationItemSvcImpl(  mockSituateDirectoryManager );
        
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = null;
        }};

        // A plain two-argument query is used for the error cases; the success case switches to
        // createTestHistoryQuery.
        HistoryQuery historyQuery = new HistoryQuery( 1, 2 );
        
        try {
            svc.getConfigurationItemHistory( mockHttpServletRequest, mockUriInfo, "100:0", "foobar", historyQuery );
            Assert.fail("Exception expected");
        }
        catch (NotAuthorizedException  e ) {
            Assert.assertEquals( "HTTP 401 Unauthorized", e.getMessage() );
        }
        
        System.out.println("\t--- 3. Situate Directory is null");
        
        
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;
            
            mockSituateDirectoryManager.getDirectory( anyString );
                result = null;
        }};
        
        try {
            svc.getConfigurationItemHistory( mockHttpServletRequest, mockUriInfo, "100:0", "foobar", historyQuery );
            Assert.fail("Exception expected");
        }
        catch (InternalServerErrorException  e ) {
            Assert.assertEquals( "Unable to get CI history, cannot connect to directory service", e.getMessage() );
        }
        
        System.out.println("\t--- 4. Get CI history with no matching class");
        
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;
            
            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
            
            // getHistory is expected with any argument array, so how the id, type and query are
            // packed is not fixed. noSuchClass maps to 404, as it does for update.
            mockDirectory.executeWait( (DirName) withInstanceOf( DirName.class ), "getHistory",  (Object[]) any, 10000 );
                result = new CMDBException( "noSuchClass", null );
        }};
        
        try {
            svc.getConfigurationItemHistory( mockHttpServletRequest, mockUriInfo, "100:0", "MissingClass", historyQuery );
            Assert.fail("Exception expected");
        }
        catch (NotFoundException  e ) {
            Assert.assertTrue( true );
        }
        
        System.out.println("\t--- 4. Unable to update CI, permission denied");

        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;
            
            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
            
            mockDirectory.executeWait( (DirName) withInstanceOf( DirName.class ), "getHistory",  (Object[]) any, 10000 );
                // A permission failure from getHistory maps to 403.
                result = new com.dallara.situate.PermissionDeniedException();
        }};
        
        try {
            svc.getConfigurationItemHistory( mockHttpServletRequest, mockUriInfo, "100:0",  "Foobar", historyQuery );
            Assert.fail("Exception expected");
        }
        catch (ForbiddenException  e ) {
            Assert.assertTrue( true );
        }
        
        System.out.println("\t--- 5. CI object id not found");

        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;
            
            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
            
            mockDirectory.executeWait( (DirName) withInstanceOf( DirName.class ), "getHistory", (Object[]) any, 10000 );
                // The code notFound from getHistory maps to 404.
                result = new CMDBException( "notFound", null );
        }};
        
        try {
            svc.getConfigurationItemHistory( mockHttpServletRequest, mockUriInfo, "100:0",  "Foobar", historyQuery );
            Assert.fail("Exception expected");
        }
        catch (NotFoundException  e ) {
            Assert.assertTrue( true );
        }
        
        System.out.println("\t--- 6. Successfully return CI history");

        // The success case uses a query that also sets a versions value. The directory's reply is
        // a list holding a single CI.
        historyQuery = createTestHistoryQuery();
        CI ci = new CI("1234:0", "assignedArtifact", new Attributes(), null );
        
        List<CI> ciList = new ArrayList<>();
        ciList.add( ci );
        
        new Expectations() {{
            mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
            mockHttpSession.getId();
                result = "foo";
                times = 2;
            
            mockSituateDirectoryManager.getDirectory( anyString );
                result = mockDirectory;
                
            mockUriInfo.getQueryParameters();
                result = new MultivaluedHashMap<String, String>();
            
            mockDirectory.executeWait( (DirName) withInstanceOf( DirName.class ), "getHistory", (Object[]) any, 10000 );
                // Returning a List of CI models the history reply, which the service turns into
                // the JSON string checked below.
                result = ciList;
                
            mockUriInfo.getAbsolutePathBuilder();
                result = mockUriBuilder;
                
            mockUriBuilder.build( new Object[0] );
                // Used for the links the response builds; the exact value of this URI is not
                // asserted.
                result = new URI( "http://localhost/configurationItems/1234:0/history?typeName=assignedArtifact" );
        }};
        
        Response res = svc.getConfigurationItemHistory( mockHttpServletRequest, mockUriInfo, "1234:0", "assignedArtifact", historyQuery );
        Assert.assertNotNull( res );
        // History succeeds with 200 and a String entity holding the JSON. It is printed, but its
        // content is not asserted.
        Assert.assertEquals( Response.Status.OK.getStatusCode(), res.getStatus() );
        String json = (String)res.getEntity();
        Assert.assertNotNull( json );
        System.out.println( "history JSON: " + json );
    }
    
    /**
     * Test of getOptions method, of class ConfigurationItemSvcImpl.
     */
    @Ignore
    public void testGetOptions() {
        
        System.out.println("getOptions");
        
        UriInfo            _uriInfo = null;

        ConfigurationItemSvcImpl instance = new ConfigurationItemSvcImpl( null );
        Response expResult = null;
        Response result = instance.getOptions( _uriInfo );
        Assert.assertEquals( expResult, result );
        
        Assert.fail("The test case is a prototype.");
    }

    
    /**
     * Builds a sample CI of type TestCI with three attributes, prints its JSON encoding and
     * returns it. An encoding failure is only printed, so callers get the CI whether encoding
     * works or not.
     */
    private CI createTestCI() {
        String typeName = "TestCI";
        Attributes props = new Attributes();
        props.setAttribute( "name", "foo" );
        props.setAttribute( "version", "xr-100" );
        // The update attribute holds an integer, unlike the two string attributes, so the sample
        // covers both kinds of value.
        props.setAttribute( "update", 0 );
        // The three-argument form takes the type name, the attributes and null. The update and
        // history tests use the four-argument form, which also takes an id first.
        CI ci = new CI( typeName, props, null );
        
        try {
            // The encoding is built only to be printed. A NoJSONMappingException is caught below
            // so that a mapping problem never aborts the test that asked for the CI.
            JSONUtils.JBuilder jb = JSONUtils.create();
            System.out.println( "CI JSON Encoding: " + ci.encodeJSON( jb ) );
        }
        catch (NoJSONMappingException ex) {
            System.out.println( "Failed to encode test CI" );
        }
        
        return ci;
    }
    
    /**
     * Builds the query for the successful history case: the same two constructor values used in
     * the error cases, plus a versions setting of 1.
     */
    private HistoryQuery createTestHistoryQuery() {
        HistoryQuery query = new HistoryQuery( 1, 2 );
        query.setVersions( 1 );
        
        return query;
    }
}
