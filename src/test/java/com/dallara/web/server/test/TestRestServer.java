package com.dallara.web.server.test;

import com.dallara.web.server.ConfigManager;
import com.dallara.web.server.ServerMain;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.UserAuthentication;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Authentication;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * A REST server for integration tests: the given resources under /situate, built as ServerMain
 * builds its server, but without sign-in: it signs each request in as the user "test" itself. It
 * listens on localhost at the port AFTER the given one, so new TestRestServer(8080, null) serves
 * http://localhost:8081/situate.
 */
public class TestRestServer {

    private final int port;
    private final ConfigManager config;
    private Server server;

    /**
     * @param port the port before the one to listen on.
     * @param config the settings; null for those of situate.properties.
     */
    public TestRestServer(int port, ConfigManager config) {
        this.port = port;
        this.config = config;
    }

    /** Starts serving the given resources. */
    public void startServer(Class... resources) throws Exception {
        // Listens one port above the given one; with no settings given, a fresh ConfigManager
        // supplies them.
        server = ServerMain.createServer(port + 1, config == null ? new ConfigManager() : config, true, resources);
        // The authenticator must be replaced before start(), since Jetty refuses to change it on a
        // started security handler.
        ServletContextHandler context = (ServletContextHandler) server.getHandler();
        ((ConstraintSecurityHandler) context.getSecurityHandler()).setAuthenticator(new BasicAuthenticator() {
            @Override
            public Authentication validateRequest(ServletRequest request, ServletResponse response, boolean mandatory) {
                // The request's own credentials are never read; the identity comes from the
                // server's login service, which must accept "test" with password "test".
                return new UserAuthentication(getAuthMethod(), login("test", "test", request));
            }
        });
        server.start();
    }

    /** Stops the server, if it was started. */
    public void stopServer() throws Exception {
        // Null when startServer never ran, so stopping an unstarted server does nothing.
        if (server != null) {
            server.stop();
        }
    }
}
