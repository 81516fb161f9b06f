/*
 * Tests AssetSvcImpl's REST operations with JMockit mocks in place of the servlet request,
 * session, URI info, login service and directory, checking which JAX-RS exception or response each
 * input and directory outcome produces. Each test builds a service around the mocked login
 * service, then records an Expectations block per case so the service sees a chosen session,
 * directory and directory result before it is called. Most cases climb the same ladder: bad input
 * is refused first, then a missing session, then a missing directory, then directory failures,
 * then success. A helper builds a fully populated asset whose id matches the one requested in the
 * lookup and add cases. A separate plain test checks how group paths are assembled from parent
 * links.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.AssetData;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryEnumeration;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.LicenseViolationException;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.PermissionDeniedException;
import com.dallara.situate.Principal;
import com.dallara.situate.grouping.Group;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.auth.SituateLoginServiceImpl;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.ServiceUnavailableException;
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
 * Mocked fields get new JMockit mocks for every test method, so recordings made in one test never
 * carry into another, and each case records only the calls whose results steer the service.
 */
public class AssetSvcImplTest {
    
    public AssetSvcImplTest() {
    }
    
    @BeforeClass
    public static void setUpClass() {
    }
    
    @AfterClass
    public static void tearDownClass() {
    }
    
    /**
     * Passed to every service built here; what its getDirectory returns for any string argument
     * decides whether a case reaches the directory at all.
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
    /**
     * Returned by getDirectory in the cases that get past the directory check; its executeWait and
     * search recordings supply either the operation result or the exception the service must
     * translate into an HTTP status.
     */
    @Mocked
    private Directory mockDirectory;
    /**
     * Returned by search in the listing cases, where next() yields false so the service sees an
     * empty result set.
     */
    @Mocked
    private DirectoryEnumeration mockDirectoryEnumeration;
    @Mocked
    private Principal mockPrincipal;
    /**
     * Handed out by getAbsolutePathBuilder on success paths so the service can build links without
     * a real request URI.
     */
    @Mocked
    private UriBuilder mockUriBuilder;
    
    @Test
    public void testConstructor() throws Exception {
        System.out.println("--- constructor ---");
        // constructor fails due to missing argument
        try {
            // A null login service must be refused at construction time, with the exact message
            // asserted below.
            new AssetSvcImpl(null);
            Assert.fail("Exception expected");
        } catch (WebApplicationException wae) {
            Assert.assertEquals("Unable get workflow resource, dirManager object is null",wae.getMessage());
        }
        
        // constructor succeeds
        try {
            // Any non-null login service is accepted, even one built with a null argument, so the
            // constructor checks only for null.
            new AssetSvcImpl(new SituateLoginServiceImpl(null));
        } catch (WebApplicationException wae) {
            Assert.fail("No exception expected");
        }   
    }
    
