/*
 * Stand-in for the Situate server (not the vendor's code).
 */
package com.dallara.situate.standin;

import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.Principal;

import java.util.Arrays;

/**
 * /audit: the server's licence information and its audit records.
 */
class AuditType extends ObjectType {

    private final long started = System.currentTimeMillis();
    /** When alert integration was last reset; 0 when never. */
    private volatile long alertIntegrationReset;

    AuditType(SituateServer server) {
        super(server);
    }

    @Override
    public Object execute(Principal principal, DirName target, String operation, Object[] args)
            throws DirectoryException {
        if ("getLicenseInfo2".equals(operation)) {
            return licenseInfo();
        }
        if ("getStatistics2".equals(operation)) {
            return statistics();
        }
        if ("resetAlertIntegration".equals(operation)) {
            return resetAlertIntegration(principal);
        }
        return super.execute(principal, target, operation, args);
    }

    /** This server holds no licence; it says so, with the agents in use. */
    private Attributes licenseInfo() {
        Attributes info = new Attributes();
        info.setAttribute("licensed", false);
        info.setAttribute("usedAgents", server.count("asset"));
        return info;
    }

    /** How many objects of each type are stored, the uptime and time, and the last alert integration reset. */
    private Attributes statistics() {
        Attributes stats = new Attributes();
        for (String type : Arrays.asList("workflow", "workflowInstance", "asset", "group", "calendar", "user")) {
            stats.setAttribute(type + "s", server.count(type));
        }
        long now = System.currentTimeMillis();
        stats.setAttribute("uptime", now - started);
        stats.setAttribute("serverTime", now);
        stats.setAttribute("alertIntegrationReset", alertIntegrationReset);
        return stats;
    }

    /** This server sends no alerts: a reset records its time, which the statistics show. */
    private Object resetAlertIntegration(Principal principal) {
        alertIntegrationReset = System.currentTimeMillis();
        server.audit(principal, "alertIntegration", null, null, "reset");
        return null;
    }
}
