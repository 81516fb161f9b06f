/*
 * Tests pause and resume the queues named Master and Builtin by PUT, then read the paused flag
 * back from one queue or from the list. Both queues live in the shared server, so each test
 * resumes the queue it paused before it ends.
 */
package com.dallara.web.api.rest.service;

import com.dallara.web.server.test.SignedInServer;

import javax.ws.rs.client.Entity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The workflowQueues jobs through the running server.
 */
public class WorkflowQueueJobTest extends SignedInServer {

    /**
     * The PUT answers the queue's JSON as text; with paused true it shows "name": "Master",
     * "paused": true.
     */
    private String pause(String queue, boolean paused) {
        return situate.path("workflowQueues/" + queue).request()
                .put(Entity.json("{\"paused\": " + paused + "}"), String.class);
    }

    @Test
    public void pausingAndResumingAQueueShowsInTheList() {
        assertTrue(pause("Master", true).contains("\"name\": \"Master\", \"paused\": true"));
        assertTrue(situate.path("workflowQueues").request().get(String.class)
                .contains("\"name\": \"Master\", \"paused\": true"));
        // Resuming restores the queue for later tests in the class.
        pause("Master", false);
        assertTrue(situate.path("workflowQueues").request().get(String.class)
                .contains("\"name\": \"Master\", \"paused\": false"));
    }

    @Test
    public void getsOneQueue() {
        pause("Builtin", true);
        // A single read wraps the queue's attributes under workflowQueue and attrs, in this exact
        // order and spacing.
        assertTrue(situate.path("workflowQueues/Builtin").request().get(String.class)
                .contains("\"workflowQueue\": { \"attrs\": { \"clazz\": \"com.dallara.situate.Attributes\", \"name\": \"Builtin\", \"paused\": true}"));
        pause("Builtin", false);
        // An unknown queue name answers 404.
        assertEquals(404, situate.path("workflowQueues/Nope").request().get().getStatus());
    }
}
