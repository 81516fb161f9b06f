/*
 * Tests drive /users on the shared signed-in server through SignedInServer's create and read
 * helpers. user() builds a UserData2 body with only the name and class set. stored() reads a user
 * back by the id that create cuts from the end of the answered link. Each test makes its own user,
 * so no test depends on data from another.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.dommgr.UserData2;
import com.dallara.web.server.test.SignedInServer;

import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * /users through the running server.
 */
public class UserJobTest extends SignedInServer {

    private static UserData2 user(String name, String cls) {
        UserData2 user = new UserData2();
        user.setName(name);
        user.setCls(cls);
        return user;
    }

    private static Map<?, ?> stored(String id) {
        return (Map<?, ?>) read(situate.path("users").path(id)).get("user");
    }

    @Test
    public void createsAndReadsUser() {
        String id = create(situate.path("users"), user("carol", "user"));
        assertEquals("carol", stored(id).get("name"));
    }

    @Test
    public void listsUsersOfClass() {
        String id = create(situate.path("users"), user("operator", "admin"));
        // The filter is checked both ways: listing cls=admin must include the new admin, and
        // listing cls=user must not. ids takes attrs.id from each listing.
        assertTrue(ids(read(situate.path("users").queryParam("cls", "admin")), "users").contains(id));
        assertFalse(ids(read(situate.path("users").queryParam("cls", "user")), "users").contains(id));
    }

    @Test
    public void updatesUser() {
        String id = create(situate.path("users"), user("dave", "user"));
        // PUT replaces the stored name; the later read must show the new one.
        assertEquals(200, situate.path("users").path(id).request().put(Entity.json(user("david", "user"))).getStatus());
        assertEquals("david", stored(id).get("name"));
    }

    @Test
    public void deletesUser() {
        String id = create(situate.path("users"), user("erin", "user"));
        // The delete asks for JSON so that its answer parses into a map with "deleted" true; a GET
        // afterwards must then answer 404.
        assertEquals(true, situate.path("users").path(id).request(MediaType.APPLICATION_JSON).delete().readEntity(Map.class).get("deleted"));
        assertEquals(404, situate.path("users").path(id).request().get().getStatus());
    }
}