    @Test
    public void testGetAsset() throws Exception {
        System.out.println("--- getAssets ---");
        HttpHeaders httpHeaders = null;
        HttpServletRequest httpServletRequest = null;
        UriInfo uriInfo = null;
        
        // 1. Asset id Query parameter is null or empty
        System.out.println("\t--- 1. Asset id Query parameter is null or empty");
        AssetSvc assetSvc = new AssetSvcImpl(mockSituateDirectoryManager);
        // The double-brace form is an anonymous Expectations subclass whose initializer records
        // calls; each mocked call made inside it, followed by an assignment to result, fixes what
        // that call returns during the test.
        new Expectations(){{
            // No session is recorded. The null or empty id must be rejected with 400 whatever the
            // session state is.
            mockHttpServletRequest.getSession(); result = null;
        }};       
        try {
            assetSvc.getAsset(mockHttpHeaders,mockHttpServletRequest,mockUriInfo,null);
            Assert.fail("Exception expected");
        } catch (BadRequestException bre) {
            Assert.assertEquals("Missing or invalid asset id", bre.getMessage());
        }
        
        // An empty id is treated exactly like a null one, so both get the same 400 whatever the
        // session state.
        try {
            assetSvc.getAsset(mockHttpHeaders,mockHttpServletRequest,mockUriInfo,"");
            Assert.fail("Exception expected");
        } catch (BadRequestException bre) {
            Assert.assertEquals("Missing or invalid asset id", bre.getMessage());
        }
                
        // 2. Session is null
        System.out.println("\t--- 2. Session is null");
        assetSvc = new AssetSvcImpl(mockSituateDirectoryManager);
        new Expectations(){{
            // With no session the service must answer 401; the asserted message is the default
            // text a JAX-RS exception carries when built without a message of its own, so it shows
            // only the status.
            mockHttpServletRequest.getSession(); result = null;
        }};
        try {
            // A non-empty id passes input validation, so the missing session is what fails this
            // case.
            assetSvc.getAsset(mockHttpHeaders,mockHttpServletRequest,mockUriInfo,"6h0ooo42-259c-11ea-b86c-14109fe12bfb");
            Assert.fail("Exception expected");
        } catch (NotAuthorizedException wae) {
            Assert.assertEquals("HTTP 401 Unauthorized", wae.getMessage());
        }
                
        // 3. Situate Directory is null
        System.out.println("\t--- 3. Situate Directory is null");
        new Expectations() {{
            mockHttpServletRequest.getSession(); result = mockHttpSession;
            mockHttpSession.getId(); result = "foo";
            // times = 2 binds to the getId recording just before it, so the session id must be
            // read exactly twice on this path; adding or removing a read in the service breaks
            // every case that records it.
            times = 2;
            mockSituateDirectoryManager.getDirectory(anyString); result = null;
        }};
        try {
            assetSvc.getAsset(mockHttpHeaders,mockHttpServletRequest,mockUriInfo,"6h0ooo42-259c-11ea-b86c-14109fe12bfb");
            Assert.fail("Exception expected");
        } catch (ServiceUnavailableException wae) {
            // For a single-asset lookup, a missing directory maps to 503 with this specific
            // message, unlike the listing operations below, which use 500.
            Assert.assertEquals("Unable to obtain asset resource, directory service unavailable",wae.getMessage());
        }
        
        // 4. Exception thrown by Directory
        System.out.println("\t--- 4. Exception thrown by Directory");
        new Expectations() {{
            mockHttpServletRequest.getSession(); result = mockHttpSession;
            mockHttpSession.getId(); result = "foo";
            times = 2;
            mockSituateDirectoryManager.getDirectory(anyString); result = mockDirectory;
            // The directory call must name getAsset and carry any DirName, an empty argument array
            // and the value 10000; assigning a Throwable to result makes the mocked call throw it
            // instead of returning.
            mockDirectory.executeWait(withInstanceOf(DirName.class), "getAsset", new Object[0], 10000);
            result = new DirectoryException(1,"Some exception message");
        }};
        try {
            assetSvc.getAsset(mockHttpHeaders,mockHttpServletRequest,mockUriInfo,"6h0ooo42-259c-11ea-b86c-14109fe12bfb");
            Assert.fail("Exception expected");
        } catch (InternalServerErrorException wae) {
            // A generic DirectoryException surfaces as a bare 500 carrying the default status
            // text, not the directory's own message.
            Assert.assertEquals("HTTP 500 Internal Server Error",wae.getMessage());
        }
        
        // 5. Situate Directory not found
        System.out.println("\t--- 5. Situate Directory not found 404");
        assetSvc = new AssetSvcImpl(mockSituateDirectoryManager);
        new Expectations() {{
            mockHttpServletRequest.getSession(); result = mockHttpSession;
            mockHttpSession.getId(); result = "foo";
            times = 2;
            mockSituateDirectoryManager.getDirectory(anyString); result = mockDirectory;
            mockDirectory.executeWait(withInstanceOf(DirName.class), "getAsset", new Object[0], 10000);
            // The directory's NotFoundException must be turned into the JAX-RS exception of the
            // same simple name, which is why the catch below is fully qualified.
            result = new NotFoundException();
        }};          
        try {
            assetSvc.getAsset(mockHttpHeaders,mockHttpServletRequest,mockUriInfo,"6h0ooo42-259c-11ea-b86c-14109fe12bfb");
            Assert.fail("Exception expected");
        } catch (javax.ws.rs.NotFoundException wae) {
            Assert.assertEquals("HTTP 404 Not Found",wae.getMessage());
        }
        
        // 6. Asset data returned
        System.out.println("\t--- 6. Asset data returned - 200");
        assetSvc = new AssetSvcImpl(mockSituateDirectoryManager);
        // Declared final because the anonymous Expectations subclass below captures it.
        final AssetData ad = getTestAssetData(); 
        new Expectations() {{
            mockHttpServletRequest.getSession(); result = mockHttpSession;
            mockHttpSession.getId(); result = "foo";
            times = 2;
            mockSituateDirectoryManager.getDirectory(anyString); result = mockDirectory;
            mockDirectory.executeWait(withInstanceOf(DirName.class), "getAsset", new Object[0], 10000);
            result = ad;
            // The success path builds a URI from the absolute path, so a builder mock must be
            // returned for it.
            mockUriInfo.getAbsolutePathBuilder(); result = mockUriBuilder;
        }};
        
        Response resp = assetSvc.getAsset(mockHttpHeaders,mockHttpServletRequest,mockUriInfo,"6h0ooo42-259c-11ea-b86c-14109fe12bfb");
        Assert.assertNotNull(resp);
    }

