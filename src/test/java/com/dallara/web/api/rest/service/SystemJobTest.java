/*
 * Tests drive the /system resources on the server that SignedInServer starts for the whole class,
 * signed in as alice. statistics() unwraps the counters, and countsStoredObjects and
 * resetsAlertIntegration compare them before and after a change. helpReport() builds the
 * Attributes sent to system/help_report by POST or by PATCH, and each help-report test expects
 * retStatus 0. The server is shared by every test in the class, so counts are checked against the
 * value read first rather than against fixed numbers.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.AssetData;
import com.dallara.situate.Attributes;
import com.dallara.web.server.ConfigManager;
import com.dallara.web.server.test.SignedInServer;

import java.util.List;
import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.HttpUrlConnectorProvider;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * /system through the running server: statistics, properties, alert integration and help reports.
 */
public class SystemJobTest extends SignedInServer {

    /**
     * read asserts 200 and parses the JSON body into a map; the counters sit one level down, under
     * "statistics".
     */
    private static Map<?, ?> statistics() {
        return (Map<?, ?>) read(situate.path("system/statistics")).get("statistics");
    }

    @Test
    public void countsStoredObjects() {
        // Reading the count first keeps the check right whatever earlier tests in the class have
        // already stored on the shared server.
        int assets = (Integer) statistics().get("assets");
        create(situate.path("assets"), new AssetData("web01", "web01.example.com", 14000, 14001, "web server", null));
        // create asserts 201 before returning, so the count must have grown by exactly one; for
        // example, 5 before means 6 after.
        assertEquals(assets + 1, statistics().get("assets"));
    }

    @Test
    public void listsSituateProperties() throws Exception {
        List<?> properties = (List<?>) read(situate.path("system/situate-properties")).get("situate-properties");
        // Each property prints in the list's toString form, so the domain entry must read
        // name=domain, value=...; the expected value comes from a fresh ConfigManager, the same
        // source SignedInServer builds the server from.
        assertTrue(properties.toString(), properties.toString().contains("name=domain, value=" + new ConfigManager().getDomain()));
    }

    @Test
    public void resetsAlertIntegration() {
        // The time is taken before the request, so the reset time the server records must be at or
        // after it; both run in the same JVM and share its clock.
        long before = System.currentTimeMillis();
        assertEquals(200, situate.path("system/alert-integration-reset").request().put(Entity.json("")).getStatus());
        // The value is cast through Number because the JSON reader may give either an Integer or a
        // Long.
        assertTrue(((Number) statistics().get("alertIntegrationReset")).longValue() >= before);
    }

    private static Attributes helpReport() {
        Attributes report = new Attributes();
        report.setAttribute("action", "makeHelpReport3");
        report.setAttribute("contact", "alice@example.com");
        report.setAttribute("message", "The nightly backup did not run");
        return report;
    }

    @Test
    public void makesHelpReportAndReadsItsStatus() {
        Response response = situate.path("system/help_report").request().post(Entity.json(helpReport()));
        assertEquals(0, response.readEntity(Map.class).get("retStatus"));
        // A GET on the same path answers the report status, which is also expected to be 0.
        assertEquals(0, read(situate.path("system/help_report")).get("retStatus"));
    }

    @Test
    public void makesHelpReportByPatch() {
        // SET_METHOD_WORKAROUND lets Jersey's HttpURLConnection connector send PATCH, a method
        // HttpURLConnection refuses on its own.
        Response response = situate.path("system/help_report").request()
                .property(HttpUrlConnectorProvider.SET_METHOD_WORKAROUND, true).method("PATCH", Entity.json(helpReport()));
        assertEquals(200, response.getStatus());
        assertEquals(0, response.readEntity(Map.class).get("retStatus"));
    }
}
