/*
 * Unit tests for SearchReplaceSvcImpl that use JMockit to stand in for the login service, servlet
 * request, session, directory and URI objects. Each test method walks one service operation
 * through an ordered chain of failure cases and, where present, a success case. The chain is bad
 * or missing input, then no session, then no directory, then a directory error, then a good
 * result. Every case records an Expectations block before calling the service, so the recorded
 * calls pin the order and count of collaborator calls the implementation must make. The expected
 * exception type and message pin how each failure maps to an HTTP error.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.DirName;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryEnumeration;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.Principal;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.wf.searchreplace.SearchCriteria;
import com.dallara.wf.searchreplace.SearchReplace;
import com.dallara.wf.searchreplace.SearchResults;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.ServiceUnavailableException;
import javax.ws.rs.core.HttpHeaders;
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
 *
 * Unit Tests for SearchReplaceSvcImpl.
 *
 */
public class SearchReplaceSvcImplTest {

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
    @Mocked
    private Directory mockDirectory;
    @Mocked
    private DirectoryEnumeration mockDirectoryEnumeration;
    @Mocked
    private Principal mockPrincipal;
    @Mocked
    private UriBuilder mockUriBuilder;

    public SearchReplaceSvcImplTest() {
    }

    @BeforeClass
    public static void setUpClass() {
    }

    @AfterClass
    public static void tearDownClass() {
    }


