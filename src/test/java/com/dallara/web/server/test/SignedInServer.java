package com.dallara.web.server.test;

import com.dallara.web.server.ConfigManager;
import com.dallara.web.server.ServerMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import static org.junit.Assert.assertEquals;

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
        // Port 0 lets the system pick a free port, so test classes never clash on a fixed one.
        server = ServerMain.createServer(0, new ConfigManager(), true, ServerMain.RESOURCES);
        server.start();
        // The chosen port is known only once start() has bound the connector, so it is read here,
        // after start(), from the first connector.
        String base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/situate";
        anonymous = ClientBuilder.newClient().target(base);
        // Jersey's basic() feature sends the credentials preemptively, with every request, not
        // only after a 401.
        situate = ClientBuilder.newClient().register(HttpAuthenticationFeature.basic("alice", "secret")).target(base);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /** POSTs body as JSON to target, expects 201 and answers the new resource's id, the end of its link. */
    protected static String create(WebTarget target, Object body) {
        Response response = target.request().post(Entity.json(body));
        assertEquals(201, response.getStatus());
        // The body must be a JSON object whose "link" member holds a string "href"; an href ending
        // in /17 answers "17".
        String href = (String) ((Map<?, ?>) response.readEntity(Map.class).get("link")).get("href");
        return href.substring(href.lastIndexOf('/') + 1);
    }

    /** GETs target, expects 200 and answers the JSON body. */
    @SuppressWarnings("unchecked")
    protected static Map<String, Object> read(WebTarget target) {
        Response response = target.request().get();
        assertEquals(200, response.getStatus());
        return response.readEntity(Map.class);
    }

    /** GETs the href of that answered link, signed in. */
    protected static Response follow(Object link) {
        // A new client built from situate's configuration carries the same BASIC credentials; the
        // href is used as the whole address.
        return ClientBuilder.newClient(situate.getConfiguration()).target((String) ((Map<?, ?>) link).get("href"))
                .request().get();
    }

    /** The ids of the listings under key in a list body. */
    protected static List<Object> ids(Map<String, Object> body, String key) {
        List<Object> ids = new ArrayList<Object>();
        for (Object listing : (List<?>) body.get(key)) {
            // Each listing must be an object whose "attrs" object holds "id"; the id keeps its
            // JSON type, number or string.
            ids.add(((Map<?, ?>) ((Map<?, ?>) listing).get("attrs")).get("id"));
        }
        return ids;
    }
}
