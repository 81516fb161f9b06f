/*
 * Tests cover the workflowGroups resource using raw string bodies and text matching rather than
 * parsed maps. add() posts a group, asserts 201 and cuts the new id out of the answer; each test
 * then reads, lists, updates or deletes that group, or asks OPTIONS. The expected fragments fix
 * the server's spacing: a single read shows "name":"..." with no spaces, while the list shows
 * "name": "...", "id": "..." with them.
 */
package com.dallara.web.api.rest.service;

import com.dallara.web.server.test.SignedInServer;

import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The workflowGroups jobs through the running server.
 */
public class WorkflowGroupJobTest extends SignedInServer {

    /** Adds a group and answers its id. */
    private String add(String name) {
        Response response = situate.path("workflowGroups").request().post(Entity.json("{\"name\": \"" + name + "\"}"));
        assertEquals(201, response.getStatus());
        // The leading .* is greedy, so if the body holds more than one "id":"..." pair, the last
        // one is taken.
        return response.readEntity(String.class).replaceAll(".*\"id\":\"([^\"]+)\".*", "$1");
    }

    @Test
    public void addsAGroupAndReadsItBack() {
        String id = add("Ops");
        assertTrue(situate.path("workflowGroups/" + id).request().get(String.class).contains("\"name\":\"Ops\""));
    }

    @Test
    public void listsTheGroups() {
        String id = add("Reports");
        // In the list the id must directly follow the name, so this also checks the field order.
        assertTrue(situate.path("workflowGroups").request().get(String.class)
                .contains("\"name\": \"Reports\", \"id\": \"" + id + "\""));
    }

    @Test
    public void updatesAGroup() {
        String id = add("Backups");
        Response response = situate.path("workflowGroups/" + id).request().put(Entity.json("{\"name\": \"Archives\"}"));
        assertEquals(200, response.getStatus());
        // The PUT answer carries a link map, and follow GETs its href signed in, so the new name
        // is read at the address the server itself reports.
        Response followed = follow(response.readEntity(Map.class).get("link"));
        assertEquals(200, followed.getStatus());
        assertTrue(followed.readEntity(String.class).contains("\"name\":\"Archives\""));
    }

    @Test
    public void deletesAGroup() {
        String id = add("Temporary");
        assertTrue(situate.path("workflowGroups/" + id).request().delete(String.class).contains("\"deleted\": true"));
        assertEquals(404, situate.path("workflowGroups/" + id).request().get().getStatus());
    }

    @Test
    public void answersTheOptions() {
        Response response = situate.path("workflowGroups").request("application/json").options();
        // OPTIONS answers 204 with no body; the allowed methods are read from the Allow header.
        assertEquals(204, response.getStatus());
        assertTrue(response.getAllowedMethods().contains("PUT"));
    }
}
