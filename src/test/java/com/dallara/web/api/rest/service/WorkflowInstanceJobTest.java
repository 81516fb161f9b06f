/*
 * Tests cover workflow runs on /workflowInstances and their pending interact tasks. run() is the
 * shared path: it submits a workflow with a random id and the given tasks, approves it by PATCH,
 * fires its "go" trigger and returns the new run's id. With no tasks the run is closed when it is
 * read; with ASK it waits on an interact task named approve, which the cancel, ack and user-prompt
 * tests then end or answer. Checks match pieces of the raw JSON text, so they depend on the
 * server's exact spacing and field order. WorkflowLogJobTest reuses run and get.
 */
package com.dallara.web.api.rest.service;

import com.dallara.web.server.test.SignedInServer;

import java.util.UUID;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.HttpUrlConnectorProvider;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * /workflowInstances and /workflowInteractTasks through the running server, on runs of
 * workflows submitted, approved and run through /workflows.
 */
public class WorkflowInstanceJobTest extends SignedInServer {

    /**
     * One interact task named approve, sent to one recipient with the choices yes and no; tests
     * make a second task by replacing the name.
     */
    private static final String ASK = "{\"name\": \"approve\", \"to\": \"bob@example.org\", \"choices\": \"yes,no\"}";

    /** Submits, approves and runs a new workflow with those interact tasks; returns the run's id. */
    static String run(String... tasks) {
        // A fresh UUID on each call keeps workflows from different tests and classes from clashing
        // on the shared server; it also forms the workflow's name.
        String id = UUID.randomUUID().toString();
        assertEquals(201, situate.path("workflows").request().post(Entity.json("{\"clazz\": \"com.dallara.wf.WorkflowImpl\", \"id\": \""
                + id + "\", \"name\": \"wf-" + id + "\", \"triggers\": [{\"name\": \"go\"}], \"tasks\": ["
                + String.join(", ", tasks) + "]}")).getStatus());
        // An empty PATCH approves the submitted workflow and must answer 201 before the trigger
        // can run it.
        assertEquals(201, situate.path("workflows/" + id).request().property(HttpUrlConnectorProvider.SET_METHOD_WORKAROUND, true)
                .method("PATCH", Entity.json("{}")).getStatus());
        String body = situate.path("workflows/" + id).queryParam("trigger", "go").request().post(Entity.json("{}"), String.class);
        // The answer must begin with { "id": "..."; the anchored regex keeps that first id and
        // drops the rest, so { "id": "r1", ... } gives r1.
        return body.replaceAll("^\\{ \"id\": \"([^\"]+)\".*", "$1");
    }

    static String get(String path) {
        return get(situate.path(path));
    }

    static String get(WebTarget target) {
        Response response = target.request().get();
        // Asserting 200 first makes a missing resource fail here rather than in a later contains
        // check.
        assertEquals(200, response.getStatus());
        return response.readEntity(String.class);
    }

    /** The id of the first interact task in a body. */
    private static String taskId(String body) {
        // (?s) lets the lazy prefix cross lines to the first task named approve; the optional
        // spaces after colons and the comma match both compact and spaced JSON.
        return body.replaceAll("(?s).*?\"taskName\": ?\"approve\", ?\"id\": ?\"([^\"]+)\".*", "$1");
    }

    private static Response put(String path, String json) {
        return situate.path(path).request().put(Entity.json(json));
    }

    @Test
    public void listsAndReadsRuns() {
        String id = run();
        // Filtered by state=closed, the list shows the run as an Attributes entry whose first
        // field is its id.
        assertTrue(get(situate.path("workflowInstances").queryParam("state", "closed")).contains("{ \"clazz\": \"com.dallara.situate.Attributes\", \"id\": \"" + id + "\""));
        assertTrue(get("workflowInstances/" + id).contains("\"runBy\": \"alice\", \"state\": \"closed\""));
        // Asked for in state waiting, the closed run is not found.
        assertEquals(404, situate.path("workflowInstances/" + id).queryParam("state", "waiting").request().get().getStatus());
    }

    @Test
    public void confirmRemovesAClosedRun() {
        String id = run();
        // Deleting a closed run answers 204 and removes it, so the next read answers 404.
        assertEquals(204, situate.path("workflowInstances/" + id).request().delete().getStatus());
        assertEquals(404, situate.path("workflowInstances/" + id).request().get().getStatus());
    }

    @Test
    public void cancelClosesAWaitingRun() {
        String id = run(ASK);
        // An empty PUT on a waiting run cancels it; the answer is a link to the run's own path.
        String link = put("workflowInstances/" + id, "{}").readEntity(String.class);
        assertTrue(link, link.endsWith("/situate/workflowInstances/" + id + "\"}"));
        assertTrue(get("workflowInstances/" + id).contains("\"state\": \"closed\""));
        // Once cancelled, the run has no prompts left and the list ends empty.
        assertTrue(get("workflowInstances/" + id + "/user-prompts").endsWith("\"userPrompts\": []}"));
    }

    @Test
    public void ackAnswersTheTaskAndCompletesTheRun() {
        String id = run(ASK);
        // The response query value answers the waiting task, and the fields of the JSON body show
        // up in the returned run, here the approver.
        Response response = situate.path("workflowInstances/" + id + "/ack").queryParam("response", "yes").request()
                .put(Entity.json("{\"approver\": \"bob\"}"));
        assertEquals(200, response.getStatus());
        String body = response.readEntity(String.class);
        assertTrue(body, body.contains("\"state\": \"closed\"") && body.contains("\"approver\": \"bob\""));
    }

    @Test
    public void userPromptsAreListedAndAnswered() {
        // Two tasks, approve and then deploy; taskId picks the approve task's id from the prompt
        // list.
        String id = run(ASK, ASK.replace("approve", "deploy"));
        String prompts = get("workflowInstances/" + id + "/user-prompts");
        String task = taskId(prompts);
        assertTrue(prompts, prompts.contains("\"taskName\": \"deploy\""));
        String body = put("workflowInstances/" + id + "/user-prompts", "{\"id\": \"" + task + "\", \"response\": \"no\"}")
                .readEntity(String.class);
        // Answering one of the two prompts leaves the run waiting, and the answered task drops out
        // of the prompt list.
        assertTrue(body, body.contains("\"state\": \"waiting\""));
        assertFalse(get("workflowInstances/" + id + "/user-prompts").contains(task));
    }

    @Test
    public void logEntriesFromAnIndex() {
        String id = run();
        // start=1 skips entry 0, so the answer holds only entry 1, completed, with nextIndex 2.
        String body = get(situate.path("workflowInstances/" + id + "/log-entries").queryParam("start", 1));
        assertTrue(body, body.contains("\"nextIndex\": 2, \"log_entries\": [{ \"clazz\": \"com.dallara.wf.WorkflowLogRecord\", \"index\": 1, \"message\": \"completed\"}]"));
    }

    @Test
    public void interactTasksOfWaitingRuns() {
        String id = run(ASK);
        String tasks = get("workflowInteractTasks");
        // The search starts 400 characters before this run's id, so taskId finds the approve task
        // listed just ahead of it rather than one from an earlier run; for example, an id at index
        // 1000 means the search starts at 600.
        String task = taskId(tasks.substring(tasks.indexOf(id) - 400));
        assertTrue(tasks, tasks.contains("\"workflowInstanceId\":\"" + id + "\""));
        assertTrue(get("workflowInteractTasks/" + task).contains("\"id\":\"" + task + "\""));
    }
}
