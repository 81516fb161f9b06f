/*
 * Stand-in for the Situate server (not the vendor's code).
 */
package com.dallara.situate.standin;

import com.dallara.situate.Attribute;
import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.Principal;
import com.dallara.situate.audit.AuditLogQuery;
import com.dallara.situate.audit.AuditLogQueryResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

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
        if ("getEntries2".equals(operation)) {
            return getEntries2(SituateServer.arg(args, 0, AuditLogQuery.class));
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

    /**
     * The audit records of the query's disposition ("l<hours>": that many last hours, else all)
     * whose fields match each criterion that names a record field: one of its comma-separated
     * values, in part unless exactMatch, in any case unless caseSensitive; at most its limit.
     */
    private AuditLogQueryResult getEntries2(AuditLogQuery query) {
        String disposition = query.getDisposition();
        long since = disposition != null && disposition.matches("l\\d+")
                ? System.currentTimeMillis() - Long.parseLong(disposition.substring(1)) * 3600000L : 0;
        Attributes criteria = query.getCriteria();
        boolean caseSensitive = Boolean.TRUE.equals(criteria.getValues().get("caseSensitive"));
        boolean exactMatch = Boolean.TRUE.equals(criteria.getValues().get("exactMatch"));
        List<Attributes> found = new ArrayList<Attributes>();
        for (Attributes record : server.getAuditRecords()) {
            if ((Long) record.getAttribute("time").getValue() >= since
                    && matches(record, criteria, caseSensitive, exactMatch)
                    && (query.getLimit() == 0 || found.size() < query.getLimit())) {
                found.add(record);
            }
        }
        return new AuditLogQueryResult(found);
    }

    private static boolean matches(Attributes record, Attributes criteria, boolean caseSensitive, boolean exactMatch) {
        for (Map.Entry<String, Object> criterion : criteria.getValues().entrySet()) {
            Attribute field = record.getAttribute(criterion.getKey());
            if (field == null) {
                continue;
            }
            String value = caseSensitive ? field.toString() : field.toString().toLowerCase();
            boolean any = false;
            for (String wanted : String.valueOf(criterion.getValue()).split(",")) {
                wanted = caseSensitive ? wanted : wanted.toLowerCase();
                any |= exactMatch ? value.equals(wanted) : value.contains(wanted);
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }
}
