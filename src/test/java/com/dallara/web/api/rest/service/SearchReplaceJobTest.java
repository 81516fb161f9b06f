/*
 * Exercises the searches resource on the running server: submit, read, list, update, delete,
 * OPTIONS and running a search. submit posts one criterion on field 1 with the value to look for
 * and newValue archived, and pulls the new search's id from the path in the created response. The
 * last test stores a workflow first so that running a search has something to match.
 */
package com.dallara.web.api.rest.service;

import com.dallara.web.server.test.SignedInServer;

import java.util.UUID;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The searches jobs through the running server.
 */
public class SearchReplaceJobTest extends SignedInServer {

    /** Submits a search of the workflow names for value, to be replaced by "archived", and answers its id. */
    private String submit(String value) {
        Response response = situate.path("searches").request()
                .post(Entity.json("{\"criteria\": [{\"field\": 1, \"value\": \"" + value + "\", \"newValue\": \"archived\"}]}"));
        assertEquals(201, response.getStatus());
        // Takes whatever follows /searches/ up to the next quote. For example, a body holding
        // ".../searches/42" yields 42.
        return response.readEntity(String.class).replaceAll(".*/searches/([^\"]+)\".*", "$1");
    }

    @Test
    public void submitsASearchAndReadsItBack() {
        String id = submit("backup");
        assertTrue(situate.path("searches/" + id).request().get(String.class).contains("\"value\": \"backup\""));
    }

    @Test
    public void listsTheSearches() {
        String id = submit("nightly");
        String list = situate.path("searches").request().get(String.class);
        assertTrue(list, list.contains("\"submittedBy\": \"alice\"") && list.contains("\"id\": \"" + id + "\""));
    }

    @Test
    public void updatesASearch() {
        String id = submit("restore");
        // The PUT replaces the criteria with one whose value is recover and which has no newValue.
        // The read then shows the new value.
        situate.path("searches/" + id).request().put(Entity.json("{\"criteria\": [{\"field\": 1, \"value\": \"recover\"}]}"), String.class);
        assertTrue(situate.path("searches/" + id).request().get(String.class).contains("\"value\": \"recover\""));
    }

    @Test
    public void deletesASearch() {
        String id = submit("cleanup");
        // Delete answers a body naming the search id, and a later read is 404.
        assertTrue(situate.path("searches/" + id).request().delete(String.class).contains("\"search\": \"" + id + "\""));
        assertEquals(404, situate.path("searches/" + id).request().get().getStatus());
    }

    @Test
    public void answersTheOptions() {
        Response response = situate.path("searches").request("application/json").options();
        assertEquals(204, response.getStatus());
        assertTrue(response.getAllowedMethods().contains("PUT"));
    }

    @Test
    public void runsASearchOverTheStoredWorkflows() {
        // A random id makes the workflow name unique, so the matched row belongs to this test.
        String id = UUID.randomUUID().toString();
        situate.path("workflows").request().post(Entity.json("{\"clazz\": \"com.dallara.wf.WorkflowImpl\", \"id\": \""
                + id + "\", \"name\": \"Rotate logs " + id + "\"}"), String.class);
        // Posting with no body runs the search. rotate LOGS still matches the name Rotate logs
        // <id> despite the case difference. The matched text is replaced, so newValue shows
        // archived <id>.
        String result = situate.path("searches/" + submit("rotate LOGS")).request().post(null, String.class);
        assertTrue(result, result.contains("\"workflowId\": \"" + id + "\", \"state\": 0, \"name\": \"Rotate logs " + id
                + "\", \"field\": \"name\", \"value\": \"Rotate logs " + id + "\", \"newValue\": \"archived " + id + "\""));
    }
}