    /**
     * Covers the read-one operation in six cases, moving from input validation through session,
     * directory lookup, directory call errors and a successful JSON response. Several cases reuse
     * the same service instance and query id.
     */
    @Test
    public void testGet() throws Exception {
        System.out.println("get");

        System.out.println("  -- 1. Search query id path parameter is null or empty"); //------------------------------

        SearchReplaceSvc svc;
        String searchQueryId;
        
        // The service is built only from the mocked login service, so the directory it uses comes
        // entirely from the getDirectory expectation recorded in later cases.
        svc = new SearchReplaceSvcImpl(this.mockSituateDirectoryManager); 
        searchQueryId = null;

        // Records a null session even though the test expects validation of the id to fail first;
        // the recorded result only matters if the implementation reaches getSession.
        new Expectations() {{
            mockHttpServletRequest.getSession(); 
            result = null;
         }};

        // A null id must raise BadRequestException with this exact text; Assert.fail catches an
        // implementation that returns normally instead of throwing.
        try {
            svc.get( mockHttpHeaders, mockHttpServletRequest, mockUriInfo, searchQueryId );
            Assert.fail( "Exception expected" );
        } catch ( BadRequestException expected ) {
            Assert.assertEquals( "Missing or invalid search query id", expected.getMessage() );
        }

        // The empty string is checked separately from null and must yield the same message, so the
        // id check has to reject both.
        searchQueryId = "";

        // No expectations to set

        try {
            svc.get( mockHttpHeaders, mockHttpServletRequest, mockUriInfo, searchQueryId );
            Assert.fail( "Exception expected" );
        } catch ( BadRequestException expected ) {
            Assert.assertEquals( "Missing or invalid search query id", expected.getMessage() );
        }

        //----------------------------------------------------------------------------------------------------

        System.out.println("  -- 2. Session is null"); //------------------------------

        svc = new SearchReplaceSvcImpl(this.mockSituateDirectoryManager);
        // Any non-empty id gets past validation, which lets the next cases reach the session
        // check.
        searchQueryId = "6h0ooo42-259c-11ea-b86c-14109fe12bfb";

        // getSession returning null must become NotAuthorizedException. The expected message is
        // the JAX-RS default text for a 401 built without a custom message.
        new Expectations() {{
            mockHttpServletRequest.getSession(); 
            result = null;
         }};

        try {
            Response response = svc.get( mockHttpHeaders, mockHttpServletRequest, mockUriInfo, searchQueryId );
            Assert.fail( "Exception expected" );
        } catch ( NotAuthorizedException expected ) {
            Assert.assertEquals( "HTTP 401 Unauthorized", expected.getMessage() );
        }

        //----------------------------------------------------------------------------------------------------

        System.out.println("  -- 3. Situate Directory is null"); //-----------------

        // With a session present, the implementation must read the session id and ask the login
        // service for a directory. A null directory must map to ServiceUnavailableException with
        // the custom text checked below.
        new Expectations() {{
            mockHttpServletRequest.getSession(); 
            result = mockHttpSession;
            // times = 2 makes JMockit demand exactly two getId calls per request. An
            // implementation that reads the session id once or three times fails every case that
            // records this line.
            mockHttpSession.getId(); result = "foo"; times = 2;
            // anyString matches whatever key the implementation passes, so this test does not tie
            // the directory lookup to the session id value.
            mockSituateDirectoryManager.getDirectory( anyString );
            result = null;
         }};

        try {
            Response response = svc.get( mockHttpHeaders, mockHttpServletRequest, mockUriInfo, searchQueryId );
            Assert.fail( "Exception expected" );
        } catch ( ServiceUnavailableException expected ) {
            Assert.assertEquals( "Unable to obtain searches resource, directory service unavailable", expected.getMessage() );
        }

        //----------------------------------------------------------------------------------------------------

        System.out.println("\t--- 4. Exception thrown by Directory"); //------------------------------

        // The directory is now present and its executeWait call is told to throw
        // DirectoryException. The service must turn that into InternalServerErrorException with
        // the default 500 text, so no directory message is passed through.
        new Expectations() {{
            mockHttpServletRequest.getSession(); 
            result = mockHttpSession;
            mockHttpSession.getId(); result = "foo"; times = 2;
            mockSituateDirectoryManager.getDirectory( anyString );
            result = mockDirectory;
            // This expectation matches only if the implementation passes a DirName, the operation
            // name getSearchReplaceQuery, an empty argument array and 10000. The query id
            // therefore is not among the call arguments.
            mockDirectory.executeWait(withInstanceOf(DirName.class), "getSearchReplaceQuery", new Object[]{}, 10000);
            result = new DirectoryException( 1, "Some exception message" );
        }};

        try {
            Response response = svc.get( mockHttpHeaders, mockHttpServletRequest, mockUriInfo, searchQueryId );
            Assert.fail( "Exception expected" );
        } catch ( InternalServerErrorException expected ) {
            Assert.assertEquals( "HTTP 500 Internal Server Error", expected.getMessage() );
        }

        //----------------------------------------------------------------------------------------------------

        System.out.println("  -- 5. Situate Directory not found 404"); //----------------------------

        // A fresh service instance is built so that no state from the previous cases can carry
        // over.
        svc = new SearchReplaceSvcImpl(this.mockSituateDirectoryManager);

        new Expectations() {{
            mockHttpServletRequest.getSession(); 
            result = mockHttpSession;
            mockHttpSession.getId(); result = "foo"; times = 2;
            mockSituateDirectoryManager.getDirectory( anyString );
            result = mockDirectory;
            mockDirectory.executeWait(withInstanceOf(DirName.class), "getSearchReplaceQuery", new Object[]{}, 10000);
            // This is the directory's own NotFoundException, not the JAX-RS one. The service must
            // translate it into the JAX-RS NotFoundException caught below, so both names are used
            // in this file.
            result = new NotFoundException();
        }};

        try {
            Response response = svc.get( mockHttpHeaders, mockHttpServletRequest, mockUriInfo, searchQueryId );
            Assert.fail( "Exception expected" );
        } catch ( javax.ws.rs.NotFoundException expected ) {
            // The fully qualified JAX-RS type is needed in the catch because the simple name
            // NotFoundException is imported from the directory package.
            Assert.assertEquals( "HTTP 404 Not Found", expected.getMessage() );
        }

        //----------------------------------------------------------------------------------------------------

        System.out.println("  -- 6. Search query returned - 200"); //----------------------------

        // For the success path, executeWait returns an empty SearchReplace and
        // getAbsolutePathBuilder returns the mocked builder. That builder lets the implementation
        // build a URI without a real request.
        svc = new SearchReplaceSvcImpl(this.mockSituateDirectoryManager);

        new Expectations() {{
            mockHttpServletRequest.getSession(); 
            result = mockHttpSession;
            mockHttpSession.getId(); result = "foo"; times = 2;
            mockSituateDirectoryManager.getDirectory( anyString );
            result = mockDirectory;
            mockDirectory.executeWait(withInstanceOf(DirName.class), "getSearchReplaceQuery", new Object[]{}, 10000);
            result = new SearchReplace();
            // Without this recording the mocked UriInfo would still return a mock builder, but
            // recording it makes the test require that the absolute path builder is used.
            mockUriInfo.getAbsolutePathBuilder(); result = mockUriBuilder;
        }};

        Response response = svc.get( mockHttpHeaders, mockHttpServletRequest, mockUriInfo, searchQueryId );
        Assert.assertNotNull( response );
        // The cast shows the implementation must put its entity into the Response as an already
        // serialized String, not as the SearchReplace object.
        String json = (String)response.getEntity();
        Assert.assertNotNull( json );
        System.out.println( json );

    }

