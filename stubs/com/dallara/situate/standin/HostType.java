/*
 * Stand-in for the Situate server (not the vendor's code).
 */
package com.dallara.situate.standin;

import com.dallara.situate.Any;
import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.NoJSONMappingException;
import com.dallara.situate.Principal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * //host: the server host itself.
 */
class HostType extends ObjectType {

    /** Status of the last help report; -1 when none was made. */
    private volatile int lastHelpReport = -1;

    HostType(SituateServer server) {
        super(server);
    }

    @Override
    public Object execute(Principal principal, DirName target, String operation, Object[] args)
            throws DirectoryException {
        if ("makeHelpReport3".equals(operation)) {
            return makeHelpReport(principal, SituateServer.arg(args, 1, String.class), SituateServer.arg(args, 2, String.class));
        }
        if ("lastHelpReport".equals(operation)) {
            return lastHelpReport;
        }
        if ("getStats".equals(operation)) {
            return getStats(SituateServer.arg(args, 0, Attributes.class));
        }
        return super.execute(principal, target, operation, args);
    }

    /** The report (the contact and message) is kept in the audit records; it succeeds with 0. */
    private Integer makeHelpReport(Principal principal, String contact, String message) {
        server.audit(principal, "helpReport", null, contact, message);
        lastHelpReport = 0;
        return lastHelpReport;
    }

    /**
     * The runs of each workflow, counted by instance state, from the recorded instances; the
     * attributes "start" and "stop" page the list of workflows. Only the "json" format is known.
     */
    private String getStats(Attributes attrs) throws DirectoryException {
        String format = String.valueOf(attrs.getAttribute("format"));
        if (!"json".equals(format)) {
            return "{Error [400] unknown format " + format + "}";
        }
        Map<String, Map<String, Object>> workflows = new LinkedHashMap<String, Map<String, Object>>();
        WorkflowInstanceType instances = (WorkflowInstanceType) server.type("workflowInstance");
        synchronized (instances) {
            for (WorkflowInstanceType.Instance instance : instances.instances.values()) {
                Map<String, Object> stats = workflows.get(instance.workflowId);
                if (stats == null) {
                    stats = new LinkedHashMap<String, Object>();
                    stats.put("workflowId", instance.workflowId);
                    stats.put("name", instance.name);
                    stats.put("runs", 0);
                    workflows.put(instance.workflowId, stats);
                }
                stats.put("runs", (Integer) stats.get("runs") + 1);
                Integer inState = (Integer) stats.get(instance.state);
                stats.put(instance.state, inState == null ? 1 : inState + 1);
            }
        }
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(workflows.values());
        int start = Math.max(0, Math.min(page(attrs.getAttribute("start"), 0), all.size()));
        int stop = Math.max(start, Math.min(page(attrs.getAttribute("stop"), all.size()), all.size()));
        JSONUtils.JBuilder json = JSONUtils.create().startObject();
        try {
            json.append("total", all.size());
            json.append("start", start);
            json.append("stop", stop);
            json.append("workflows", all.subList(start, stop));
        } catch (NoJSONMappingException ex) {
            throw new DirectoryException(ex.getMessage());
        }
        return json.endObject().toString();
    }

    private static int page(Any value, int otherwise) {
        return value == null ? otherwise : ((Number) value.getValue()).intValue();
    }
}
