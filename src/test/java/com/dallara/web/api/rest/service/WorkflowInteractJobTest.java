/*
 * Tests check the OPTIONS answer of workflowInteractTasks and its 404 for an unknown task id, on
 * the shared signed-in server.
 */
package com.dallara.web.api.rest.service;

import com.dallara.web.server.test.SignedInServer;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * /workflowInteractTasks through the running server.
 */
public class WorkflowInteractJobTest extends SignedInServer {

    @Test
    public void optionsListTheMethods() {
        Response response = situate.path("workflowInteractTasks").request(MediaType.APPLICATION_JSON).options();
        assertEquals(204, response.getStatus());
        // The Allow header is compared as exact text, so both the order and the absence of spaces
        // matter.
        assertEquals("GET,OPTIONS", response.getHeaderString("Allow"));
    }

    @Test
    public void aTaskThatDoesNotExistIsNotFound() {
        assertEquals(404, situate.path("workflowInteractTasks/noSuchTask").request().get().getStatus());
    }
}
