/*
 * Unit tests for SystemSvcImpl, using JMockit @Mocked fields for the login service, request,
 * session, directory and URI types. The one test makes getSession() return null and expects
 * getServerStats to fail with a NotAuthorizedException whose message is "HTTP 401 Unauthorized".
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Directory;
import com.dallara.web.auth.SituateLoginService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import mockit.Expectations;
import mockit.Mocked;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class SystemSvcImplTest {

	@Mocked
	private SituateLoginService mockSituateDirectoryManager;

	@Mocked
	private HttpServletRequest mockHttpServletRequest;

	@Mocked
	private HttpSession mockHttpSession;

	@Mocked
	private Directory mockDirectory;

	@Mocked
	private UriInfo mockUriInfo;

	@Mocked
	private UriBuilder mockUriBuilder;

	@BeforeClass
	public static void setUpClass() {
	}

	@AfterClass
	public static void tearDownClass() {
	}

	@Test
	public void testGetServerStats() {
		System.out.println("getServerStats");
		final HttpServletRequest httpReq = null;
		final UriInfo uriInfo = null;
		Object parm1 = null;
		Object parm2 = null;

		System.out.println("\t-- 1. Is session authenticated");
		SystemSvcImpl instance = new SystemSvcImpl(mockSituateDirectoryManager);
		// Records getSession() returning null, so the session check inside getServerStats sees no
		// session.
		new Expectations() {
			{
				mockHttpServletRequest.getSession();
				result = null;
			}
		};
		try {
			// uriInfo is null, which is fine only because the call must throw before the self link
			// is built.
			final javax.ws.rs.core.Response resp = instance.getServerStats(mockHttpServletRequest, uriInfo);
			Assert.fail("Exception expected");           
		}
		catch (javax.ws.rs.NotAuthorizedException nae) {
			// "HTTP 401 Unauthorized" is the default message JAX-RS gives a NotAuthorizedException
			// built without its own text.
			Assert.assertEquals("HTTP 401 Unauthorized", nae.getMessage());
		}

	}



}
