/*
 * Unit test for AuditLogSvcImpl using JMockit. The @Mocked fields make instances of those types
 * mocks, so the service can be built and called without a server or directory. The single test
 * records a request with no session and expects queryAuditRepo to refuse it with 401.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.Directory;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.server.ConfigManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

import mockit.Expectations;
import mockit.Mocked;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class AuditLogSvcImplTest {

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
	private ConfigManager mockConfigManager;

	public AuditLogSvcImplTest() {

	}

	@BeforeClass
	public static void setUpClass() {
	}

	@AfterClass
	public static void tearDownClass() {
	}

	/**
	 * Test of queryAuditRepo method, of class AuditLogSvcImpl.
	 */
	@Test
	public void testQueryAuditRepo() {
		System.out.println("--- queryAuditRepo ---");

		System.out.println("\t--- 1. Is session authenticated");
		UriInfo uriInfo = null;
		AuditLogSvcImpl svcImpl = new AuditLogSvcImpl(mockSituateDirectoryManager);

		// Recorded expectation: getSession returns null, so the session check must reject the
		// call.
		new Expectations() {
			{
				mockHttpServletRequest.getSession();
				result = null;
			}
		};

		try {
			// uriInfo and attributes are both null; the session check is expected to fail before
			// either is read.
			svcImpl.queryAuditRepo(mockHttpServletRequest, uriInfo, null);
			Assert.fail("Exception expected");

		} catch (NotAuthorizedException ex) {
			// Checks the message JAX-RS builds for a 401 NotAuthorizedException.
			Assert.assertEquals("HTTP 401 Unauthorized", ex.getMessage());
		}

	}

}
