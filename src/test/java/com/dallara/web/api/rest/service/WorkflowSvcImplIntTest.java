/*
 * Integration test that starts an embedded REST server hosting the workflow service and calls it
 * over HTTP with a JAX-RS client. JMockit stands in for the directory, its enumeration and the
 * login principal. Each test gets a fresh client and server from setUp, and tearDown closes both.
 * testGetWorkflows records a new Expectations block before each request, so each request meets a
 * different directory behaviour and the asserted status follows from it.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryEnumeration;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.Principal;
import com.dallara.web.model.Link;
import com.dallara.web.server.test.TestRestServer;

import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

import mockit.Expectations;
import mockit.Mocked;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;

public class WorkflowSvcImplIntTest {
  Client client;
  TestRestServer testServer;

  @Mocked
  private Directory mockDirectory;
  @Mocked
  private DirectoryEnumeration mockDirectoryEnumeration;
  @Mocked
  private Principal mockPrincipal;

  public WorkflowSvcImplIntTest() {
  }

  @BeforeClass
  public static void setUpClass() {
  }

  @AfterClass
  public static void tearDownClass() {
  }

  @Before
  public void setUp() {
    // A new client and server for each test keeps state from leaking between tests; startServer is
    // left to each test so it can choose which service classes to host.
    this.client = ClientBuilder.newClient();
    testServer = new TestRestServer(8080, null);
  }

  @After
  public void tearDown() throws Exception {
    this.client.close();
    testServer.stopServer();
  }

  /**
   * Test of getWorkflow method, of class WorkflowSvcImpl.
   */
  @Ignore
  public void testGetWorkflow() throws Exception {
    System.out.println("--- getWorkflow ---");
    Class[] svcClasses = {WorkflowSvcImpl.class};
    testServer.startServer(svcClasses);
    WebTarget endpoint = client.target("http://localhost:8081/situate/workflows");
    Response response = endpoint.request()
            .get(Response.class);
    Assert.assertNotNull(response);
    Assert.assertEquals(200, response.getStatus());
    // The body is read as a list of Link objects, and exactly two are expected.
    List entity = response.readEntity(new GenericType<List<Link>>(){});
    Assert.assertNotNull(entity);
    Assert.assertEquals(2, entity.size());
  }

  /**
   * Test of getWorkflows method, of class WorkflowSvcImpl.
   */
  @Test
  public void testGetWorkflows() throws Exception {
    System.out.println("--- getWorkflows ---");
    Class[] svcClasses = {WorkflowSvcImpl.class};
    testServer.startServer(svcClasses);
    
    // First case: a null search result is expected to end in a 500.
    new Expectations() {{
      mockDirectory.search((DirName)withInstanceOf(DirName.class), false); result = null;
    }}; 
    WebTarget endpoint = this.client.target("http://localhost:8081/situate/workflows");
    Response response = endpoint.request()
            .get(Response.class);
    Assert.assertNotNull(response);
    Assert.assertEquals(500, response.getStatus());
    
    // A live enumeration whose next() returns false, meaning no rows, is expected to give 200 with
    // an empty list.
    new Expectations() {{
      mockDirectory.search((DirName)withInstanceOf(DirName.class), false); result = mockDirectoryEnumeration;
      mockDirectory.getLoginPrincipal(); result = mockPrincipal;
      mockPrincipal.getSituateDomain(); result = "testing";
      mockDirectoryEnumeration.next(); result = false;
    }}; 
    response = endpoint.request()
            .get(Response.class);
    Assert.assertNotNull(response);
    Assert.assertEquals(200, response.getStatus());
    
    new Expectations() {{
      // Assigning a Throwable to result makes the recorded search throw it, so this case checks
      // that a directory exception also gives a 500.
      mockDirectory.search((DirName)withInstanceOf(DirName.class), false); result = new TestDirectoryException(1);
    }}; 
    response = endpoint.request()
            .get(Response.class);
    Assert.assertNotNull(response);
    Assert.assertEquals(500, response.getStatus());
  }

  /**
   * Test of getOptions method, of class WorkflowSvcImpl.
   */
  @Ignore
  public void testOptions() {
    System.out.println("options");
    WorkflowSvcImpl instance = null;
    Response expResult = null;
    Response result = null;
    // TODO review the generated test code and remove the default call to fail.
    Assert.fail("The test case is a prototype.");
  }
  
  /**
   * Concrete DirectoryException built from an error code, so the mocked search has something to
   * throw; the test passes code 1.
   */
  public class TestDirectoryException extends DirectoryException {
    public TestDirectoryException(int errCode) {
        super(errCode);
    }
  }
}