    @Test
    public void testGetAssets() throws Exception {
        System.out.println("--- getAssets ---");
        HttpServletRequest httpServletRequest = null;
        UriInfo uriInfo = null;
        String getAsset = "";
        
        // 1. Session is null
        System.out.println("\t--- 1. Session is null");
        AssetSvc assetSvc = new AssetSvcImpl(mockSituateDirectoryManager);
        new Expectations(){{
            mockHttpServletRequest.getSession(); result = null;
        }};       
        try {
            assetSvc.getAssets(mockHttpServletRequest,mockUriInfo,null,null);
            Assert.fail("Exception expected");
        } catch (NotAuthorizedException wae) {
            Assert.assertEquals("HTTP 401 Unauthorized", wae.getMessage());
        }
        
        // 2. Situate Directory is null
        System.out.println("\t--- 2. Situate Directory is null");
        new Expectations(){{
            mockHttpServletRequest.getSession(); result = mockHttpSession;
            mockHttpSession.getId(); result = "foo";
            times = 2;
            mockSituateDirectoryManager.getDirectory(anyString); result = null;
        }};
        try {
            assetSvc.getAssets(mockHttpServletRequest,mockUriInfo,null,null);
            Assert.fail("Exception expected");
        } catch (InternalServerErrorException wae) {
            // For listings, a missing directory gives 500 with its own message, not the 503 used
            // by single-asset lookup and add.
            Assert.assertEquals("Unable to get assets, cannot connect to directory service",wae.getMessage());
        }
        
        // 3. Situate Directory search has no entries
        System.out.println("\t--- 3. Situate Directory search has no entries");
        int entryCount = 0;
        new Expectations(){{
            mockHttpServletRequest.getSession(); result = mockHttpSession;
            mockHttpSession.getId(); result = "foo";
            times = 2;
            mockSituateDirectoryManager.getDirectory(anyString); result = mockDirectory;
            // times = 1 requires the service to read the query parameters exactly once; the empty
            // map means the request carries no query parameters.
            mockUriInfo.getQueryParameters(); result = new MultivaluedHashMap(); times = 1;
            // The search must be made with any DirName, false and an empty String array for the
            // listing to be served.
            mockDirectory.search(withInstanceOf(DirName.class), false, new String[0]);
                result = mockDirectoryEnumeration;
            // A false from next() marks the end of the enumeration, so this case lists zero assets
            // and must still return a Response.
            mockDirectoryEnumeration.next(); result = false;
            // The builder is recorded so the service can still build its links when the listing
            // has zero entries.
            mockUriInfo.getAbsolutePathBuilder(); result = mockUriBuilder;
        }};
        Response resp = assetSvc.getAssets(mockHttpServletRequest,mockUriInfo,null,null);
        Assert.assertNotNull(resp);
        // The entity must be a String holding the JSON body; any other entity type would make this
        // cast throw ClassCastException.
        String assetJson = (String)resp.getEntity();
        Assert.assertNotNull(assetJson);
        System.out.println(assetJson);
    }
    
    
    @Test()
    public void testGetAssetsInGroup() throws Exception {
        System.out.println("--- getAssetsInGroup ---");
        HttpServletRequest httpServletRequest = null;
        UriInfo uriInfo = null;
        String group = "";
        
        // 1. Null or missing group
        System.out.println("\t--- 1. Null or empty group");
        AssetSvcImpl assetSvc = new AssetSvcImpl(mockSituateDirectoryManager);
        try {
            // No expectations are recorded for this case, so a null or empty group must be refused
            // with 400 before any session or directory result could matter.
            assetSvc.getAssetsInGroup(mockHttpServletRequest, mockUriInfo, null);
            Assert.fail("Exception expected");
        } catch (BadRequestException wae) {
            Assert.assertEquals("Missing or invalid group", wae.getMessage());
        }
        
        try {
            assetSvc.getAssetsInGroup(mockHttpServletRequest, mockUriInfo, "");
            Assert.fail("Exception expected");
        } catch (BadRequestException wae) {
            Assert.assertEquals("Missing or invalid group", wae.getMessage());
        }
        
        // 2. Session is null
        System.out.println("\t--- 2. Session is null");
        assetSvc = new AssetSvcImpl(mockSituateDirectoryManager);
        new Expectations(){{
            mockHttpServletRequest.getSession(); result = null;
        }};       
        try {
            assetSvc.getAssetsInGroup(mockHttpServletRequest, mockUriInfo, "group1");
            Assert.fail("Exception expected");
        } catch (NotAuthorizedException wae) {
            Assert.assertEquals("HTTP 401 Unauthorized", wae.getMessage());
        }
        
        // 3. Situate Directory is null
        System.out.println("\t--- 3. Situate Directory is null");
        new Expectations() {{
            mockHttpServletRequest.getSession(); result = mockHttpSession;
            mockHttpSession.getId(); result = "foo";
            times = 2;
            mockSituateDirectoryManager.getDirectory(anyString); result = null;
        }};
        try {
            assetSvc.getAssetsInGroup(mockHttpServletRequest, mockUriInfo, "group1");
            Assert.fail("Exception expected");
        } catch (InternalServerErrorException wae) {
            Assert.assertEquals("Unable to get assets, cannot connect to directory service",wae.getMessage());
        }
        
        // 4. Group is All
        System.out.println("\t--- 4. Group is 'All'");
        new Expectations(){{
            mockHttpServletRequest.getSession(); result = mockHttpSession;
            mockHttpSession.getId(); result = "foo";
            times = 2;
            mockSituateDirectoryManager.getDirectory(anyString); result = mockDirectory;
            mockUriInfo.getQueryParameters(); result = new MultivaluedHashMap(); times = 1;
            mockDirectory.search(withInstanceOf(DirName.class), false, new String[0]);
                result = mockDirectoryEnumeration;
            mockDirectoryEnumeration.next(); result = false;
            mockUriInfo.getAbsolutePathBuilder(); result = mockUriBuilder;
        }};
        // The recordings match the plain listing case exactly, so the group name all must be
        // served by the same directory search as an unfiltered listing, with no group lookup
        // recorded.
        Response resp = assetSvc.getAssetsInGroup(mockHttpServletRequest, mockUriInfo, "all");
        Assert.assertNotNull(resp);
        String assetJson = (String)resp.getEntity();
        Assert.assertNotNull(assetJson);
        System.out.println(assetJson);
        
        // 5. Group not found
        System.out.println("\t--- 5. Group not found, no assets");
        new Expectations(){{
            {
                mockHttpServletRequest.getSession(); result = mockHttpSession;
                mockHttpSession.getId(); result = "foo";
                times = 2;
                mockSituateDirectoryManager.getDirectory(anyString); result = mockDirectory;
                mockUriInfo.getQueryParameters(); result = new MultivaluedHashMap(); times = 1;
                mockDirectory.search(withInstanceOf(DirName.class), false, new String[0]);
                    // next() is not recorded here, so it returns the mock default of false and the
                    // search yields no assets before the group lookup.
                    result = mockDirectoryEnumeration;
                mockHttpServletRequest.getSession(); result = mockHttpSession;
                mockHttpSession.getId(); result = "foo";
                mockSituateDirectoryManager.getDirectory(anyString); result = mockDirectory;
                // The group lookup runs as executeWait of getGroups with a null argument array;
                // the directory NotFoundException thrown there must become a JAX-RS 404 for an
                // unknown group name.
                mockDirectory.executeWait(withInstanceOf(DirName.class), "getGroups", null, 10000);
                    result = new NotFoundException();
            }
        }};
        try {
            assetSvc.getAssetsInGroup(mockHttpServletRequest, mockUriInfo, "missingGroup");
            Assert.fail("Exception expected"); 
        } catch (javax.ws.rs.NotFoundException nfe) {
            Assert.assertEquals("HTTP 404 Not Found", nfe.getMessage());            
        }        
    }

