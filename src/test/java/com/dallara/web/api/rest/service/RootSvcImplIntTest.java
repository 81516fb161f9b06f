/*
 * Runs RootSvcImpl in a test REST server and checks that a GET on the base URI returns 200 with a
 * list of two Links. setUp creates a fresh client and server for each test, and tearDown closes
 * the client and stops the server.
 */
package com.dallara.web.api.rest.service;

import com.dallara.web.model.Link;
import com.dallara.web.server.test.TestRestServer;

import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class RootSvcImplIntTest {
    
    Client client;
    TestRestServer testServer;
    
    public RootSvcImplIntTest() {
    }
    
    @BeforeClass
    public static void setUpClass() {
    }
    
    @AfterClass
    public static void tearDownClass() {
    }
    
    @Before
    public void setUp() {
        client = ClientBuilder.newClient();
        // Only constructs the server. Each test picks the resource classes to host when it calls
        // startServer.
        testServer = new TestRestServer(8080, null);
    }
    
    @After
    public void tearDown() throws Exception {
        client.close();
        testServer.stopServer();
    }
    
    @Test
    public void testOptions() throws Exception {
        
        System.out.println("--- options ---");
        
        testServer.startServer(RootSvcImpl.class);
        
        Response response = null;
        
        final String URI = getBaseUri();
        
        response = client.target(URI).request().get(Response.class);
        assertNotNull(response);
        assertEquals(200, response.getStatus());
        
        // The anonymous GenericType keeps the List<Link> type, so the JSON body can be read back
        // as Link objects.
        List<Link> linkList = response.readEntity(
                new GenericType<List<Link>>() {
        });
        
        assertNotNull(linkList);
        // Two entries are expected: the self link and the workflows link added by options.
        assertEquals(2, linkList.size());
    }
    
    private static String getBaseUri() {
        String baseUri = "http://localhost:8081/situate";
        return baseUri;
    }    
}
