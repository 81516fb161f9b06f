/*
 * Checks that the license resource refuses the anonymous client with 401, and answers the
 * signed-in one with a self link and license info showing licensed false.
 */
package com.dallara.web.api.rest.service;

import com.dallara.web.server.test.SignedInServer;

import javax.ws.rs.core.Response;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * GET /license through the running server.
 */
public class LicenseJobTest extends SignedInServer {

    @Test
    public void readsLicenceInfoOnlyWhenSignedIn() {
        assertEquals(401, anonymous.path("license").request().get().getStatus());

        Response response = situate.path("license").request().get();
        assertEquals(200, response.getStatus());
        String body = response.readEntity(String.class);
        // The port is not fixed, so only the start of the self link is checked.
        assertTrue(body, body.contains("\"link\": { \"rel\": \"self\", \"href\": \"http://localhost:"));
        assertTrue(body, body.contains("\"licenseInfo\": { \"clazz\": \"com.dallara.situate.Attributes\", \"licensed\": false"));
    }
}
