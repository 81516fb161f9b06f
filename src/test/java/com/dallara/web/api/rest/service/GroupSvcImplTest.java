/*
 * Exercises the group REST service's create, update, get and list operations against JMockit mocks
 * of the servlet request, session, login service, directory and URI types, with no real directory
 * behind them. Each test walks through its failure cases in the order the service checks them:
 * request input, then the HTTP session, then the directory obtained from the login service by
 * session id, then the directory operation itself, and finally a success case. Each case records a
 * fresh Expectations block, usually builds a new service instance, and asserts which JAX-RS
 * exception comes out. Directory failures map to 403, 404 and 500, a missing session to 401, and a
 * missing directory to 503.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Acl;
import com.dallara.situate.DirName;
import com.dallara.situate.DirNameEntry;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryEnumeration;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.PermissionDeniedException;
import com.dallara.situate.SituateFactory;
import com.dallara.situate.grouping.AssetGroupConfig;
import com.dallara.situate.grouping.Group;
import com.dallara.web.auth.SituateLoginService;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.ServiceUnavailableException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import mockit.Expectations;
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
 * Tests to verify the {@link GroupSvcImpl} class functions as expected.
 */
public class GroupSvcImplTest {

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
     * Stands in for the directory the service runs group operations on; executeWait recordings
     * below decide what each operation returns or throws.
     */
    @Mocked
    private Directory mockDirectory;
    /**
     * Used only by the list test, where it plays the result of a directory search.
     */
    @Mocked
    private DirectoryEnumeration mockDirectoryEnumeration;
    /**
     * Returned from getAbsolutePathBuilder in the success cases so the service can build URIs from
     * the request path without a live request.
     */
    @Mocked
    private UriBuilder mockUriBuilder;
    @Mocked
    private DirNameEntry mockDirNameEntry;

    public GroupSvcImplTest() {
    }

    @BeforeClass
    public static void setUpClass() {
    }

    @AfterClass
    public static void tearDownClass() {
    }

    /**
     * No shared setup is needed, because each scenario records its own expectations and builds its
     * own service.
     */
    @Before
    public void setUp() {
    }

    @After
    public void tearDown() {
    }

