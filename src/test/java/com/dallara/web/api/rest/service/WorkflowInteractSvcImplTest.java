/*
 * Unit tests for WorkflowInteractSvcImpl using JUnit 4 and JMockit. The service's collaborators
 * are @Mocked fields: login service, request, session, headers, URI info, directory, search
 * enumeration, name entry, principal and URI builder. Most scenarios record an Expectations block
 * listing the calls the handler should make and what they return. They then invoke the handler and
 * check the JAX-RS exception or Response it produces. The scenarios in one method run in sequence
 * against one service instance, following the handler's own checks: session, directory, id, then
 * search results.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Attribute;
import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.DirNameEntry;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryEnumeration;
import com.dallara.situate.Principal;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.auth.SituateLoginServiceImpl;
import com.dallara.web.model.AttributesResourceEntries;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;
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

public class WorkflowInteractSvcImplTest
{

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
  private DirNameEntry mockDirNameEntry;
  @Mocked
  private Principal mockPrincipal;
  @Mocked
  private UriBuilder mockUriBuilder;

  public WorkflowInteractSvcImplTest()
  {
  }

  /**
   * The lifecycle hooks are empty because all state comes from the mocked fields and the
   * Expectations recorded inside each test.
   */
  @BeforeClass
  public static void setUpClass()
  {
  }

  @AfterClass
  public static void tearDownClass()
  {
  }

  @Before
  public void setUp()
  {
  }

  @After
  public void tearDown()
  {
  }

  @Test
  public void testConstructor()
    throws Exception
  {
    // Covers both constructor branches: a null login service must throw, a real one must not.
    System.out.println("--- constructor ---");
    // create with a null SituateLoginService
    try
    {
      // The assertion below compares the exact text the constructor builds, so changing that
      // message breaks this test.
      new WorkflowInteractSvcImpl(null);
      Assert.fail("Exception expected");
    }
    catch (WebApplicationException wae)
    {
      Assert.assertEquals("Unable get workflowInteract resource, dirManager object is null",
                          wae.getMessage());
    }

    // do it again with a SituateLoginService object
    new WorkflowInteractSvcImpl(new SituateLoginServiceImpl(null));
  }

  @Ignore
  public void testGetPendingInteractTaskForWorkflow()
    throws Exception
  {
    System.out.println("getPendingInteractTaskForWorkflow");

    WorkflowInteractSvc wis;
    System.out.println("\t--- 1. Session is null");
    // One instance serves all five scenarios, since the handler keeps no per-request state in its
    // fields.
    wis = new WorkflowInteractSvcImpl(mockSituateDirectoryManager);

    new Expectations()
    {
      {
        mockHttpServletRequest.
          getSession();
        // A null session drives the 401 branch before any other mock is touched. The single String
        // passed to NotAuthorizedException is taken as a challenge, so the message is the JAX-RS
        // default "HTTP 401 Unauthorized".
        result = null;
      }
    };

    try
    {
      wis.getPendingInteractTaskForWorkflow(mockHttpHeaders,
                                            mockHttpServletRequest,
                                            mockUriInfo,
                                            "12343-112-34");
      Assert.fail("Exception expected");
    }
    catch (NotAuthorizedException ae)
    {
      Assert.assertEquals("HTTP 401 Unauthorized",
                          ae.getMessage());
    }

    System.out.println("\t--- 2. Situate Directory is null");

    new Expectations()
    {
      {
        mockHttpServletRequest.
          getSession();
        result = mockHttpSession;

        mockHttpSession.
          getId();
        result = "foo";
        // Two calls are expected because the handler reads getId() twice on this path: once in the
        // null check and once as the key passed to getDirectory.
        times = 2;

        mockSituateDirectoryManager.
          getDirectory(anyString);
        // A null Directory drives the 500 branch; the assertion relies on the message the handler
        // passes to InternalServerErrorException.
        result = null;
      }
    };

    try
    {
      wis.getPendingInteractTaskForWorkflow(mockHttpHeaders,
                                            mockHttpServletRequest,
                                            mockUriInfo,
                                            "12343-112-34");
      Assert.fail("Exception expected");
    }
    catch (InternalServerErrorException isee)
    {
      Assert.assertEquals("Unable to get workflowInteract resource, cannot connect to directory service",
                          isee.getMessage());
    }

    System.out.println("\t--- 3. Workflow resource returned from approved queue");

    // Empty expectations suffice: a null id is rejected with 400 before the handler reads the
    // request, so no collaborator is called.
    new Expectations()
    {
    };

    try
    {
      wis.getPendingInteractTaskForWorkflow(mockHttpHeaders,
                                            mockHttpServletRequest,
                                            mockUriInfo,
                                            null);
      Assert.fail("Exception expected");
    }
    catch (BadRequestException bre)
    {
      Assert.assertEquals("HTTP 400 Bad Request",
                          bre.getMessage());
    }

    System.out.println("\t--- 4. WorkflowInteract resource not found");

    new Expectations()
    {
      {
        mockHttpServletRequest.
          getSession();
        result = mockHttpSession;

        mockHttpSession.
          getId();
        result = "foo";
        times = 2;

        mockSituateDirectoryManager.
          getDirectory(anyString);
        result = mockDirectory;

        // Matches the search for any DirName argument, returning the mocked enumeration.
        mockDirectory.
          search(withInstanceOf(DirName.class), false, new String[0]);
        result = mockDirectoryEnumeration;

        mockDirectory.getLoginPrincipal();
        result = mockPrincipal;

        mockPrincipal.getSituateDomain();
        result = "testing";

        // A null list makes the handler skip its get(0) lookup of the first acceptable media type.
        mockHttpHeaders.getAcceptableMediaTypes();
        result = null;

        // With next() false on the first call the loop never runs and resourceEntry stays null.
        // The library's NotFoundException is then mapped to the JAX-RS one, whose default message
        // is asserted below.
        mockDirectoryEnumeration.
          next();
        result = false;
      }
    };

    try
    {
      wis.getPendingInteractTaskForWorkflow(mockHttpHeaders,
                                            mockHttpServletRequest,
                                            mockUriInfo,
                                            "12343-112-34");
      Assert.fail("Exception expected");
    }
    catch (NotFoundException nfe)
    {
      System.out.println("IS IT HERE");
      Assert.assertEquals("HTTP 404 Not Found",
                          nfe.getMessage());
    }

    // Returned by getAttributes() in scenario 5. The handler matches on the name entry's id
    // recorded below, not on these values, which are only copied into the response entry.
    Attributes attrs = new Attributes();
    attrs.setAttribute("id", "taskid01");
    attrs.setAttribute("to", "mail@test.org");
    attrs.setAttribute("choices", "foo,bar");
    attrs.setAttribute("guids", "123,456");
    attrs.setAttribute("taskName", "interact_test");
    attrs.setAttribute("workflowName", "workflow_test");
    attrs.setAttribute("workflowInstanceId", "guid123");

    System.out.println("\t--- 5. WorkflowInteract resource found");

    new Expectations()
    {
      {
        mockHttpServletRequest.
          getSession();
        result = mockHttpSession;

        mockHttpSession.
          getId();
        result = "foo";
        times = 2;

        mockSituateDirectoryManager.
          getDirectory(anyString);
        result = mockDirectory;

        mockDirectory.
          search(withInstanceOf(DirName.class), false, new String[0]);
        result = mockDirectoryEnumeration;

        mockDirectory.getLoginPrincipal();
        result = mockPrincipal;

        mockPrincipal.getSituateDomain();
        result = "testing";

        mockHttpHeaders.getAcceptableMediaTypes();
        result = null;

        // next() is recorded as true and then false, giving one pass through the loop. The name
        // entry's id is "taskid01", equal to the requested id, so attrs becomes the returned entry
        // and getAbsolutePathBuilder is used once for its self link.
        mockDirectoryEnumeration.
          next();
        result = true;

        mockDirectoryEnumeration.
          getName();
        result = mockDirNameEntry;

        mockDirNameEntry.getAttribute("id");
        result = new Attribute("taskid01");

        mockDirectoryEnumeration.getAttributes();
        result = attrs;

        mockUriInfo.getAbsolutePathBuilder();
        result = mockUriBuilder;

        mockDirectoryEnumeration.
          next();
        result = false;

      }
    };

    // Only checks that a Response comes back; neither its status nor its entity is asserted.
    Assert.assertNotNull(wis.getPendingInteractTaskForWorkflow(mockHttpHeaders,
                                                               mockHttpServletRequest,
                                                               mockUriInfo,
                                                               "taskid01"));

  }

  @Ignore
  public void testGetPendingInteractTasks()
    throws Exception
  {
    System.out.println("getPendingInteractTasks");

    WorkflowInteractSvc wis;
    System.out.println("\t--- 1. Session is null");
    wis = new WorkflowInteractSvcImpl(mockSituateDirectoryManager);

    // Same first two scenarios as the single-task test: null session gives 401, null Directory
    // gives 500.
    new Expectations()
    {
      {
        mockHttpServletRequest.
          getSession();
        result = null;
      }
    };

    try
    {
      wis.getPendingInteractTasks(mockHttpHeaders,
                                  mockHttpServletRequest,
                                  mockUriInfo);
      Assert.fail("Exception expected");
    }
    catch (NotAuthorizedException ae)
    {
      Assert.assertEquals("HTTP 401 Unauthorized",
                          ae.getMessage());
    }

    System.out.println("\t--- 2. Situate Directory is null");

    new Expectations()
    {
      {
        mockHttpServletRequest.
          getSession();
        result = mockHttpSession;

        mockHttpSession.
          getId();
        result = "foo";
        // Again two reads of the session id: the null check and the getDirectory key.
        times = 2;

        mockSituateDirectoryManager.
          getDirectory(anyString);
        result = null;
      }
    };

    try
    {
      wis.getPendingInteractTasks(mockHttpHeaders,
                                  mockHttpServletRequest,
                                  mockUriInfo);
      Assert.fail("Exception expected");
    }
    catch (InternalServerErrorException isee)
    {
      Assert.assertEquals("Unable to get workflowInteract resource, cannot connect to directory service",
                          isee.getMessage());
    }

    System.out.println("\t--- 3. No entries found");

    // Scenario 3: a search with no results must yield 204 rather than an empty list.
    new Expectations()
    {
      {
        mockHttpServletRequest.
          getSession();
        result = mockHttpSession;

        mockHttpSession.
          getId();
        result = "foo";
        times = 2;

        mockSituateDirectoryManager.
          getDirectory(anyString);
        result = mockDirectory;

        mockHttpHeaders.getAcceptableMediaTypes();
        result = null;

        mockDirectory.
          search(withInstanceOf(DirName.class), false, new String[0]);
        result = mockDirectoryEnumeration;

        mockDirectory.getLoginPrincipal();
        result = mockPrincipal;

        mockPrincipal.getSituateDomain();
        result = "testing";

        mockDirectoryEnumeration.
          next();
        result = false;
      }
    };

    Response r = wis.getPendingInteractTasks(mockHttpHeaders,
                                             mockHttpServletRequest,
                                             mockUriInfo);
    Assert.assertNotNull(r);
    // 204 comes from the NO_CONTENT branch, taken when the handler's list stays empty.
    Assert.assertEquals(204L, r.getStatus());

    System.out.println("\t--- 4. Returns multiple entries");

    Attributes attrs = new Attributes();
    attrs.setAttribute("id", "taskid01");
    attrs.setAttribute("to", "mail@test.org");
    attrs.setAttribute("choices", "foo,bar");
    attrs.setAttribute("guids", "123,456");
    attrs.setAttribute("taskName", "interact_test");
    attrs.setAttribute("workflowName", "workflow_test");
    attrs.setAttribute("workflowInstanceId", "guid123");

    Attributes attrs2 = new Attributes();
    attrs2.setAttribute("id", "taskid02");
    attrs2.setAttribute("to", "mail@test.org");
    attrs2.setAttribute("choices", "foo,bar");
    attrs2.setAttribute("guids", "abc123,def456");
    attrs2.setAttribute("taskName", "interact_test2");
    attrs2.setAttribute("workflowName", "workflow_test2");
    attrs2.setAttribute("workflowInstanceId", "guid456");

    // Scenario 4 records two search results, each built from one of the attribute sets above.
    new Expectations()
    {
      {
        mockHttpServletRequest.
          getSession();
        result = mockHttpSession;

        mockHttpSession.
          getId();
        result = "foo";
        times = 2;

        mockSituateDirectoryManager.
          getDirectory(anyString);
        result = mockDirectory;

        mockHttpHeaders.getAcceptableMediaTypes();
        result = null;

        mockDirectory.
          search(withInstanceOf(DirName.class), false, new String[0]);
        result = mockDirectoryEnumeration;

        mockDirectory.getLoginPrincipal();
        result = mockPrincipal;

        mockPrincipal.getSituateDomain();
        result = "testing";

        // next() results recorded as true, true, false give two loop passes, each reading one
        // Attributes set and one URI builder for its self link.
        mockDirectoryEnumeration.
          next();
        result = true;

        mockDirectoryEnumeration.
          getAttributes();
        result = attrs;

        mockUriInfo.
          getAbsolutePathBuilder();
        result = mockUriBuilder;

        mockDirectoryEnumeration.
          next();
        result = true;

        mockDirectoryEnumeration.
          getAttributes();
        result = attrs2;

        mockUriInfo.getAbsolutePathBuilder();
        result = mockUriBuilder;

        mockDirectoryEnumeration.
          next();
        result = false;

        // The third getAbsolutePathBuilder call serves the parent link built after the loop,
        // reached because two entries make the list non-empty.
        mockUriInfo.
          getAbsolutePathBuilder();
        result = mockUriBuilder;
      }
    };

    r = wis.getPendingInteractTasks(mockHttpHeaders,
                                    mockHttpServletRequest,
                                    mockUriInfo);
    Assert.assertNotNull(r);

    // The entity is the AttributesResourceEntries object the handler passed to the builder, so a
    // cast is enough to inspect it.
    AttributesResourceEntries resources = (AttributesResourceEntries) r.getEntity();
    Assert.assertNotNull(resources);

    // Two entries are expected, one for each true returned by next().
    Assert.assertEquals(2L, resources.getAttributesResourceEntries().size());

  }

  /**
   * Test of options method, of class WorkflowInteractSvcImpl.
   */
  @Ignore
  public void testOptions()
  {
    System.out.println("options");
    // options ignores its UriInfo argument; the service's reply is 204 with an Allow header of GET
    // and OPTIONS.
    UriInfo uriInfo = null;
    WorkflowInteractSvcImpl instance = null;
    Response expResult = null;
    Response result = instance.options(uriInfo);
    Assert.assertEquals(expResult, result);
    // TODO review the generated test code and remove the default call to fail.
    Assert.fail("The test case is a prototype.");
  }
}