    @Ignore
    public void testGetItems() {
        System.out.println("getItems");
    }

    /**
     * Mirrors testGet for the delete operation but has no success case. It stops after checking
     * that a directory failure becomes a 500.
     */
    @Test
    public void testDelete() throws Exception {
        System.out.println("delete");

        System.out.println("  -- 1. Search query id path parameter is null or empty"); //------------------------------

        SearchReplaceSvc svc;
        String searchQueryId;
        
        svc = new SearchReplaceSvcImpl(this.mockSituateDirectoryManager); 
        searchQueryId = null;

        // The same validation messages as get are expected, so get and delete share the id check
        // text.
        new Expectations() {{
            mockHttpServletRequest.getSession(); 
            result = null;
         }};

        try {
            svc.delete( mockHttpServletRequest, mockUriInfo, searchQueryId );
            Assert.fail( "Exception expected" );
        } catch ( BadRequestException expected ) {
            Assert.assertEquals( "Missing or invalid search query id", expected.getMessage() );
        }

        searchQueryId = "";

        // No expectations to set

        try {
            svc.delete( mockHttpServletRequest, mockUriInfo, searchQueryId );
            Assert.fail( "Exception expected" );
        } catch ( BadRequestException expected ) {
            Assert.assertEquals( "Missing or invalid search query id", expected.getMessage() );
        }

        //----------------------------------------------------------------------------------------------------

        System.out.println("  -- 2. Session is null"); //------------------------------

        svc = new SearchReplaceSvcImpl(this.mockSituateDirectoryManager);
        // Resetting the id to a non-empty value moves the flow past validation to the null-session
        // check.
        searchQueryId = "6h0ooo42-259c-11ea-b86c-14109fe12bfb";

        new Expectations() {{
            mockHttpServletRequest.getSession(); 
            result = null;
         }};

        try {
            Response response = svc.delete( mockHttpServletRequest, mockUriInfo, searchQueryId );
            Assert.fail( "Exception expected" );
        } catch ( NotAuthorizedException expected ) {
            Assert.assertEquals( "HTTP 401 Unauthorized", expected.getMessage() );
        }

        //----------------------------------------------------------------------------------------------------

        System.out.println("  -- 3. Situate Directory is null"); //-----------------

        // The ServiceUnavailable message is the same one used by get, so any change to it must be
        // made for every operation these tests cover.
        new Expectations() {{
            mockHttpServletRequest.getSession(); 
            result = mockHttpSession;
            mockHttpSession.getId(); result = "foo"; times = 2;
            mockSituateDirectoryManager.getDirectory( anyString );
            result = null;
         }};

        try {
            Response response = svc.delete( mockHttpServletRequest, mockUriInfo, searchQueryId );
            Assert.fail( "Exception expected" );
        } catch ( ServiceUnavailableException expected ) {
            Assert.assertEquals( "Unable to obtain searches resource, directory service unavailable", expected.getMessage() );
        }

        //----------------------------------------------------------------------------------------------------

        System.out.println("\t--- 4. Exception thrown by Directory"); //------------------------------

        new Expectations() {{
            mockHttpServletRequest.getSession(); 
            result = mockHttpSession;
            mockHttpSession.getId(); result = "foo"; times = 2;
            mockSituateDirectoryManager.getDirectory( anyString );
            result = mockDirectory;
            // Delete must call the directory operation deleteSearchReplaceQuery with an empty
            // argument array, as get does, rather than passing the id in that array.
            mockDirectory.executeWait(withInstanceOf(DirName.class), "deleteSearchReplaceQuery", new Object[]{}, 10000);
            result = new DirectoryException( 1, "Some exception message" );
        }};

        try {
            Response response = svc.delete( mockHttpServletRequest, mockUriInfo, searchQueryId );
            Assert.fail( "Exception expected" );
        } catch ( InternalServerErrorException expected ) {
            // The test does not check a wrapped cause, only that a DirectoryException surfaces as
            // a plain 500.
            Assert.assertEquals( "HTTP 500 Internal Server Error", expected.getMessage() );
        }

    }

