/*
 * Tests software deployments on the running server. It uses ConfigurationItemJobTest's createItem
 * and readText to make the application, artifact and container items and to read responses. deploy
 * sends a body that links an application id to one artifact or container id, by POST to the
 * collection or PUT to the application's path, and returns only the status. Tests then read a
 * deployment by application id, or list the deployments filtered by container.
 */
package com.dallara.web.api.rest.service;

import com.dallara.web.server.test.SignedInServer;

import javax.ws.rs.client.Entity;

import org.junit.Test;

import static com.dallara.web.api.rest.service.ConfigurationItemJobTest.createItem;
import static com.dallara.web.api.rest.service.ConfigurationItemJobTest.readText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The software deployment jobs through the running server: applications, artifacts and
 * containers are configuration items.
 */
public class SoftwareDeploymentJobTest extends SignedInServer {

    /** Assigns the CI id as key (assignedArtifactId or assignedContainerId) to the application, by POST or by PUT on its id. */
    private static int deploy(boolean put, String app, String key, String id) {
        Entity<String> body = Entity.json("{\"applicationId\": \"" + app + "\", \"" + key + "\": \"" + id + "\"}");
        // PUT goes to the application's path and POST to the collection; either way the body names
        // the application.
        return put ? situate.path("softwareDeployments").path(app).request().put(body).getStatus()
                : situate.path("softwareDeployments").request().post(body).getStatus();
    }

    @Test
    public void createdDeploymentIsReadBack() {
        String app = createItem("JobApp", "{\"name\": \"shop\"}");
        String artifact = createItem("JobArtifact", "{\"name\": \"shop-1.0.war\"}");
        assertEquals(201, deploy(false, app, "assignedArtifactId", artifact));
        String body = readText(situate.path("softwareDeployments").path(app));
        assertTrue(body, body.contains("\"applicationId\": \"" + app + "\", \"assignedArtifactId\": \"" + artifact + "\""));
    }

    @Test
    public void updateAddsTheContainer() {
        String app = createItem("JobApp", "{\"name\": \"billing\"}");
        String container = createItem("JobContainer", "{\"name\": \"tomcat-a\"}");
        deploy(false, app, "assignedArtifactId", createItem("JobArtifact", "{\"name\": \"billing-2.war\"}"));
        // A PUT carrying only the container id must still answer 201 and keep the artifact set by
        // the earlier POST. So the update adds to the deployment instead of replacing it.
        assertEquals(201, deploy(true, app, "assignedContainerId", container));
        String body = readText(situate.path("softwareDeployments").path(app));
        assertTrue(body, body.contains("\"assignedArtifactId\": \"") && body.contains("\"assignedContainerId\": \"" + container + "\""));
    }

    @Test
    public void listsTheDeployments() {
        String container = createItem("JobContainer", "{\"name\": \"tomcat-b\"}");
        String first = createItem("JobApp", "{\"name\": \"wiki\"}");
        String second = createItem("JobApp", "{\"name\": \"mail\"}");
        deploy(false, first, "assignedContainerId", container);
        deploy(false, second, "assignedContainerId", container);
        // Filtering by assignedContainerId must return both applications deployed to that
        // container.
        String body = readText(situate.path("softwareDeployments").queryParam("assignedContainerId", container));
        assertTrue(body, body.contains("\"applicationId\": \"" + first + "\"") && body.contains("\"applicationId\": \"" + second + "\""));
    }
}
