package com.dallara.web.server.test;

import com.dallara.web.server.ConfigManager;
import com.dallara.web.server.ServerMain;

import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Base of the job tests: the server as ServerMain builds it, with every resource and sign-in, on a
 * free port once per test class; {@link #situate} is signed in with BASIC.
 */
public abstract class SignedInServer {

    private static Server server;
    protected static WebTarget anonymous;
    protected static WebTarget situate;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ServerMain.createServer(0, new ConfigManager(), true, ServerMain.RESOURCES);
        server.start();
        String base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/situate";
        anonymous = ClientBuilder.newClient().target(base);
        situate = ClientBuilder.newClient().register(HttpAuthenticationFeature.basic("alice", "secret")).target(base);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }
}
