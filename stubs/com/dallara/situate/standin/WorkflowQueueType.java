/*
 * Stand-in for the Situate server (not the vendor's code).
 */
package com.dallara.situate.standin;

import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.Principal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * /workflowQueue:name="...": the queues that workflows run in, each paused or not.
 */
class WorkflowQueueType extends ObjectType {

    /** Queue name to paused. */
    private final Map<String, Boolean> queues = new LinkedHashMap<String, Boolean>();

    WorkflowQueueType(SituateServer server) {
        super(server);
        queues.put("Master", false);
        queues.put("Builtin", false);
    }

    @Override
    public synchronized Object execute(Principal principal, DirName target, String operation, Object[] args)
            throws DirectoryException {
        String name = target.getFilters().get("name");
        if ("get".equals(operation)) {
            return attributes(name);
        }
        if ("setPause".equals(operation)) {
            boolean paused = SituateServer.arg(args, 0, Boolean.class);
            attributes(name);
            queues.put(name, paused);
            server.audit(principal, "workflowQueue", name, name, paused ? "pause" : "resume");
            return attributes(name);
        }
        return super.execute(principal, target, operation, args);
    }

    @Override
    protected synchronized List<Entry> entries(Principal principal, DirName target) throws DirectoryException {
        List<Entry> entries = new ArrayList<Entry>();
        for (String name : queues.keySet()) {
            entries.add(new Entry(DirName.create("workflowQueue", "name", name),
                    attributes(name), null));
        }
        return entries;
    }

    /** A queue's name and paused state; NotFound for an unknown queue. */
    private Attributes attributes(String name) throws NotFoundException {
        Boolean paused = queues.get(name);
        if (paused == null) {
            throw new NotFoundException("No workflow queue " + name);
        }
        Attributes attrs = new Attributes();
        attrs.setAttribute("name", name);
        attrs.setAttribute("paused", paused.booleanValue());
        return attrs;
    }
}
