/*
 * JUnit tests, driven by JMockit, for CalendarSvcImpl's getCalendars, create, update and
 * getCalendar methods. Each test builds the service around the mocked login service and then runs
 * numbered scenarios in sequence. Before each call, an Expectations block records what the
 * session, login service, directory and URI mocks return or throw. The test then asserts either
 * the JAX-RS exception type and message, or a Response whose entity is a non-null String. Reading
 * the scenarios in order shows the precedence of checks: argument validation, then session, then
 * directory lookup, then the outcome of the directory call.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Attribute;
import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryEnumeration;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.PermissionDeniedException;
import com.dallara.situate.calendar.TraditionalCalendar;
import com.dallara.web.auth.SituateLoginService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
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

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

public class CalendarSvcImplTest {
  
  @Mocked
  private SituateLoginService mockSituateDirectoryManager;
  /**
   * Each scenario records getSession on this request: null to simulate a missing session,
   * otherwise the mocked session below.
   */
  @Mocked
  private HttpServletRequest mockHttpServletRequest;
  @Mocked
  private HttpHeaders mockHttpHeaders;
  @Mocked
  private UriInfo mockUriInfo;
  /**
   * Returned by getSession in the scenarios that get past the session check. Its getId is recorded
   * with times = 2, so the test fails unless the service reads the id exactly twice per call.
   */
  @Mocked
  private HttpSession mockHttpSession;
  /**
   * Stands in for the directory the service talks to. search and executeWait are recorded to
   * return data, return null or throw PermissionDeniedException, DirectoryException or
   * NotFoundException.
   */
  @Mocked
  private Directory mockDirectory;
  /**
   * Returned by search in the empty-listing scenario, where next() is recorded to return false.
   */
  @Mocked
  private DirectoryEnumeration mockDirectoryEnumeration;
  /**
   * Returned from getAbsolutePathBuilder in the scenarios that end with a successful Response.
   */
  @Mocked
  private UriBuilder mockUriBuilder;

  public CalendarSvcImplTest() {
  }

  @BeforeClass
  public static void setUpClass() {
  }

  @AfterClass
  public static void tearDownClass() {
  }

  /**
   * Test of getCalendars method, of class CalendarSvcImpl.
   * @throws Exception
   */
  @Test
  public void testGetCalendars() throws Exception {
    System.out.println("--- getCalendars ---");
    HttpServletResponse httpServletResponse = null;
    Object jsonArray = null;
    CalendarSvc calendarSvc = null;
    // 1. Session is null
    System.out.println("\t--- 1. Session is null");
    // One service instance is reused across all three getCalendars scenarios. Only the recorded
    // expectations change between them.
    calendarSvc = new CalendarSvcImpl(mockSituateDirectoryManager);
    // getSession returning null must end in a 401 before any directory work.
    new Expectations() {{
      mockHttpServletRequest.getSession();
      result = null;
      }};
    try {
     Response response =  calendarSvc.getCalendars(mockHttpServletRequest, mockUriInfo, null);
     fail("Exception expected");
    } catch (NotAuthorizedException e) {
      // The text is the JAX-RS default message for a 401 exception built without a custom message.
      assertEquals("HTTP 401 Unauthorized", e.getMessage());
    }
    // 2. SituateDirectory is null
    System.out.println("\t--- 2. Situate Directory is null");
    new Expectations() {{
      mockHttpServletRequest.getSession();
      result = mockHttpSession;
      // times = 2 makes the call count part of the contract. A change to how often the service
      // reads the session id breaks every scenario that records this.
      mockHttpSession.getId(); times = 2;
      result = "foo";
      // getDirectory will return null
      mockSituateDirectoryManager.getDirectory(anyString);
      result = null;
      }};
    try {
     Response response =  calendarSvc.getCalendars(mockHttpServletRequest, mockUriInfo, null);
     fail("Exception expected");
    } catch (InternalServerErrorException e) {
      // For getCalendars, a missing directory surfaces as a 500 with this custom message. The
      // other three methods map the same condition to a 503.
      assertEquals("Unable to get calendars, cannot connect to directory service", e.getMessage());
    }
    // 3. SituateDirectory search has no entries
    System.out.println("\t--- 3. Situate Directory search has no entries");
    new Expectations() {{
      mockHttpServletRequest.getSession();
      result = mockHttpSession;
      mockHttpSession.getId(); times = 2;
      result = "foo";
      // getDirectory will return Directory
      mockSituateDirectoryManager.getDirectory(anyString);
      result = mockDirectory;
      // getQueryParameters will return an empty map
      mockUriInfo.getQueryParameters();
      // An empty MultivaluedHashMap means no filters were given. It is recorded with times = 2, so
      // the service must fetch the query parameters exactly twice.
      result = new MultivaluedHashMap<String,String>();
      times = 2;
      // Search will return DirectoryEnumeration mock
      mockDirectory.search((DirName) withInstanceOf(DirName.class), false, new String[0]);
      result = mockDirectoryEnumeration;
      // next will return false (no records found)
      mockDirectoryEnumeration.next();
      // The first next() returns false, so the enumeration yields no entries and the listing is
      // empty.
      result = false;
      // absoluteUriBuilder
      mockUriInfo.getAbsolutePathBuilder();
      result = mockUriBuilder;
    }};
    // An empty listing is still a normal Response, not an error. Only a non-null String entity is
    // checked, and it is printed for inspection.
    Response response =  calendarSvc.getCalendars(mockHttpServletRequest, mockUriInfo, null);
    assertNotNull(response);
    String json = (String) response.getEntity();
    assertNotNull(json);
    System.out.println(json);
  }

  /**
   * Test of create method, of class CalendarSvcImpl.
   * @throws Exception
   */
  @Test
  public void testCreate() throws Exception {
    System.out.println("create");
    System.out.println("--- create ---");
    HttpServletResponse httpServletResponse = null;
    TraditionalCalendar calendar = null;
    Class responseType = null;
    CalendarSvc calendarSvc = null;
    // 1. calendar is null
    calendarSvc = new CalendarSvcImpl(mockSituateDirectoryManager);
    // No Expectations block is recorded here; a null calendar alone must yield a 400 with this
    // message.
    System.out.println("\t--- 1. Invalid or missing calendar json");
    try {
     Response response =  calendarSvc.create(mockHttpServletRequest, mockUriInfo, null);
     fail("Exception expected");
    } catch (BadRequestException e) {
      assertEquals("Invalid or null calendar object", e.getMessage());
    }
    // 2. Session is null
    System.out.println("\t--- 2. Session is null");
    calendarSvc = new CalendarSvcImpl(mockSituateDirectoryManager);
    new Expectations() {{
      mockHttpServletRequest.getSession();
      result = null;
      }};
    try {
     // An empty TraditionalCalendar is enough to pass the body check, so the call reaches the
     // null-session branch.
     Response response =  calendarSvc.create(mockHttpServletRequest, mockUriInfo, new TraditionalCalendar());
     fail("Exception expected");
    } catch (NotAuthorizedException e) {
      assertEquals("HTTP 401 Unauthorized", e.getMessage());
    }
    // 3. SituateDirectory is null
    System.out.println("\t--- 3. Situate Directory is null");
    new Expectations() {{
      mockHttpServletRequest.getSession();
      result = mockHttpSession;
      mockHttpSession.getId(); times = 2;
      result = "foo";
      // getDirectory will return null
      mockSituateDirectoryManager.getDirectory(anyString);
      result = null;
      }};
    try {
     Response response =  calendarSvc.create(mockHttpServletRequest, mockUriInfo, new TraditionalCalendar());
     fail("Exception expected");
    } catch (ServiceUnavailableException e) {
      // In create, a null directory maps to 503 with this message.
      assertEquals("Unable to obtain resource, directory service unavailable", e.getMessage());
    }
    // 4. PermissionDeniedException thrown by Directory
    System.out.println("\t--- 4. Permission denied 401");
    calendarSvc = new CalendarSvcImpl(mockSituateDirectoryManager);
    // A populated calendar from getTestCalendar. The same instance goes into the recorded
    // executeWait arguments and into the call, so the argument arrays compare equal.
    TraditionalCalendar cal = getTestCalendar();
    new Expectations() {{
      mockHttpServletRequest.getSession();
      result = mockHttpSession;
      mockHttpSession.getId(); times = 2;
      result = "foo";
      // getDirectory will return Directory
      mockSituateDirectoryManager.getDirectory(anyString);
      result = mockDirectory;
      // The recording expects the operation name "addCalendar", a one-element argument array
      // holding cal, and the value 10000. Assigning an exception to result makes the mocked call
      // throw it.
      mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), 
          "addCalendar", new Object[] {cal}, 10000);
      result = new  PermissionDeniedException();
    }};
    try {
      Response response =  calendarSvc.create(mockHttpServletRequest, mockUriInfo, cal);
      fail("Exception expected");
    } catch (ForbiddenException e) {
      // PermissionDeniedException from the directory is translated to a 403 with the default
      // JAX-RS message.
      assertEquals("HTTP 403 Forbidden", e.getMessage());
    } 
    // 5. Fail to get Id back, create didn't happen
    System.out.println("\t--- 5. Failed to get Id back");
    calendarSvc = new CalendarSvcImpl(mockSituateDirectoryManager);
    new Expectations() {{
      mockHttpServletRequest.getSession();
      result = mockHttpSession;
      mockHttpSession.getId(); times = 2;
      result = "foo";
      // getDirectory will return Directory
      mockSituateDirectoryManager.getDirectory(anyString);
      result = mockDirectory;
      mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), 
          "addCalendar", new Object[] {cal}, 10000);
      // A null result from addCalendar means no id came back. create treats this as a 500 rather
      // than a success.
      result = null;
    }};
    try {
      Response response =  calendarSvc.create(mockHttpServletRequest, mockUriInfo, cal);
      fail("Exception expected");
    } catch (InternalServerErrorException e) {
      assertEquals("HTTP 500 Internal Server Error", e.getMessage());
    }
    // 6. calendar create successful
    System.out.println("\t--- 6. Successful calendar create");
    calendarSvc = new CalendarSvcImpl(mockSituateDirectoryManager);
    new Expectations() {{
      mockHttpServletRequest.getSession();
      result = mockHttpSession;
      mockHttpSession.getId(); times = 2;
      result = "foo";
      // getDirectory will return Directory
      mockSituateDirectoryManager.getDirectory(anyString);
      result = mockDirectory;
      mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), 
          "addCalendar", new Object[] {cal}, 10000);
      // A non-null id string returned by addCalendar is the success case.
      result = "6h0ooo42-259c-11ea-b86c-14109fe12bfb";
      // absoluteUriBuilder
      mockUriInfo.getAbsolutePathBuilder();
      result = mockUriBuilder;
      mockUriInfo.getAbsolutePathBuilder();
      result = mockUriBuilder;
    }};
    Response response =  calendarSvc.create(mockHttpServletRequest, mockUriInfo, cal);
    assertNotNull(response);
    // A successful create answers 201 Created with a String entity.
    assertEquals(Response.Status.CREATED.getStatusCode(), response.getStatus());
    String json = (String) response.getEntity();
    assertNotNull(json);
    System.out.println("JSON: " + json);
}

  /**
   * Test of update method, of class CalendarSvcImpl.
   * @throws Exception
   */
  @Test
  public void testUpdate() throws Exception {
    System.out.println("update");
    System.out.println("--- update ---");
    HttpServletResponse httpServletResponse = null;
    String calendarId = null;
    TraditionalCalendar calendar = null;
    CalendarSvc calendarSvc = null;
    // 1. calendarId is null
    calendarSvc = new CalendarSvcImpl(mockSituateDirectoryManager);
    System.out.println("\t--- 1. Invalid or missing calendar id");
    try {
     // A null id and an empty id get the same 400 message. The calendar is also null here, so the
     // id is validated before the body.
     Response response =  calendarSvc.update(mockHttpServletRequest, mockUriInfo, null, null);
     fail("Exception expected");
    } catch (BadRequestException e) {
      assertEquals("Invalid or missing calendar id", e.getMessage());
    }
    try {
     Response response =  calendarSvc.update(mockHttpServletRequest, mockUriInfo, "", null);
     fail("Exception expected");
    } catch (BadRequestException e) {
      assertEquals("Invalid or missing calendar id", e.getMessage());
    }
    // 2. calendar is null
    System.out.println("\t--- 2. Invalid or Null calendar");
    try {
     // With a non-empty id and a null calendar, the body message appears instead, which confirms
     // the id-then-body order.
     Response response =  calendarSvc.update(mockHttpServletRequest, mockUriInfo, "fooid", null);
     fail("Exception expected");
    } catch (BadRequestException e) {
      assertEquals("Invalid or null calendar object", e.getMessage());
    }
    // 3. Session is null
    System.out.println("\t--- 3. Session is null");
    calendarSvc = new CalendarSvcImpl(mockSituateDirectoryManager);
    new Expectations() {{
      mockHttpServletRequest.getSession();
      result = null;
      }};
    try {
     // Both arguments are valid, so the null session is what produces the 401.
     Response response =  calendarSvc.update(mockHttpServletRequest, mockUriInfo, "6h0ooo42-259c-11ea-b86c-14109fe12bfb", new TraditionalCalendar());
     fail("Exception expected");
    } catch (NotAuthorizedException e) {
      assertEquals("HTTP 401 Unauthorized", e.getMessage());
    }
    // 4. SituateDirectory is null
    System.out.println("\t--- 4. Situate Directory is null");
    new Expectations() {{
      mockHttpServletRequest.getSession();
      result = mockHttpSession;
      mockHttpSession.getId(); times = 2;
      result = "foo";
      // getDirectory will return null
      mockSituateDirectoryManager.getDirectory(anyString);
      result = null;
      }};
    try {
     Response response =  calendarSvc.update(mockHttpServletRequest, mockUriInfo, "6h0ooo42-259c-11ea-b86c-14109fe12bfb", new TraditionalCalendar());
     fail("Exception expected");
    } catch (ServiceUnavailableException e) {
      assertEquals("Unable to obtain resource, directory service unavailable", e.getMessage());
    }
    // 5. PermissionDeniedException thrown by Directory
    System.out.println("\t--- 5. Permission denied 401");
    calendarSvc = new CalendarSvcImpl(mockSituateDirectoryManager);
    TraditionalCalendar cal = getTestCalendar();
    new Expectations() {{
      mockHttpServletRequest.getSession();
      result = mockHttpSession;
      mockHttpSession.getId(); times = 2;
      result = "foo";
      // getDirectory will return Directory
      mockSituateDirectoryManager.getDirectory(anyString);
      result = mockDirectory;
      // For update the recorded argument array holds only the calendar. The id passed to update is
      // not among the executeWait arguments matched here.
      mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), 
          "updateCalendar", new Object[] {cal}, 10000);
      result = new  PermissionDeniedException();
    }};
    try {
      Response response =  calendarSvc.update(mockHttpServletRequest, mockUriInfo, "6h0ooo42-259c-11ea-b86c-14109fe12bfb", cal);
      fail("Exception expected");
    } catch (ForbiddenException e) {
      assertEquals("HTTP 403 Forbidden", e.getMessage());
    } 
    // 6. DirectoryException thrown by Directory
    System.out.println("\t--- 6. Exception thrown by Directory");
    new Expectations() {{
      mockHttpServletRequest.getSession();
      result = mockHttpSession;
      mockHttpSession.getId(); times = 2;
      result = "foo";
      // getDirectory will return Directory
      mockSituateDirectoryManager.getDirectory(anyString);
      result = mockDirectory;
      mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), 
         "updateCalendar", new Object[] {cal}, 10000);
      // A generic DirectoryException with code 1 becomes a 500 with the default message. The
      // directory's own message text is not surfaced.
      result = new DirectoryException(1, "Some exception message");
    }};
    try {
     Response response =  calendarSvc.update(mockHttpServletRequest, mockUriInfo, "6h0ooo42-259c-11ea-b86c-14109fe12bfb", cal);
     fail("Exception expected");
    } catch (InternalServerErrorException e) {
      assertEquals("HTTP 500 Internal Server Error", e.getMessage());
    } 
    // 7. calendar update successful
    System.out.println("\t--- 7. Exception thrown by Directory");
    new Expectations() {{
      mockHttpServletRequest.getSession();
      result = mockHttpSession;
      mockHttpSession.getId(); times = 2;
      result = "foo";
      // getDirectory will return Directory
      mockSituateDirectoryManager.getDirectory(anyString);
      result = mockDirectory;
      mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), 
          "updateCalendar", new Object[] {cal}, 10000);
      // Unlike create, a null result from updateCalendar counts as success and yields 200 OK.
      result = null;
      // absoluteUriBuilder
      mockUriInfo.getAbsolutePathBuilder();
      result = mockUriBuilder;
    }};
    Response response =  calendarSvc.update(mockHttpServletRequest, mockUriInfo, "6h0ooo42-259c-11ea-b86c-14109fe12bfb", cal);
    assertNotNull(response);
    assertEquals(Response.Status.OK.getStatusCode(), response.getStatus());
    String json = (String) response.getEntity();
    assertNotNull(json);
    System.out.println("JSON: " + json);
  }

  /**
   * Test of getCalendar method, of class CalendarSvcImpl.
   * @throws Exception
   */
  @Test
  public void testGetCalendar() throws Exception {
    System.out.println("--- getCalendar ---");
    CalendarSvc calendarSvc = null;
    // 1. null calendar id query parameter
    System.out.println("\t--- 1. Calendar id Query parameter is null or empty");
    calendarSvc = new CalendarSvcImpl(mockSituateDirectoryManager);
    // getSession is recorded to return null, yet both calls below expect a 400, not a 401. So
    // getCalendar validates the id before looking at the session.
    new Expectations() {{
      mockHttpServletRequest.getSession();
      result = null;
    }};
    try {
      Response response =  calendarSvc.getCalendar(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, null);
      fail("Exception expected");
    } catch (BadRequestException e) {
      assertEquals("Missing or invalid calendar id", e.getMessage());
    }
    try {
      // An empty id is rejected exactly like a null one.
      Response response =  calendarSvc.getCalendar(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "");
      fail("Exception expected");
    } catch (BadRequestException e) {
      assertEquals("Missing or invalid calendar id", e.getMessage());
    }
    // 2. Session is null
    System.out.println("\t--- 2. Session is null");
    calendarSvc = new CalendarSvcImpl(mockSituateDirectoryManager);
    new Expectations() {{
      mockHttpServletRequest.getSession();
      result = null;
      }};
    try {
     Response response =  calendarSvc.getCalendar(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "6h0ooo42-259c-11ea-b86c-14109fe12bfb");
     fail("Exception expected");
    } catch (NotAuthorizedException e) {
      assertEquals("HTTP 401 Unauthorized", e.getMessage());
    }
    // 3. SituateDirectory is null
    System.out.println("\t--- 3. Situate Directory is null");
    new Expectations() {{
      mockHttpServletRequest.getSession();
      result = mockHttpSession;
      mockHttpSession.getId(); times = 2;
      result = "foo";
      // getDirectory will return null
      mockSituateDirectoryManager.getDirectory(anyString);
      result = null;
      }};
    try {
     Response response =  calendarSvc.getCalendar(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "6h0ooo42-259c-11ea-b86c-14109fe12bfb");
     fail("Exception expected");
    } catch (ServiceUnavailableException e) {
      // getCalendar reports a null directory as 503, matching create and update.
      assertEquals("Unable to obtain resource, directory service unavailable", e.getMessage());
    }
    // 4. PermissionDeniedException thrown by Directory
    System.out.println("\t--- 4. Permission denied 401");
    calendarSvc = new CalendarSvcImpl(mockSituateDirectoryManager);
    new Expectations() {{
      mockHttpServletRequest.getSession();
      result = mockHttpSession;
      mockHttpSession.getId(); times = 2;
      result = "foo";
      // getDirectory will return Directory
      mockSituateDirectoryManager.getDirectory(anyString);
      result = mockDirectory;
      // The recorded argument array for "getCalendar" is empty, so the id reaches the directory
      // some other way than through these arguments.
      mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), 
          "getCalendar", new Object[] {}, 10000);
      result = new  PermissionDeniedException();
    }};
    try {
      Response response =  calendarSvc.getCalendar(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "6h0ooo42-259c-11ea-b86c-14109fe12bfb");
      fail("Exception expected");
    } catch (ForbiddenException e) {
      assertEquals("HTTP 403 Forbidden", e.getMessage());
    } 
    // 5. DirectoryException thrown by Directory
    System.out.println("\t--- 5. Exception thrown by Directory");
    new Expectations() {{
      mockHttpServletRequest.getSession();
      result = mockHttpSession;
      mockHttpSession.getId(); times = 2;
      result = "foo";
      // getDirectory will return Directory
      mockSituateDirectoryManager.getDirectory(anyString);
      result = mockDirectory;
      mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), 
          "getCalendar", new Object[] {}, 10000);
      result = new DirectoryException(1, "Some exception message");
    }};
    try {
     Response response =  calendarSvc.getCalendar(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "6h0ooo42-259c-11ea-b86c-14109fe12bfb");
     fail("Exception expected");
    } catch (InternalServerErrorException e) {
      assertEquals("HTTP 500 Internal Server Error", e.getMessage());
    }
    // 6. Situate Directory  404 thrown by Directory - not found exception
    System.out.println("\t--- 6. Situate Directory not found 404");
    calendarSvc = new CalendarSvcImpl(mockSituateDirectoryManager);
    new Expectations() {{
      mockHttpServletRequest.getSession();
      result = mockHttpSession;
      mockHttpSession.getId(); times = 2;
      result = "foo";
      // getDirectory will return Directory
      mockSituateDirectoryManager.getDirectory(anyString);
      result = mockDirectory;
      mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), 
          "getCalendar", new Object[] {}, 10000);
      // The directory's NotFoundException, built with the name "None" and no attributes, is the
      // source of the 404 asserted below.
      result = new NotFoundException("None", new Attribute[0]); 
    }};
    try {
     Response response =  calendarSvc.getCalendar(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "6h0ooo42-259c-11ea-b86c-14109fe12bfb");
     fail("Exception expected");
    } catch (javax.ws.rs.NotFoundException e) {
      assertEquals("HTTP 404 Not Found", e.getMessage());
    }
    // 7. Asset data returned - 200
    System.out.println("\t--- 7. Asset data returned - 200");
    calendarSvc = new CalendarSvcImpl(mockSituateDirectoryManager);
    TraditionalCalendar cal = getTestCalendar();
    new Expectations() {{
      mockHttpServletRequest.getSession();
      result = mockHttpSession;
      mockHttpSession.getId(); times = 2;
      result = "foo";
      // getDirectory will return Directory
      mockSituateDirectoryManager.getDirectory(anyString);
      result = mockDirectory;
      mockDirectory.executeWait((DirName) withInstanceOf(DirName.class), 
          "getCalendar", new Object[] {}, 10000);
      // Returning the populated calendar drives the 200 path. Only a non-null Response is
      // asserted.
      result = cal;
      // absoluteUriBuilder
      mockUriInfo.getAbsolutePathBuilder();
      result = mockUriBuilder;
    }};
    Response response =  calendarSvc.getCalendar(mockHttpHeaders, mockHttpServletRequest, mockUriInfo, "6h0ooo42-259c-11ea-b86c-14109fe12bfb");
    assertNotNull(response);
 }
 
  /**
   * Builds a new calendar with a fixed id, name and description on every call. Each scenario
   * therefore gets its own instance, used both as the executeWait argument and as its recorded
   * result.
   */
  private TraditionalCalendar getTestCalendar() {
    // Setup test calendar
    TraditionalCalendar calendar = new TraditionalCalendar();
    calendar.setId("mtp3po98-8s8d-11e9-be46-14109fe12bfb");
    calendar.setName("test_cal");
    calendar.setDescription("testing");
    return calendar;
  }

}
