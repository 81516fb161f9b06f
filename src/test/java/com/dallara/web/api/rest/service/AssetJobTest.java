package com.dallara.web.api.rest.service;

import com.dallara.situate.AssetData;
import com.dallara.web.server.test.SignedInServer;

import java.util.Arrays;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * /assets through the running server.
 */
public class AssetJobTest extends SignedInServer {

    private static String addAsset(String name) {
        AssetData asset = new AssetData(name, name + ".example.com", 14000, 14001, "test machine", null);
        asset.setSysname("Linux");
        return create(situate.path("assets"), asset);
    }

    @Test
    public void addsAndReadsAsset() {
        String id = addAsset("db01");
        Map<?, ?> asset = (Map<?, ?>) read(situate.path("assets").path(id)).get("asset");
        assertEquals(id, asset.get("id"));
        assertEquals("db01", asset.get("name"));
        assertEquals("Linux", asset.get("sysname"));
    }

    @Test
    public void listsAssets() {
        String id = addAsset("web02");
        assertTrue(ids(read(situate.path("assets")), "assets").contains(id));
    }

    @Test
    public void deletesAsset() {
        String id = addAsset("old01");
        Response response = situate.path("assets").path(id).request(MediaType.APPLICATION_JSON).delete();
        assertEquals(true, response.readEntity(Map.class).get("deleted"));
        assertFalse(ids(read(situate.path("assets")), "assets").contains(id));
        assertEquals(404, situate.path("assets").path(id).request().get().getStatus());
    }

    @Test
    public void answersOptions() {
        Response response = situate.path("assets").request(MediaType.APPLICATION_JSON).options();
        assertEquals(204, response.getStatus());
        assertTrue(response.getAllowedMethods().containsAll(Arrays.asList("GET", "POST", "DELETE")));
    }
}
