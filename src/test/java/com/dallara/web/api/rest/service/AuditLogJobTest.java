/*
 * Checks that starting a workflow instance leaves an audit record that the auditLogs query can
 * find. query posts the attribute criteria as JSON with the operation as a query parameter, and
 * returns the body text once the status is 200.
 */
package com.dallara.web.api.rest.service;

import com.dallara.web.server.test.SignedInServer;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * POST /auditLogs through the running server.
 */
public class AuditLogJobTest extends SignedInServer {

    private static String query(String attributes, String operation) {
        Response response = situate.path("auditLogs").queryParam("operation", operation).request()
                .post(Entity.json(attributes));
        assertEquals(200, response.getStatus());
        return response.readEntity(String.class);
    }

    @Test
    public void findsTheRecordOfAChange() {
        // run returns the id of a workflow instance, and the expected record carries that id with
        // entryClass WorkflowInstance.
        String id = WorkflowInstanceJobTest.run();
        String body = query("{\"id\": \"" + id + "\"}", "start");
        assertTrue(body, body.contains("\"user\": \"alice\", \"entryClass\": \"WorkflowInstance\", \"id\": \"" + id + "\""));
        assertTrue(body, body.endsWith("\"operation\": \"start\"}]}}"));
        // The same id with operation cancel gives an empty entries list, which shows the operation
        // filters the records.
        body = query("{\"id\": \"" + id + "\"}", "cancel");
        assertTrue(body, body.endsWith("\"entries\": []}}"));
        // A null body means no attribute criteria, and the start record must still be among the
        // results.
        body = query(null, "start");
        assertTrue(body, body.contains("\"entryClass\": \"WorkflowInstance\", \"id\": \"" + id + "\""));
    }
}