    /**
     * Test of createGroup method
     */
    @Test
    public void testCreateGroup() throws Exception {
        System.out.println("--- createGroup ---");

        final HttpServletRequest createGroupHttpServletRequest = null;
        Object mockedAssetGroupConfig = null;
        Object mockedHttpSession = null;
        GroupSvc groupSvcImpl;
        
        System.out.println("\t 1. Invalid or missing group config");
        // The login service is the only collaborator passed in; the session and directory are
        // reached through the request and this manager during each call.
        groupSvcImpl = new GroupSvcImpl(mockSituateDirectoryManager);

        try {
            // With a null config the service rejects the request before touching the session, so
            // no expectations are recorded for this case.
            groupSvcImpl.createGroup(this.mockHttpServletRequest, this.mockUriInfo, null, null);
            fail("Exception expected");
        } catch (BadRequestException e) {
            assertEquals("Missing or invalid group config object", e.getMessage());
        }

        System.out.println("\t 2. Session is null");
        groupSvcImpl = new GroupSvcImpl(mockSituateDirectoryManager);

        // Recording getSession to return null drives the service down its no-session branch, which
        // must end in a 401.
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = null;
            }
        };

        try {
            groupSvcImpl.createGroup(this.mockHttpServletRequest, this.mockUriInfo, null, new AssetGroupConfig());
            fail("Exception expected");
        } catch (NotAuthorizedException e) {
            // The message is the default JAX-RS text for a 401, so the service must throw
            // NotAuthorizedException without a custom message for this assertion to hold.
            assertEquals("HTTP 401 Unauthorized", e.getMessage());
        }

        System.out.println("\t 3. Situate Directory is null");
        groupSvcImpl = new GroupSvcImpl(mockSituateDirectoryManager);

        // From here on, every recorded path reads the session id exactly twice; the times = 2
        // constraint makes verification fail if the service's use of the session id changes.
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;

                // anyString accepts whatever session id is passed; returning null is the "no
                // directory" case that the service turns into a 503 with its own message.
                mockSituateDirectoryManager.getDirectory(anyString);
                result = null;
            }
        };

        try {
            groupSvcImpl.createGroup(this.mockHttpServletRequest, this.mockUriInfo, null, new AssetGroupConfig());
            fail("Exception expected");
        } catch (ServiceUnavailableException e) {
            assertEquals("Unable to obtain groups resource, directory service unavailable", e.getMessage());
        }

        System.out.println("\t 4. Permission denied 401");
        groupSvcImpl = new GroupSvcImpl(mockSituateDirectoryManager);

        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                // The call passes a null parent id but the recording expects "", so the service
                // substitutes an empty string for a missing parent before calling the directory.
                // The operation name, argument array and 10000 last argument must all match for
                // this result to apply.
                mockDirectory.executeWait(withInstanceOf(DirName.class), "createGroup",
                        new Object[]{"", new AssetGroupConfig()}, 10000);
                // Assigning an exception to result makes the recorded call throw it, here
                // simulating a directory permission failure.
                result = new PermissionDeniedException();
            }
        };

        try {
            groupSvcImpl.createGroup(this.mockHttpServletRequest, this.mockUriInfo, null, new AssetGroupConfig());
            fail("Exception expected");
        } catch (ForbiddenException e) {
            // A directory PermissionDeniedException surfaces as a 403, even though the case label
            // says 401.
            assertEquals("HTTP 403 Forbidden", e.getMessage());
        }

        System.out.println("\t 5. Parent not found");

        //return parent id = 110ooo42-259c-11ea-b86c-14109fe12baa

        groupSvcImpl = new GroupSvcImpl(mockSituateDirectoryManager);

        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                // The parent id given to createGroup is passed through unchanged as the first
                // element of the argument array.
                mockDirectory.executeWait(withInstanceOf(DirName.class), "createGroup",
                        new Object[]{"110ooo42-259c-11ea-b86c-14109fe12baa", new AssetGroupConfig()}, 10000);
                // The directory's own NotFoundException, imported at the top, is thrown here; the
                // service translates it into the JAX-RS one caught below.
                result = new NotFoundException();
            }
        };

        try {
            groupSvcImpl.createGroup(this.mockHttpServletRequest, this.mockUriInfo, "110ooo42-259c-11ea-b86c-14109fe12baa", new AssetGroupConfig());
            fail("Exception expected");
        } catch (javax.ws.rs.NotFoundException e) {
            assertEquals("HTTP 404 Not Found", e.getMessage());
        }

        System.out.println("\t 6. No id of new resource returned");
        groupSvcImpl = new GroupSvcImpl(mockSituateDirectoryManager);

        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                mockDirectory.executeWait(withInstanceOf(DirName.class), "createGroup",
                        new Object[]{"110ooo42-259c-11ea-b86c-14109fe12baa", new AssetGroupConfig()}, 10000);
                // A null return from the directory, meaning no new resource id came back, must
                // become a 500 rather than a success.
                result = null;
            }
        };

        try {
            groupSvcImpl.createGroup(this.mockHttpServletRequest, this.mockUriInfo, "110ooo42-259c-11ea-b86c-14109fe12baa", new AssetGroupConfig());
            fail("Exception expected");
        } catch (InternalServerErrorException e) {
            assertEquals("HTTP 500 Internal Server Error", e.getMessage());
        }

        System.out.println("\t 7. Successfully create new group resource");
        groupSvcImpl = new GroupSvcImpl(mockSituateDirectoryManager);

        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                mockDirectory.executeWait(withInstanceOf(DirName.class), "createGroup",
                        new Object[]{"", new AssetGroupConfig()}, 10000);
                // A non-null string from the directory is treated as the id of the created group,
                // which lets the service reach its success response.
                result = "770ooo42-259c-11ea-b86c-14109fe12bcc";

                // The builder is recorded twice with the same result here, while the update and
                // get tests record it once.
                mockUriInfo.getAbsolutePathBuilder();
                result = mockUriBuilder;

                mockUriInfo.getAbsolutePathBuilder();
                result = mockUriBuilder;
            }
        };

        Response createGroupResponse;
        String strJson;

        createGroupResponse = groupSvcImpl.createGroup(this.mockHttpServletRequest, this.mockUriInfo, null, new AssetGroupConfig());
        assertNotNull(createGroupResponse);
        // Creation answers 201, unlike update, which answers 200.
        assertEquals(201, createGroupResponse.getStatus()); 

        // The entity is cast to String, so the service puts its JSON body into the response as
        // text rather than as an object.
        strJson = (String) createGroupResponse.getEntity();
        assertNotNull(strJson);
        System.out.println("JSON: " + strJson);
    }

    /**
     * Test of updateGroup method
     */
    @Test
    public void testUpdateGroup() throws Exception {
        System.out.println("--- updateGroup ---");

        final HttpServletRequest createGroupHttpServletRequest = null;
        Object mockedAssetGroupConfig = null;
        Object mockedHttpSession = null;
        GroupSvc groupSvcImpl;
        
        System.out.println("\t 1. Invalid or missing group config");
        groupSvcImpl = new GroupSvcImpl(mockSituateDirectoryManager);

        try {
            // Update validates the config first, exactly as create does, and gives the same 400
            // message.
            groupSvcImpl.updateGroup(this.mockHttpServletRequest, this.mockUriInfo, null, null);
            fail("Exception expected");
        } catch (BadRequestException e) {
            assertEquals("Missing or invalid group config object", e.getMessage());
        }

        System.out.println("\t 2. Session is null");
        groupSvcImpl = new GroupSvcImpl(mockSituateDirectoryManager);

        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = null;
            }
        };

        try {
            // A config is supplied so the session check is reached.
            groupSvcImpl.updateGroup(this.mockHttpServletRequest, this.mockUriInfo, null, new AssetGroupConfig());
            fail("Exception expected");
        } catch (NotAuthorizedException e) {
            assertEquals("HTTP 401 Unauthorized", e.getMessage());
        }

        System.out.println("\t 3. Situate Directory is null");
        groupSvcImpl = new GroupSvcImpl(mockSituateDirectoryManager);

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
            groupSvcImpl.updateGroup(this.mockHttpServletRequest, this.mockUriInfo, null, new AssetGroupConfig());
            fail("Exception expected");
        } catch (ServiceUnavailableException e) {
            assertEquals("Unable to obtain groups resource, directory service unavailable", e.getMessage());
        }

        System.out.println("\t 4. Permission denied 401");
        groupSvcImpl = new GroupSvcImpl(mockSituateDirectoryManager);

        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                // For update the argument array holds only the config; the group id is not part of
                // it, and a null group id still reaches the directory in this case.
                mockDirectory.executeWait(withInstanceOf(DirName.class), "updateGroup",
                        new Object[]{new AssetGroupConfig()}, 10000);
                // Same 403 mapping as create when the directory denies permission.
                result = new PermissionDeniedException();
            }
        };

        try {
            groupSvcImpl.updateGroup(this.mockHttpServletRequest, this.mockUriInfo, null, new AssetGroupConfig());
            fail("Exception expected");
        } catch (ForbiddenException e) {
            assertEquals("HTTP 403 Forbidden", e.getMessage());
        }

        System.out.println("\t 5. No id of new resource returned");
        groupSvcImpl = new GroupSvcImpl(mockSituateDirectoryManager);

        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                mockDirectory.executeWait(withInstanceOf(DirName.class), "updateGroup",
                        new Object[]{new AssetGroupConfig()}, 10000);
                // As with create, a null directory result is a 500.
                result = null;
            }
        };

        try {
            // An empty group id does not trigger a 400 for update, since validation only looks at
            // the config.
            groupSvcImpl.updateGroup(this.mockHttpServletRequest, this.mockUriInfo, "", new AssetGroupConfig());
            fail("Exception expected");
        } catch (InternalServerErrorException e) {
            assertEquals("HTTP 500 Internal Server Error", e.getMessage());
        }

        System.out.println("\t 7. Successfully create new group resource");
        groupSvcImpl = new GroupSvcImpl(mockSituateDirectoryManager);

        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                mockDirectory.executeWait(withInstanceOf(DirName.class), "updateGroup",
                        new Object[]{new AssetGroupConfig()}, 10000);
                // Any non-null return counts as success for update.
                result = "770ooo42-259c-11ea-b86c-14109fe12bcc";

                mockUriInfo.getAbsolutePathBuilder();
                result = mockUriBuilder;
            }
        };

        Response updateGroupResponse;
        String strJson;

        updateGroupResponse = groupSvcImpl.updateGroup(this.mockHttpServletRequest, this.mockUriInfo, "", new AssetGroupConfig());
        assertNotNull(updateGroupResponse);
        // Update answers 200 with a JSON string body.
        assertEquals(200, updateGroupResponse.getStatus());

        strJson = (String) updateGroupResponse.getEntity();
        assertNotNull(strJson);
        System.out.println("JSON: " + strJson);
    }

    /**
     * Test of getGroup method
     */
    @Test
    public void testGetGroup() throws Exception {
        System.out.println("--- getGroup ---");

        final HttpServletRequest createGroupHttpServletRequest = null;
        Object mockedAssetGroupConfig = null;
        Object mockedHttpSession = null;
        GroupSvc groupSvcImpl;

	// Shared id for the getGroup scenarios; the string literals passed to getGroup below carry the
	// same value, so the recorded argument array matches.
	final String testGroupId1 = "6h0ooo42-259c-11ea-b86c-14109fe12bfb"; 
	
        //	- If  Group ID is null or empty                     -- 400
        System.out.println("  -- 1. Group id path parameter is null or empty");
        groupSvcImpl = new GroupSvcImpl(mockSituateDirectoryManager);

        // The session is recorded as null, yet both calls below expect 400, so getGroup must
        // validate the id before it looks at the session.
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = null;
            }   
        };

        try {
            // A null id is rejected with the service's own message.
            groupSvcImpl.getGroup(this.mockHttpHeaders, this.mockHttpServletRequest, this.mockUriInfo, null);
            fail("Exception expected");
        } catch (BadRequestException e) {
            assertEquals("Missing or invalid group id", e.getMessage());
        }
        
        try {
            // An empty id is rejected the same way as null.
            groupSvcImpl.getGroup(this.mockHttpHeaders, this.mockHttpServletRequest, this.mockUriInfo, "");
            fail("Exception expected");
        } catch (BadRequestException e) {
            assertEquals("Missing or invalid group id", e.getMessage());
        }
        
        
        //	- If  Session is null                     -- 401
        System.out.println("  -- 2. Session is null");
        // A non-empty id now passes validation, so the null session is what surfaces, as a 401.
        groupSvcImpl = new GroupSvcImpl(mockSituateDirectoryManager);

        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = null;
            }
        };

        try {
            groupSvcImpl.getGroup(this.mockHttpHeaders, this.mockHttpServletRequest, this.mockUriInfo, "6h0ooo42-259c-11ea-b86c-14109fe12bfb");
            fail("Exception expected");
        } catch (NotAuthorizedException e) {
            assertEquals("HTTP 401 Unauthorized", e.getMessage());
        }

        // Cases 3 and 4 reuse the service instance built for case 2; only the recorded
        // expectations change between them.
        System.out.println("  -- 3. Situate Directory is null");

	//	- If situateDirectoryManager.getDirectory() returns null          -- 503
        new Expectations() {
            {
                // getSession returns the mocked session, whose id is read twice, and the manager
                // yields no directory, giving the 503.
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
            groupSvcImpl.getGroup(this.mockHttpHeaders, this.mockHttpServletRequest, this.mockUriInfo, "6h0ooo42-259c-11ea-b86c-14109fe12bfb");
            fail("Exception expected");
        } catch (ServiceUnavailableException e) {
            assertEquals("Unable to obtain groups resource, directory service unavailable", e.getMessage());
        }

	//	- If DirectoryException thrown                    -- 500
	System.out.println("\t--- 4. Exception thrown by Directory");
	
        // Here the directory exists but the getGroup_v2 operation fails.
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

		// Exception thrown when getGroup is called on directory
                mockDirectory.executeWait(withInstanceOf(DirName.class), "getGroup_v2",
                        new Object[]{testGroupId1}, 10000);
                // A general DirectoryException becomes a 500 whatever its code and message, since
                // only the default 500 text is asserted.
                result = new DirectoryException(1, "Some exception message");
            }
        };

        try {
            groupSvcImpl.getGroup(this.mockHttpHeaders, this.mockHttpServletRequest, this.mockUriInfo, "6h0ooo42-259c-11ea-b86c-14109fe12bfb");
            fail("Exception expected");
        } catch (InternalServerErrorException e) {
            assertEquals("HTTP 500 Internal Server Error", e.getMessage());
        }

	//	- If NotFoundException thrown: group not found        -- 404
        System.out.println("  -- 5. Situate Directory not found 404");
        groupSvcImpl = new GroupSvcImpl(mockSituateDirectoryManager);
        
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

		// Exception thrown when getGroup is called on directory
                mockDirectory.executeWait(withInstanceOf(DirName.class), "getGroup_v2",
                        new Object[]{testGroupId1}, 10000);
                // Group not found in the directory maps to 404, as in create.
                result = new NotFoundException();
            }
        };

        try {
            groupSvcImpl.getGroup(this.mockHttpHeaders, this.mockHttpServletRequest, this.mockUriInfo, "6h0ooo42-259c-11ea-b86c-14109fe12bfb");
            fail("Exception expected");
        } catch (javax.ws.rs.NotFoundException e) {
            assertEquals("HTTP 404 Not Found", e.getMessage());
        }        

	Response getGroupResponse;
        String strJson;

	// - If everything ok 200 response
        System.out.println("  -- 6. Group returned - 200");
        groupSvcImpl = new GroupSvcImpl(mockSituateDirectoryManager);
        // Builds a populated group whose id matches testGroupId1; no parent id is given.
        final Group testGroup = getTestGroup("6h0ooo42-259c-11ea-b86c-14109fe12bfb", "fooGroup", null);
 
        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;
                
                mockHttpSession.getId();
                result = "foo";
                times = 2;
                
                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;
		
                // Return the group when getGroup is called on directory
                mockDirectory.executeWait(withInstanceOf(DirName.class), "getGroup_v2",
                        new Object[]{testGroupId1}, 10000);
		// The group object becomes the directory's answer, which the service turns into the
		// response body.
		result = testGroup;

                mockUriInfo.getAbsolutePathBuilder();
                result = mockUriBuilder;
            }
        };
 
        // Only a non-null response and a non-null string entity are asserted; the status code is
        // not checked for getGroup.
        getGroupResponse = groupSvcImpl.getGroup(this.mockHttpHeaders, this.mockHttpServletRequest, this.mockUriInfo, "6h0ooo42-259c-11ea-b86c-14109fe12bfb");
        
	assertNotNull(getGroupResponse);

        strJson = (String) getGroupResponse.getEntity();
        assertNotNull(strJson);

        System.out.println(strJson);		
    }

    /**
     * Test of getGroups method
     */
    @Test
    public void testGetGroups() throws Exception {
        System.out.println("--- getGroups ---");

        final HttpServletRequest createGroupHttpServletRequest = null;
        Object mockedHttpSession = null;
        String mockType = "";
        GroupSvc groupSvcImpl;

        // getGroups has no body or id to validate, so the session check is the first failure case.
        System.out.println("\t 1. Session is null");
        groupSvcImpl = new GroupSvcImpl(mockSituateDirectoryManager);

        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = null;
            }
        };

        try {
            // The third argument is passed as null in every case of this test.
            groupSvcImpl.getGroups(this.mockHttpServletRequest, this.mockUriInfo, null);
            fail("Exception expected");
        } catch (NotAuthorizedException e) {
            assertEquals("HTTP 401 Unauthorized", e.getMessage());
        }

        System.out.println("\t 2. Situate Directory is null");
        groupSvcImpl = new GroupSvcImpl(mockSituateDirectoryManager);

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

        // A missing directory gives the same 503 message as the other operations.
        try {
            groupSvcImpl.getGroups(this.mockHttpServletRequest, this.mockUriInfo, null);
            fail("Exception expected");
        } catch (ServiceUnavailableException e) {
            assertEquals("Unable to obtain groups resource, directory service unavailable", e.getMessage());
        }

        System.out.println("\t 3. Situate Directory search has no entries");
        groupSvcImpl = new GroupSvcImpl(mockSituateDirectoryManager);

        new Expectations() {
            {
                mockHttpServletRequest.getSession();
                result = mockHttpSession;

                mockHttpSession.getId();
                result = "foo";
                times = 2;

                mockSituateDirectoryManager.getDirectory(anyString);
                result = mockDirectory;

                // The search is recorded with an empty attribute array and false as its second
                // argument; the call must match them for the enumeration mock to be returned.
                mockDirectory.search(withInstanceOf(DirName.class), false, new String[]{});
                result = mockDirectoryEnumeration;

                mockDirectoryEnumeration.next();
                // next() returning false on the first call stands for a search with no entries. The
                // service must still return a response with a JSON body rather than fail.
                result = false;

                mockUriInfo.getAbsolutePathBuilder();
                result = mockUriBuilder;
            }
        };
        Response getGroupsResponse;
        String strJson;

        // An empty search must still give a response whose entity is a non-null string.
        getGroupsResponse = groupSvcImpl.getGroups(this.mockHttpServletRequest, this.mockUriInfo, null);
        assertNotNull(getGroupsResponse);

        strJson = (String) getGroupsResponse.getEntity();
        assertNotNull(strJson);

        System.out.println(strJson);
    }

    @Ignore
    public void testDeleteGroup() {
        System.out.println("deleteGroup");
        HttpServletRequest request = null;
        UriInfo uriInfo = null;
        String groupId = "";
        GroupSvcImpl instance = null;
        Response expResult = null;
        assertEquals(expResult, instance.deleteGroup(request, uriInfo, groupId));
        // TODO review the generated test code and remove the default call to fail.
        fail("The test case is a prototype.");
    }

    /**
     * Return a test group with a filled-in group config.
     *
     * @param id string uuid id. if null or empty, then generate a new one.
     * @param groupName name set on the group config.
     * @param parentId parent group id, set only if not null or empty.
     * @return a new group instance.
     */
    private Group getTestGroup(String id, String groupName, String parentId) {
        Group group;
        AssetGroupConfig groupConfig;
        // Builds the group by hand, so the test controls every value the service serializes.
        group = new Group();

        // Only a non-null, non-empty id is used as given; otherwise a fresh GUID comes from the
        // SituateFactory singleton. The one call in this file passes a non-empty id, so the first
        // branch runs.
        if (id != null && !id.isEmpty()) {
            group.setId(id);
        } else {
            group.setId(SituateFactory.getInstance().makeGUID());
        }

        // An empty member list and a new Acl give the group non-null values for both fields.
        group.setMembers(new ArrayList<>());
        group.setAcl(new Acl());
        // The group's own name is fixed, while the config receives the groupName argument, so the
        // test group ends up with two different names.
        group.setName("foobar");

        // The parent id is set only when it is non-empty; the call above passes null, so the test
        // group has no parent.
        if ((parentId != null) && (!parentId.isEmpty())) {
            group.setParentId(parentId);
        }

        groupConfig = new AssetGroupConfig();
        groupConfig.setDescription("testing");
        // The config takes the id argument exactly as passed, not the generated GUID, when the id
        // is null or empty.
        groupConfig.setGroupId(id);
        groupConfig.setGroupName(groupName);
        groupConfig.setAdmissionType(1);
        groupConfig.setTriggerName("Trigger_test_1");
        groupConfig.setWorkflowId("ac0ooo42-259c-11ea-b86c-14109fe12bfb");

        // The config is attached last, after all of its fields have been filled in.
        group.setConfig(groupConfig);
        return group;
    }
}