    /**
     * Covers running a stored search/replace by id, from validation to a successful 200 response
     * built from deep search results.
     */
    @Test
    public void testSearchReplace() throws Exception {
        System.out.println( "--- searchReplace ---" );

        System.out.println("\t--- 1. Invalid or missing asset json"); //------------------------------

        SearchReplaceSvc svc;
        String searchReplaceId;
        
        svc = new SearchReplaceSvcImpl(this.mockSituateDirectoryManager); 
        searchReplaceId = null;

        // No Expectations are recorded here, so validation must fail before any session or
        // directory access. Its message differs from the get and delete text.
        try {
            svc.searchReplace( mockHttpServletRequest, mockUriInfo, searchReplaceId );
            Assert.fail( "Exception expected" );
        } catch ( BadRequestException expected ) {
            // This message is specific to the search/replace operation and must match exactly.
            Assert.assertEquals( "Unable to execute search/replace, missing or invalid id", expected.getMessage() );
        }

        searchReplaceId = "";

        try {
            svc.searchReplace( mockHttpServletRequest, mockUriInfo, searchReplaceId );
            Assert.fail( "Exception expected" );
        } catch ( BadRequestException expected ) {
            Assert.assertEquals( "Unable to execute search/replace, missing or invalid id", expected.getMessage() );
        }

        //----------------------------------------------------------------------------------------------------

        System.out.println("\t--- 2. Session is null"); //------------------------------

        svc = new SearchReplaceSvcImpl(this.mockSituateDirectoryManager);
        searchReplaceId = "6h0ooo42-259c-11ea-b86c-14109fe12bfb";

        new Expectations() {{
            mockHttpServletRequest.getSession(); 
            result = null;
         }};

        try {
            Response response = svc.searchReplace( mockHttpServletRequest, mockUriInfo, searchReplaceId );
            Assert.fail( "Exception expected" );
        } catch ( NotAuthorizedException expected ) {
            Assert.assertEquals( "HTTP 401 Unauthorized", expected.getMessage() );
        }

        //----------------------------------------------------------------------------------------------------

        System.out.println("\t--- 3. Situate Directory is null"); //-----------------

        new Expectations() {{
            mockHttpServletRequest.getSession(); 
            result = mockHttpSession;
            mockHttpSession.getId(); result = "foo"; times = 2;
            mockSituateDirectoryManager.getDirectory( anyString );
            result = null;
         }};

        try {
            Response response = svc.searchReplace( mockHttpServletRequest, mockUriInfo, searchReplaceId );
            Assert.fail( "Exception expected" );
        } catch ( ServiceUnavailableException expected ) {
            Assert.assertEquals( "Unable to obtain searches resource, directory service unavailable", expected.getMessage() );
        }

        //----------------------------------------------------------------------------------------------------

        System.out.println("\t--- 4. Situate Directory returns no search items"); //------------------------------

        // The request locale must be read in this flow, and getSearchReplace is called with the id
        // inside the argument array, unlike getSearchReplaceQuery.
        new Expectations() {{
            mockHttpServletRequest.getSession(); 
            result = mockHttpSession;
            mockHttpSession.getId(); result = "foo"; times = 2;
            mockSituateDirectoryManager.getDirectory( anyString );
            result = mockDirectory;
            // The locale is fixed to English and US so the recorded call has a concrete result.
            // The test does not check how the locale affects the output.
            mockHttpServletRequest.getLocale(); result = new Locale( Locale.ENGLISH.getLanguage(), Locale.US.getCountry() );
            mockDirectory.executeWait(withInstanceOf(DirName.class), "getSearchReplace", new Object[]{"6h0ooo42-259c-11ea-b86c-14109fe12bfb"}, 10000);
            // A null result from the directory, not an exception, must map to the JAX-RS 404 here.
            result = null;
        }};

        try {
            Response response = svc.searchReplace( mockHttpServletRequest, mockUriInfo, searchReplaceId );
            Assert.fail( "Exception expected" );
        } catch ( javax.ws.rs.NotFoundException expected ) {
            Assert.assertEquals( "HTTP 404 Not Found", expected.getMessage() );
        }

        //----------------------------------------------------------------------------------------------------

        System.out.println("\t--- 5. Successful search results"); //------------------------------

        // Shared fixture data is used so that the same instance returned by getSearchReplace can
        // be matched in the deepSearch expectation.
        SearchReplace searchReplace = getTestSearchReplaceData();

        new Expectations() {{
            mockHttpServletRequest.getSession(); 
            result = mockHttpSession;
            mockHttpSession.getId(); result = "foo"; times = 2;
            mockSituateDirectoryManager.getDirectory( anyString );
            result = mockDirectory;
            mockHttpServletRequest.getLocale(); result = new Locale( Locale.ENGLISH.getLanguage(), Locale.US.getCountry() );
            // The two executeWait recordings chain the flow: the object fetched by
            // getSearchReplace must be passed unchanged into deepSearch. The argument arrays are
            // matched by equality, so a different or rebuilt object would fail the match.
            mockDirectory.executeWait(withInstanceOf(DirName.class), 
                "getSearchReplace", new Object[]{"6h0ooo42-259c-11ea-b86c-14109fe12bfb"}, 10000);
            result = searchReplace;
            mockDirectory.executeWait(withInstanceOf(DirName.class), 
                "deepSearch", new Object[]{searchReplace}, 10000);
            result = new SearchResults();
            // getAbsolutePathBuilder is recorded twice, so the successful run uses the absolute
            // path builder at least twice.
            mockUriInfo.getAbsolutePathBuilder(); result = mockUriBuilder;
            mockUriInfo.getAbsolutePathBuilder(); result = mockUriBuilder;
        }};

        Response response = svc.searchReplace( mockHttpServletRequest, mockUriInfo, searchReplaceId );
        Assert.assertNotNull( response );
        // A successful search/replace must answer 200, not 201, because it creates nothing new.
        Assert.assertEquals( HttpServletResponse.SC_OK, response.getStatus() );
        String json = (String)response.getEntity();
        Assert.assertNotNull( json );
        System.out.println( "JSON: " + json );

    }

