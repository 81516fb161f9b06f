/*
 * Exercises /groups on the running server. config makes a group from an id and a name. Creates
 * pass a null id so the server assigns one, and group reads a group back by id from the response's
 * group entry.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.grouping.AssetGroupConfig;
import com.dallara.web.server.test.SignedInServer;

import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * /groups through the running server.
 */
public class GroupJobTest extends SignedInServer {

    private static AssetGroupConfig config(String id, String name) {
        AssetGroupConfig config = new AssetGroupConfig();
        config.setGroupId(id);
        config.setGroupName(name);
        return config;
    }

    private static Map<?, ?> group(String id) {
        return (Map<?, ?>) read(situate.path("groups").path(id)).get("group");
    }

    @Test
    public void createsGroupUnderParent() {
        String parent = create(situate.path("groups"), config(null, "servers"));
        // The parent query parameter places the new group under the first one, and the stored
        // record reports it as parentId.
        String id = create(situate.path("groups").queryParam("parent", parent), config(null, "web"));
        assertEquals("web", group(id).get("name"));
        assertEquals(parent, group(id).get("parentId"));
    }

    @Test
    public void listsGroupsOfClass() {
        String id = create(situate.path("groups"), config(null, "databases"));
        // A group created with no class given is listed under class asset but not under class
        // user.
        assertTrue(ids(read(situate.path("groups").queryParam("cls", "asset")), "groups").contains(id));
        assertFalse(ids(read(situate.path("groups").queryParam("cls", "user")), "groups").contains(id));
    }

    @Test
    public void updatesGroup() {
        String id = create(situate.path("groups"), config(null, "test"));
        // The PUT carries the id both in the body and in the path, and only the name changes.
        assertEquals(200, situate.path("groups").path(id).request().put(Entity.json(config(id, "staging"))).getStatus());
        assertEquals("staging", group(id).get("name"));
    }

    @Test
    public void deletesGroup() {
        String id = create(situate.path("groups"), config(null, "retired"));
        // Delete answers deleted true, and a later read of the same id is 404.
        assertEquals(true, situate.path("groups").path(id).request(MediaType.APPLICATION_JSON).delete().readEntity(Map.class).get("deleted"));
        assertEquals(404, situate.path("groups").path(id).request().get().getStatus());
    }
}
