/*
 * Checks that TriggerSvcImpl.execute rejects bad input, with the exception type and message
 * expected at each stage. JMockit's @Mocked fields supply the request, URI info, session and
 * directory, so none of them needs a container. One test method reuses a single service instance
 * and changes the trigger id and payload step by step. Each case reaches its own check only
 * because the earlier inputs were already made valid, so the cases also pin down the order in
 * which execute validates them.
 */
package com.dallara.web.api.rest.service.subresource;

import com.dallara.situate.Attributes;
import com.dallara.situate.Directory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.core.UriInfo;

import mockit.Mocked;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;

public class TriggerSvcImplTest
{
    /**
     * JMockit injects a mock into each annotated field for every test, and the test passes these
     * straight to the service constructor and to execute.
     */
    @Mocked
    private HttpServletRequest mockHttpServletRequest;
    @Mocked
    private UriInfo mockUriInfo;
    @Mocked
    private HttpSession mockHttpSession;
    @Mocked
    private Directory mockDirectory;

    public TriggerSvcImplTest()
    {
    }

    @BeforeClass
    public static void setUpClass()
    {
    }

    @AfterClass
    public static void tearDownClass()
    {
    }

    @Ignore
    public void testConstructor() throws Exception
    {
    }

    @Test
    public void testExecute()
    {
        System.out.println("--- execute ---");

        // All inputs start as null, so the first call fails on the trigger id before the null
        // payload is ever looked at.
        HttpServletRequest httpServletRequest = null;
        UriInfo uriInfo = null;
        String triggerId = null;
        Attributes payload = null;

        // The same instance serves every case below.
        TriggerSvcImpl instance = new TriggerSvcImpl(mockDirectory, "foobar_123");
        Object result = null;

        System.out.println("\t--- 1. Trigger id path parameter is null or empty");

        try
        {
            // A null trigger id must raise BadRequestException. Assert.fail only runs if execute
            // returns normally.
            result = instance.execute(mockHttpServletRequest, mockUriInfo, triggerId, payload);
            Assert.fail("Exception expected");
        }
        catch (javax.ws.rs.BadRequestException e)
        {
            Assert.assertEquals("Unable to update workflow trigger resource, invalid or missing trigger name",
                    e.getLocalizedMessage());
        }

        // An empty id is expected to give the same message as null, so both cases share one branch
        // of the check.
        triggerId = "";
        try
        {
            result = instance.execute(mockHttpServletRequest, mockUriInfo, triggerId, payload);
            Assert.fail("Exception expected");
        }
        catch (javax.ws.rs.BadRequestException e)
        {
            Assert.assertEquals("Unable to update workflow trigger resource, invalid or missing trigger name",
                    e.getLocalizedMessage());
        }

        System.out.println("\t--- 2. Payload is null or missing");

        // With a valid id, the still-null payload becomes the first thing to fail.
        triggerId = "Trigger_1";
        try
        {
            result = instance.execute(mockHttpServletRequest, mockUriInfo, triggerId, payload);
            Assert.fail("Exception expected");
        }
        catch (javax.ws.rs.BadRequestException e)
        {
            Assert.assertEquals("Unable to update workflow trigger, missing payload data", e.getLocalizedMessage());
        }

        System.out.println("\t--- 3. Payload action property is null or empty");

        // An empty Attributes object gets past the payload null check. Its missing action key is
        // then reported as NotFoundException, not BadRequestException.
        Attributes attributes = new Attributes();

        try
        {
            result = instance.execute(mockHttpServletRequest, mockUriInfo, triggerId, attributes);
            Assert.fail("Exception expected");
        }
        catch (javax.ws.rs.NotFoundException e)
        {
            Assert.assertEquals("Unable to update workflow trigger, action name is null", e.getLocalizedMessage());
        }

        // An empty action string expects its own "is empty" message, which differs from the
        // message for a missing action.
        attributes.setAttribute("action", "");

        try
        {
            result = instance.execute(mockHttpServletRequest, mockUriInfo, triggerId, attributes);
            Assert.fail("Exception expected");
        }
        catch (javax.ws.rs.NotFoundException e)
        {
            Assert.assertEquals("Unable to update workflow trigger, action name is empty", e.getLocalizedMessage());
        }

        System.out.println("\t--- 4. Payload action property is invalid type");

        // A non-string action value must be rejected
        attributes = new Attributes();
        attributes.setAttribute("action", true);

        try
        {
            // The action is present here but is a Boolean, and the expected result is a
            // ProcessingException.
            result = instance.execute(mockHttpServletRequest, mockUriInfo, triggerId, attributes);
            Assert.fail("Exception expected");
        }
        catch (javax.ws.rs.ProcessingException e)
        {
            Assert.assertEquals("Unable to update workflow trigger, action property is invalid",
                    e.getLocalizedMessage());
        }
    }
}
