/*
 * Tests read /workflowLogs using run() and get() from WorkflowInstanceJobTest, so each test starts
 * from a fresh closed run of a workflow with no tasks. One test checks that the run is listed as a
 * WorkflowInstance entry and that no "workflow" entries appear; the other reads a run's entries
 * under its workflow id.
 */
package com.dallara.web.api.rest.service;

import com.dallara.web.server.test.SignedInServer;

import org.junit.Test;

import static com.dallara.web.api.rest.service.WorkflowInstanceJobTest.get;
import static com.dallara.web.api.rest.service.WorkflowInstanceJobTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * /workflowLogs through the running server.
 */
public class WorkflowLogJobTest extends SignedInServer {

    @Test
    public void listsTheRecordsOfRuns() {
        String id = run();
        String body = get("workflowLogs");
        assertTrue(body, body.contains("\"entryClass\": \"WorkflowInstance\", \"id\": \"" + id + "\""));
        assertFalse(body, body.contains("\"entryClass\": \"workflow\""));
    }

    @Test
    public void logEntriesOfARun() {
        String id = run();
        // The workflow id is cut out of the run's JSON, because the log path nests each run under
        // its workflow.
        String workflowId = get("workflowInstances/" + id).replaceAll(".*\"workflowId\": \"([^\"]+)\".*", "$1");
        String body = get("workflowLogs/" + workflowId + "/" + id);
        // Entries start at index 0 with started; nextIndex 2 shows there are two entries.
        assertTrue(body, body.contains("\"nextIndex\": 2, \"log_entries\": [{ \"clazz\": \"com.dallara.wf.WorkflowLogRecord\", \"index\": 0, \"message\": \"started\"}, "));
        // Asked for under another workflow's id, the run is not found.
        assertEquals(404, situate.path("workflowLogs/otherWorkflow/" + id).request().get().getStatus());
    }
}
