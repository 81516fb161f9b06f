/*
 * Tests take workflows through their states on /workflows: submit by POST, approve by PATCH, and
 * run either by POST with a trigger query or by PATCH on the trigger; they also read, list,
 * update, delete and place an admin hold. Each test makes its own workflow with a random UUID id
 * and a fresh "wf-" name, so a search by name finds only that test's workflow on the shared
 * server. submit and approved assert the 201 of each step, so a failure in a later step points at
 * the step under test. Bodies are matched as raw text, so the expected fragments fix the server's
 * spacing.
 */
package com.dallara.web.api.rest.service;

import com.dallara.web.server.test.SignedInServer;

import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.HttpUrlConnectorProvider;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The jobs of /workflows through the running server: submit, list, read, update, delete,
 * approve, run (by trigger too) and admin hold.
 */
public class WorkflowJobTest extends SignedInServer {

    /** A workflow of that id and name with one trigger, "go", as JSON. */
    private static Entity<String> workflow(String id, String name) {
        // The id and name are pasted into the JSON unescaped, so a caller whose id holds quotes
        // escapes them first.
        return Entity.json("{\"clazz\": \"com.dallara.wf.WorkflowImpl\", \"id\": \"" + id + "\", \"name\": \"" + name
                + "\", \"triggers\": [{\"name\": \"go\"}]}");
    }

    /** Submits a new workflow of that name and returns its id. */
    private static String submit(String name) {
        String id = UUID.randomUUID().toString();
        assertEquals(201, situate.path("workflows").request().post(workflow(id, name)).getStatus());
        return id;
    }

    private static Response patch(String path, String json) {
        // SET_METHOD_WORKAROUND lets Jersey's HttpURLConnection connector send PATCH.
        return situate.path(path).request().property(HttpUrlConnectorProvider.SET_METHOD_WORKAROUND, true)
                .method("PATCH", Entity.json(json));
    }

    /** Submits and approves a new workflow of that name and returns its id. */
    private static String approved(String name) {
        String id = submit(name);
        // An empty PATCH on a submitted workflow approves it and answers 201.
        assertEquals(201, patch("workflows/" + id, "{}").getStatus());
        return id;
    }

    private static String get(String path, String state) {
        // Reads of one workflow or of the list are filtered by the state the workflow is in, such
        // as submitted or approved.
        return situate.path(path).queryParam("state", state).request().get(String.class);
    }

    private static String newName() {
        return "wf-" + UUID.randomUUID();
    }

    @Test
    public void submitsWorkflowAndReadsItBack() {
        String name = newName();
        String id = submit(name);

        String body = get("workflows/" + id, "submitted");
        assertTrue(body, body.contains("\"id\": \"" + id + "\"") && body.contains("\"name\": \"" + name + "\""));
        // The same read asked for as XML gives the name as an element.
        String xml = situate.path("workflows/" + id).queryParam("state", "submitted").request(MediaType.APPLICATION_XML)
                .get(String.class);
        assertTrue(xml, xml.contains("<name>" + name + "</name>"));
    }

    @Test
    public void readsWorkflowWhoseIdHasQuotes() {
        // The id holds a space and quotes, for example say "<uuid>"; the client percent-encodes
        // them when the raw id is put in the path.
        String id = "say \"" + UUID.randomUUID() + "\"";
        // In the JSON body the quotes are escaped as \", so the stored id is the raw one that the
        // later read asks for.
        assertEquals(201, situate.path("workflows").request().post(workflow(id.replace("\"", "\\\""), "quoted")).getStatus());

        String body = get("workflows/" + id, "submitted");
        assertTrue(body, body.contains("\"name\": \"quoted\""));
    }

    @Test
    public void listsWorkflowsByName() {
        String name = newName();
        String id = submit(name);

        String body = situate.path("workflows").queryParam("name", name).request().get(String.class);
        // submittedBy is alice, the BASIC user that SignedInServer signs in as.
        assertTrue(body, body.contains("\"id\": \"" + id + "\"") && body.contains("\"submittedBy\": \"alice\""));
    }

