/*
 * Tests the configuration item endpoints on the running server, and provides createItem and
 * readText to other tests in the package. createItem posts a type name with a JSON properties
 * object and takes the new id out of the created response. items addresses a path below
 * configurationItems with the typeName parameter the typed calls need. updated builds a
 * two-version item for the history tests. Assertions compare against fragments of the exact JSON
 * text the server writes, so spacing and key order matter.
 */
package com.dallara.web.api.rest.service;

import com.dallara.web.server.test.SignedInServer;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The configuration item jobs through the running server.
 */
public class ConfigurationItemJobTest extends SignedInServer {

    /** Creates a CI and returns its id. */
    static String createItem(String typeName, String properties) {
        Response response = situate.path("configurationItems").request()
                .post(Entity.json("{\"typeName\": \"" + typeName + "\", \"properties\": " + properties + "}"));
        assertEquals(201, response.getStatus());
        // The id is what follows the last slash before a quote. For example, a body holding
        // ".../configurationItems/7:0" yields 7:0.
        return response.readEntity(String.class).replaceAll(".*/([^/\"]+)\".*", "$1");
    }

    static String readText(WebTarget target) {
        Response response = target.request().get();
        assertEquals(200, response.getStatus());
        return response.readEntity(String.class);
    }

    private static WebTarget items(String path, String typeName) {
        return situate.path("configurationItems").path(path).queryParam("typeName", typeName);
    }

    /** Creates a JobHost CI, saves a second version of it and returns the first one's id. */
    private static String updated(String name) {
        String id = createItem("JobHost", "{\"name\": \"" + name + "\", \"os\": \"v1\"}");
        // The PUT goes to the first version's id and must save os v2 as a new version, leaving v1
        // readable.
        assertEquals(200, items(id, "JobHost").request().put(Entity.json("{\"properties\": {\"name\": \"" + name + "\", \"os\": \"v2\"}}")).getStatus());
        return id;
    }

    @Test
    public void createdItemIsReadBack() {
        String id = createItem("JobServer", "{\"name\": \"db01\", \"os\": \"linux\"}");
        String body = readText(situate.path("configurationItems").path(id));
        assertTrue(body, body.contains("\"ci\": { \"id\": \"" + id + "\", \"typeName\": \"JobServer\", \"properties\": { \"clazz\": \"com.dallara.situate.Attributes\", \"name\": \"db01\", \"os\": \"linux\"}"));
    }

    @Test
    public void listsTheItemsOfAClass() {
        String first = createItem("JobRack", "{\"name\": \"r1\"}");
        String second = createItem("JobRack", "{\"name\": \"r2\"}");
        String body = readText(items("", "JobRack"));
        assertTrue(body, body.contains("\"name\": \"r1\", \"typeName\": \"JobRack\", \"id\": \"" + first + "\""));
        assertTrue(body, body.contains("\"name\": \"r2\", \"typeName\": \"JobRack\", \"id\": \"" + second + "\""));
    }

    @Test
    public void updateSavesANewVersion() {
        String id = updated("h1");
        // The second version's id is the first one's with :0 replaced by :1; for example, 12:0
        // becomes 12:1.
        String body = readText(items(id.replace(":0", ":1"), "JobHost"));
        assertTrue(body, body.contains("\"name\": \"h1\", \"os\": \"v2\""));
    }

    @Test
    public void bulkUpdateSavesTheItemOfTheBody() {
        String id = createItem("JobSwitch", "{\"name\": \"s1\", \"ports\": 24}");
        // A bulk PUT on the collection takes the id from the body. The change of ports from 24 to
        // 48 shows the stored item was replaced.
        Response response = situate.path("configurationItems").request().put(Entity.json(
                "{\"id\": \"" + id + "\", \"typeName\": \"JobSwitch\", \"properties\": {\"name\": \"s1\", \"ports\": 48}}"));
        assertEquals(200, response.getStatus());
        assertTrue(readText(items("", "JobSwitch")).contains("\"name\": \"s1\", \"ports\": 48"));
    }

    @Test
    public void deletedItemIsGone() {
        String id = createItem("JobServer", "{\"name\": \"old01\"}");
        // Delete here answers 204 with no body, unlike the asset, calendar and group deletes,
        // which return deleted true.
        assertEquals(204, situate.path("configurationItems").path(id).request().delete().getStatus());
        assertEquals(404, situate.path("configurationItems").path(id).request().get().getStatus());
    }

    @Test
    public void historyByIdListsEveryVersionNewestFirst() {
        String id = updated("h2");
        // The pattern requires v2 to appear before v1 inside ciHistory, which means newest first.
        // An unknown id gives 404.
        assertTrue(readText(items("history/" + id, "JobHost")).matches(".*\"ciHistory\": \\[.*\"os\": \"v2\".*\"os\": \"v1\".*"));
        assertEquals(404, items("history/999:0", "JobHost").request().get().getStatus());
    }

    @Test
    public void historyOfAnItemListsEveryVersionNewestFirst() {
        String id = updated("h3");
        assertTrue(readText(items(id + "/history", "JobHost")).matches(".*\"ciHistory\": \\[.*\"os\": \"v2\".*\"os\": \"v1\".*"));
    }

    @Test
    public void previousVersionIsListed() {
        String id = updated("h4");
        // previousVersion of the first id must list an item with that same id whose properties
        // still hold os v1. The [^}]* keeps the match inside one properties object.
        assertTrue(readText(items(id + "/previousVersion", "JobHost")).matches(".*\"id\": \"" + id + "\", \"typeName\": \"JobHost\", \"properties\": \\{[^}]*\"os\": \"v1\".*"));
    }

    @Test
    public void optionsListTheVerbs() {
        Response response = situate.path("configurationItems").request("application/json").options();
        assertEquals(204, response.getStatus());
        // TreeSet sorts the verbs so the comparison does not depend on header order, and the full
        // set must match exactly.
        assertEquals("[DELETE, GET, OPTIONS, POST, PUT]", new java.util.TreeSet<String>(response.getAllowedMethods()).toString());
    }
}