    /**
     * Covers submitting a new search/replace body, ending with a 201 Created response that carries
     * the id returned by the directory.
     */
    @Test
    public void testSubmit() throws Exception {
        System.out.println( "submit" );

        SearchReplaceSvc svc;
        SearchReplace searchReplace = null;

        System.out.println("\t--- 1. Invalid or missing asset json"); //------------------------------

        svc = new SearchReplaceSvcImpl(this.mockSituateDirectoryManager); 

        // A null body must be rejected before any session access, since nothing is recorded for
        // this case.
        try {
            svc.submit( mockHttpServletRequest, mockUriInfo, searchReplace );
            Assert.fail( "Exception expected" );
        } catch ( BadRequestException expected ) {
            Assert.assertEquals( "Invalid or missing search/replace criteria", expected.getMessage() );
        }

        //----------------------------------------------------------------------------------------------------

        System.out.println("\t--- 2. Session is null"); //------------------------------

        svc = new SearchReplaceSvcImpl(this.mockSituateDirectoryManager);
        // An empty SearchReplace counts as valid input for the null check, so the flow goes on to
        // the session test.
        searchReplace = new SearchReplace();

        new Expectations() {{
            mockHttpServletRequest.getSession(); 
            result = null;
         }};

        try {
            Response response = svc.submit( mockHttpServletRequest, mockUriInfo, searchReplace );
            Assert.fail( "Exception expected" );
        } catch ( NotAuthorizedException expected ) {
            Assert.assertEquals( "HTTP 401 Unauthorized", expected.getMessage() );
        }

        //----------------------------------------------------------------------------------------------------

        System.out.println("\t--- 3. Situate Directory is null"); //-----------------

        new Expectations() {{
            mockHttpServletRequest.getSession(); 
            result = mockHttpSession;
            mockHttpSession.getId(); result = "foo"; times = 2;
            mockSituateDirectoryManager.getDirectory( anyString );
            result = null;
         }};

        try {
            Response response = svc.submit( mockHttpServletRequest, mockUriInfo, searchReplace );
            Assert.fail( "Exception expected" );
        } catch ( ServiceUnavailableException expected ) {
            Assert.assertEquals( "Unable to obtain searches resource, directory service unavailable", expected.getMessage() );
        }

        //----------------------------------------------------------------------------------------------------

        System.out.println("\t--- 4. Failed submit - no id returned"); //------------------------------

        svc = new SearchReplaceSvcImpl(this.mockSituateDirectoryManager);
        // The empty instance is passed both to the expectation and to submit, so the argument
        // match succeeds and the null result below drives the case.
        SearchReplace emptySearchReplace = new SearchReplace();

        new Expectations() {{
            mockHttpServletRequest.getSession(); 
            result = mockHttpSession;
            mockHttpSession.getId(); result = "foo"; times = 2;
            mockSituateDirectoryManager.getDirectory( anyString );
            result = mockDirectory;
            mockDirectory.executeWait(withInstanceOf(DirName.class), "submitSearchReplace", new Object[]{emptySearchReplace}, 10000);
            // submitSearchReplace returning null, meaning no id, must become a 500 rather than a
            // 201 with an empty location.
            result = null;
        }};

        try {
            svc.submit( mockHttpServletRequest, mockUriInfo, emptySearchReplace );
            Assert.fail( "Exception expected" );
        } catch ( InternalServerErrorException expected ) {
            Assert.assertEquals( "HTTP 500 Internal Server Error", expected.getMessage() );
        }

        //----------------------------------------------------------------------------------------------------

        System.out.println("\t--- 4. Failed submit - no id returned"); //------------------------------

        svc = new SearchReplaceSvcImpl(this.mockSituateDirectoryManager);
        // A populated fixture is submitted, and the directory returns an id string for it.
        SearchReplace searchReplace2 = getTestSearchReplaceData();

        new Expectations() {{
            mockHttpServletRequest.getSession(); 
            result = mockHttpSession;
            mockHttpSession.getId(); result = "foo"; times = 2;
            mockSituateDirectoryManager.getDirectory( anyString );
            result = mockDirectory;
            mockDirectory.executeWait(withInstanceOf(DirName.class), 
                "submitSearchReplace", new Object[]{searchReplace2}, 10000);
            // The returned id is what the implementation can add to the absolute path from the
            // mocked builder to form the created resource's URI.
            result = "6h0ooo42-259c-11ea-b86c-14109fe12bfb";
            mockUriInfo.getAbsolutePathBuilder(); result = mockUriBuilder;
            mockUriInfo.getAbsolutePathBuilder(); result = mockUriBuilder;
        }};

        Response response = svc.submit( mockHttpServletRequest, mockUriInfo, searchReplace2 );
        Assert.assertNotNull( response );
        // Success for submit is 201 Created, unlike the 200 expected from searchReplace.
        Assert.assertEquals( HttpServletResponse.SC_CREATED, response.getStatus() );
        String json = (String)response.getEntity();
        Assert.assertNotNull( json );
        System.out.println( "JSON: " + json );

    }