    @Test
    public void updatesWorkflow() {
        String id = submit(newName());
        String renamed = newName();

        Response response = situate.path("workflows/" + id).request().put(workflow(id, renamed));
        // An update answers 201, with its link nested under "workflow" rather than at the top
        // level.
        assertEquals(201, response.getStatus());
        Response followed = follow(((Map<?, ?>) response.readEntity(Map.class).get("workflow")).get("link"));
        assertEquals(200, followed.getStatus());
        assertTrue(followed.readEntity(String.class).contains("\"name\": \"" + renamed + "\""));
    }

    @Test
    public void deletesWorkflow() {
        String name = newName();
        String id = submit(name);

        // Deleting also needs the state; the answer names the workflow by its name, not its id.
        String body = situate.path("workflows/" + id).queryParam("state", "submitted").request().delete(String.class);
        assertTrue(body, body.contains("\"workflow\": \"" + name + "\", \"deleted\": true"));
        assertEquals(404, situate.path("workflows/" + id).queryParam("state", "submitted").request().get().getStatus());
    }

    @Test
    public void approvesWorkflow() {
        String name = newName();
        approved(name);

        String body = get("workflows", "approved");
        assertTrue(body, body.contains("\"name\": \"" + name + "\""));
        // Approval records the signed-in user as approvedBy.
        assertTrue(body, body.contains("\"approvedBy\": \"alice\""));
    }

    @Test
    public void runsWorkflow() {
        String name = newName();
        String id = approved(name);

        Response response = situate.path("workflows/" + id).queryParam("trigger", "go").request()
                .post(Entity.json("{\"size\": 3}"));
        assertEquals(201, response.getStatus());
        assertInstance(response.readEntity(String.class));
        String listing = situate.path("workflows").queryParam("name", name).request().get(String.class);
        // After a run, the listing by name shows who ran it.
        assertTrue(listing, listing.contains("\"runBy\": \"alice\""));
    }

    @Test
    public void runsWorkflowByTrigger() {
        String id = approved(newName());

        // PATCH on triggers/go with the action executeActionWorkflow fires the trigger, giving the
        // same answer as the POST run.
        Response response = patch("workflows/" + id + "/triggers/go", "{\"action\": \"executeActionWorkflow\"}");
        assertEquals(201, response.getStatus());
        assertInstance(response.readEntity(String.class));
    }

    /** The body names a new instance and links to it. */
    private static void assertInstance(String body) {
        // Takes the first "id" in the body, then requires a link that ends at that instance's
        // path; for example, id i7 needs /situate/workflowInstances/i7"}.
        Matcher matcher = Pattern.compile("\"id\": \"([^\"]+)\"").matcher(body);
        assertTrue(body, matcher.find());
        assertTrue(body, body.contains("/situate/workflowInstances/" + matcher.group(1) + "\"}"));
    }

    @Test
    public void holdsWorkflow() {
        String id = approved(newName());

        // Setting mask bit 4 on the approved workflow shows as adminDisableMask 4, and a later
        // trigger run is refused with 403.
        Response response = patch("workflows/" + id + "/adminHold", "{\"maskBit\": 4, \"set\": true}");
        assertEquals(200, response.getStatus());
        assertTrue(response.readEntity(String.class).contains("\"adminDisableMask\": 4"));
        assertEquals(403, situate.path("workflows/" + id).queryParam("trigger", "go").request()
                .post(Entity.json("{}")).getStatus());
    }

    @Test
    public void optionsListVerbs() {
        Response response = situate.path("workflows").request(MediaType.APPLICATION_JSON).options();

        assertEquals(204, response.getStatus());
        // The allowed methods come from the Allow header and are printed in the failure message.
        assertTrue(response.getAllowedMethods().toString(), response.getAllowedMethods().contains("POST"));
    }
}