    /**
     * Test of deleteAsset method, of class AssetSvcImpl.
     */
    @Ignore
    public void testDeleteAsset() {
        System.out.println("deleteAsset");
        HttpServletRequest httpServletRequest = null;
        UriInfo uriInfo = null;
        String asset = "";
        String group = "";
        AssetSvcImpl instance = null;
        Object expResult = null;
        Object result = instance.deleteAsset(httpServletRequest, uriInfo, asset, group);
        Assert.assertEquals(expResult, result);
        // TODO review the generated test code and remove the default call to fail.
        Assert.fail("The test case is a prototype.");
    }

    /**
     * Test of addAsset method, of class AssetSvcImpl.
     */
    @Test()
    public void testAddAsset() throws Exception {
        System.out.println("addAsset");
        System.out.println("--- addAsset ---");
        HttpServletRequest httpServletRequest = null;
        UriInfo uriInfo = null;
        AssetData assetJson = null;
        
        // 1. Invalid or missing asset json
        System.out.println("\t--- 1. Invalid or missing asset json");
        AssetSvc assetSvc = new AssetSvcImpl(mockSituateDirectoryManager);
        try {
            // A null asset body is refused with 400 before the request is consulted, so this case
            // needs no recordings.
            assetSvc.addAsset(mockHttpServletRequest, mockUriInfo, null);
            Assert.fail("Exception expected");
        } catch (BadRequestException wae) {
            Assert.assertEquals("Invalid or missing asset data", wae.getMessage());
        }
        
        // 2. Session is null
        System.out.println("\t--- 2. Session is null");
        assetSvc = new AssetSvcImpl(mockSituateDirectoryManager);
        new Expectations(){{
            mockHttpServletRequest.getSession(); result = null;
        }};       
        try {
            // An empty AssetData is non-null and passes the input check, so these cases reach the
            // session and directory checks.
            assetSvc.addAsset(mockHttpServletRequest, mockUriInfo, new AssetData());
            Assert.fail("Exception expected");
        } catch (NotAuthorizedException wae) {
            Assert.assertEquals("HTTP 401 Unauthorized", wae.getMessage());
        }
        
        // 3. Situate Directory is null
        System.out.println("\t--- 3. Situate Directory is null");
        new Expectations() {{
            mockHttpServletRequest.getSession(); result = mockHttpSession;
            mockHttpSession.getId(); result = "foo";
            times = 2;
            mockSituateDirectoryManager.getDirectory(anyString); result = null;
        }};
        try {
            assetSvc.addAsset(mockHttpServletRequest, mockUriInfo, new AssetData());
            Assert.fail("Exception expected");
        } catch (ServiceUnavailableException wae) {
            // Like lookup, add maps a missing directory to 503 with the same message.
            Assert.assertEquals("Unable to obtain asset resource, directory service unavailable",wae.getMessage());
        }
       
        // 4. Permission denied
        System.out.println("\t--- 4. Permission denied 401");
        assetSvc = new AssetSvcImpl(mockSituateDirectoryManager);
        final AssetData ad = getTestAssetData();
        new Expectations(){{
            mockHttpServletRequest.getSession(); result = mockHttpSession;
            mockHttpSession.getId(); result = "foo";
            times = 2;
            mockSituateDirectoryManager.getDirectory(anyString); result = mockDirectory;
            // The directory must receive addAsset with an argument array holding the asset and two
            // empty strings; a PermissionDeniedException there becomes 403.
            mockDirectory.executeWait(withInstanceOf(DirName.class), "addAsset", new Object[] {ad,"",""}, 10000); result = new PermissionDeniedException();
        }};
        try {
            assetSvc.addAsset(mockHttpServletRequest, mockUriInfo, ad);
            Assert.fail("Exception expected");
        } catch (ForbiddenException  fe) {
            Assert.assertEquals("HTTP 403 Forbidden", fe.getMessage());
        }
        
        // 5. License violation
        System.out.println("\t--- 5. License violation");
        assetSvc = new AssetSvcImpl(mockSituateDirectoryManager);
        new Expectations(){{
            mockHttpServletRequest.getSession(); result = mockHttpSession;
            mockHttpSession.getId(); result = "foo";
            times = 2;
            mockSituateDirectoryManager.getDirectory(anyString); result = mockDirectory;
            // A LicenseViolationException is also reported as 403, so a client cannot tell it from
            // a permission failure by status alone.
            mockDirectory.executeWait(withInstanceOf(DirName.class), "addAsset", new Object[] {ad,"",""}, 10000); result = new LicenseViolationException();
        }};
        try {
            assetSvc.addAsset(mockHttpServletRequest, mockUriInfo, ad);
            Assert.fail("Exception expected");
        } catch (ForbiddenException  fe) {
            Assert.assertEquals("HTTP 403 Forbidden", fe.getMessage());
        }        
        
        // 6. Failed to get ad id back from directory
        System.out.println("\t--- 6. Failed to get Id back");
        assetSvc = new AssetSvcImpl(mockSituateDirectoryManager);
        new Expectations(){{
            mockHttpServletRequest.getSession(); result = mockHttpSession;
            mockHttpSession.getId(); result = "foo";
            times = 2;
            mockSituateDirectoryManager.getDirectory(anyString); result = mockDirectory;
            // A null result from the directory means no new id came back, which the service must
            // report as 500.
            mockDirectory.executeWait(withInstanceOf(DirName.class), "addAsset", new Object[] {ad,"",""}, 10000); result = null;
        }};
        try {
            assetSvc.addAsset(mockHttpServletRequest, mockUriInfo, ad); 
            Assert.fail("Exception expected");
        } catch (InternalServerErrorException  isee) {
            Assert.assertEquals("HTTP 500 Internal Server Error", isee.getMessage());
        }        
        
        // 7. Successful asset add
        System.out.println("\t--- 7. Successful asset add");
        assetSvc = new AssetSvcImpl(mockSituateDirectoryManager);
        new Expectations(){{
            mockHttpServletRequest.getSession(); result = mockHttpSession;
            mockHttpSession.getId(); result = "foo";
            times = 2;
            mockSituateDirectoryManager.getDirectory(anyString); result = mockDirectory;
            // Returning an id string is the success signal; the response must then be 201 Created
            // with a String JSON entity.
            mockDirectory.executeWait(withInstanceOf(DirName.class), "addAsset", new Object[] {ad,"",""}, 10000); result = "6h0ooo42-259c-11ea-b86c-14109fe12bfb";
            // The path builder is recorded twice, both recordings returning the same builder mock.
            mockUriInfo.getAbsolutePathBuilder(); result = mockUriBuilder;
            mockUriInfo.getAbsolutePathBuilder(); result = mockUriBuilder;
        }};
        Response resp = assetSvc.addAsset(mockHttpServletRequest, mockUriInfo, ad);
        Assert.assertNotNull(resp);
        Assert.assertEquals(Response.Status.CREATED.getStatusCode(), resp.getStatus());
        String assetJson2 = (String)resp.getEntity();
        Assert.assertNotNull(assetJson2); 
        System.out.println("JSON: "+assetJson2);        
    }

