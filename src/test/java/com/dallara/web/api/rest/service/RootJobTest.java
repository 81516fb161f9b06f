/*
 * Reads the root resource as a list of links, and checks it holds exactly two: a self link
 * followed by a workflows link ending in /situate/workflows.
 */
package com.dallara.web.api.rest.service;

import com.dallara.web.model.Link;
import com.dallara.web.server.test.SignedInServer;

import java.util.List;

import javax.ws.rs.core.GenericType;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * GET / through the running server.
 */
public class RootJobTest extends SignedInServer {

    @Test
    public void listsSelfAndWorkflowsLinks() {
        // The anonymous GenericType subclass keeps the List<Link> element type, which a plain
        // class literal would lose to erasure.
        List<Link> links = situate.request().get(new GenericType<List<Link>>() { });

        assertEquals(2, links.size());
        assertEquals("self", links.get(0).getRel());
        assertEquals("workflows", links.get(1).getRel());
        assertTrue(links.get(1).getHref().toString(), links.get(1).getHref().toString().endsWith("/situate/workflows"));
    }
}