    @Ignore
    public void testUpdate() {
        System.out.println("update");
        Assert.assertEquals( null, new SearchReplaceSvcImpl(this.mockSituateDirectoryManager).update( null, null, "", null ) );
        Assert.fail( "The test case is a prototype." );
    }

    @Ignore
    public void testGetOptions() {
        System.out.println("getOptions");
        Assert.assertEquals( null, new SearchReplaceSvcImpl(this.mockSituateDirectoryManager).getOptions( null ) );
        Assert.fail( "The test case is a prototype." );
    }


    /**
     * Builds a SearchReplace holding one criterion with new value bar, replace options 0 and
     * return options 1. testSearchReplace and testSubmit use it so their expectations match a
     * specific, non-empty object.
     */
    private SearchReplace getTestSearchReplaceData()
    {
        SearchReplace searchReplace = new SearchReplace();

        // The three constructor values are passed through as given; the tests only need a stable,
        // populated criterion and do not depend on what these values mean.
        SearchCriteria searchCriteria = new SearchCriteria( 
            1, "foo",
            0 );
        searchCriteria.setNewValue( "bar" );
        searchCriteria.setReplaceOptions( 0 );

        // The method name addCrieria is used as the SearchReplace class declares it.
        searchReplace.addCrieria( searchCriteria );
        searchReplace.setReturnOptions( 1 );

        return searchReplace;
    }

}