    /**
     * Test of getOptions method, of class AssetSvcImpl.
     */
    @Ignore
    public void testGetOptions() {
        System.out.println("getOptions");
        HttpServletRequest httpServletRequest = null;
        AssetSvcImpl instance = null;
        Object expResult = null;
        Object result = instance.getOptions((UriInfo) null);
        Assert.assertEquals(expResult, result);
        // TODO review the generated test code and remove the default call to fail.
        Assert.fail("The test case is a prototype.");
    }

    /**
     * Test of buildGroupDir method, of class AssetSvcImpl.
     */
    @Test
    public void testBuildGroupDir() {
           
        AssetSvcImpl instance = new AssetSvcImpl(mockSituateDirectoryManager);
        
        // The groups form a tree through parent ids: b and f sit under a, d under b, e under c,
        // while a and c have no parent set and act as roots.
        Group groupA = new Group();
        groupA.setName("a");
        groupA.setId("a1234");
                
        Group groupB = new Group();
        groupB.setName("b");
        groupB.setId("b1234");
        groupB.setParentId(groupA.getId());
        
        Group groupC = new Group();
        groupC.setName("c");
        groupC.setId("c1234");
        
        Group groupD = new Group();
        groupD.setName("d");
        groupD.setId("d1234");
        groupD.setParentId(groupB.getId());
        
        Group groupE = new Group();
        groupE.setName("d");
        groupE.setId("e1234");
        groupE.setParentId(groupC.getId());
        
        Group groupF = new Group();
        groupF.setId("f1234");
        groupF.setName("f");
        groupF.setParentId(groupA.getId());
        
        // The list starts with e, a and b in that order, so b's parent must be found by id, not by
        // position, even though the unrelated e comes first.
        List<Group> groups = new ArrayList<Group>();
        groups.add(groupE);
        groups.add(groupA);
        groups.add(groupB);
        
        // b's group dir
        String result = instance.buildGroupDir(groups, groupB);
        Assert.assertNotNull(result);
        // Worked path: b's parent id a1234 resolves to group a, which has no parent, so the names
        // are joined root first as a/b.
        Assert.assertEquals("a/b", result);
        
        groups.add(groupC);
        groups.add(groupD);
        groups.add(groupF);
        
        // f's group dir
        result = instance.buildGroupDir(groups, groupF);
        Assert.assertNotNull(result);
        // After c, d and f are added, f also hangs off a, and its path must be a/f with no trace
        // of its sibling b.
        Assert.assertEquals("a/f", result);
        
        // d's group dir
        result = instance.buildGroupDir(groups, groupD);
        Assert.assertNotNull(result);
        // Two levels up: d's parent b1234 gives b, b's parent a1234 gives a, so the result is
        // a/b/d with the target's own name as the last segment.
        Assert.assertEquals("a/b/d", result);
        
        System.out.println("group dir: "+result);
    }
    
  
    /**
     * Builds a fully populated asset whose id matches the id requested in the getAsset cases and
     * passed in the addAsset recordings; no assertion here reads the key string, so it is only
     * carried as asset data.
     */
    private AssetData getTestAssetData() {
        final String key = "-----BEGIN PUBLIC KEY-----\nMIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAt8Qa9VpUllsriAKxOXZM\niHzZ6HY3DA+uNPMDwd6r43YN7jVCny+LBzM+S7IZ2FX1KF08FgQTiyeWOWLl3LnC\nPeBPUcUpYLDEfzVdXJaZ8kfII/nZvTNv3dC1sOwY6OjyylmPxcz2+x+Lo5G6g8HI\n8prhhUxnj8/YTkGGTEt2fFirSKZKE3GPeTDNyxcAfXEMhYf1YIIhogxWNuQGloJi\npHslUNLmS2Iw6laeIRxAPqQY1Lve/mTrN8deAlFksAAg5Xf/XSKSBUcwnbjIrppx\nEv1VzGh0UzMpkJiXgG9J4vZOsoZJp84mqSr/4EPna7XHqkRoTOAvi57G2J7jkixX\nPCJmiYI9OuVDGa4rMYTM1rdZjwkKvckIrbYZw9auMQLyZkPHMdZMDMYYV/x6/CN4\niLYAxZw72QS13Bd9tnzFZGnJgFoOxXygnhX3HpYEg8G0r+khpfVoTrYn0d+LzIM9\nvEzXw0rn3M79bK1B/tEgaqZAQeJ3rof4K6YTxpn7/d9NpmqKeKU/pYArWDP8An/S\nQvqBZHupLdfgIxRxydkQAJIWqHyNZlvjSrAZcCP+u/VhoUP9aLyuXtxXfUhw3tgc\nN9vg/S6vnGuHzkiQOkBlzx3v84KwGj7AnHI8INeRWIimdfisRLBGL6NkiCKSlAW0\nwyabNU1KYeblMR12dSkUaP0CAwEAAQ==\n-----END PUBLIC KEY-----";
        AssetData a = new AssetData("xonatest","xonatest",14000,14001,"testing",key);
        a.setDistro("CentOS Linux release 7.0.1406 (Core)");
        a.setAgentBuild("22289");
        a.setAgentId("d6959066-1db6-11ea-a51f-6be415b28b7f");
        a.setAgentUpdate("4");
        a.setAuth("PAM-local,H-xonalocal11,H-d6959066-1db6-11ea-a51f-6be415b28b7f");
        a.setRelease("3.10.0-123.el7.x86_64");
        a.setDescription("testing");
        a.setArchTag("Linux-RedHat-2.6-x86_64-64");
        a.setVersion("#1 SMP Mon Jun 30 12:09:22 UTC 2014");
        a.setMachine("x86_64");
        a.setSysname("Linux");
        a.setAlias(false);
        a.setAgentVersion("situate-2.0.0");
        a.setId("6h0ooo42-259c-11ea-b86c-14109fe12bfb");
        return a;
    }
    
    /**
     * Builds a list holding one group with no name or id set, whose only member is the same asset
     * id used above.
     */
    private List<Group> getTestGroupData() {
        List<Group> groups = new ArrayList<Group>();
        Group g = new Group();
        List<String> members = new ArrayList<String>();
        members.add("6h0ooo42-259c-11ea-b86c-14109fe12bfb");
        g.setMembers(members);
        groups.add(g);
        return groups;
    }
    
}
