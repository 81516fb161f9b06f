package com.dallara.web.api.rest.service;

import com.dallara.web.server.test.SignedInServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * /workflowLogs through the running server.
 */
public class WorkflowLogJobTest extends SignedInServer {

    @Test
    public void aRunThatDoesNotExistHasNoLog() {
        assertEquals(404, situate.path("workflowLogs/someWorkflow/noSuchRun").request().get().getStatus());
    }
}
