/*
 * Stand-in for the Situate server (not the vendor's code).
 */
package com.dallara.situate.standin;

import com.dallara.situate.Attributes;
import com.dallara.situate.Principal;
import com.dallara.wf.WorkflowLogRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * /workflowInstance: the runs of workflows. The real server runs a workflow on other machines;
 * here a run is recorded at once: without interact tasks it is closed, with them it waits for
 * their answers.
 */
class WorkflowInstanceType extends ObjectType {

    /** One run of a workflow. */
    static class Instance {
        String id;
        String workflowId;
        String name;
        String queue;
        String trigger;
        String runBy;
        Attributes vars;
        String state;
        long startTime;
        long updateTime;
        long terminateTime;
        final List<WorkflowLogRecord> log = new ArrayList<WorkflowLogRecord>();
        /** The interact tasks still waiting for an answer. */
        final List<Attributes> tasks = new ArrayList<Attributes>();

        void log(String message) {
            log.add(new WorkflowLogRecord(log.size(), message));
        }
    }

    final Map<String, Instance> instances = new LinkedHashMap<String, Instance>();

    WorkflowInstanceType(SituateServer server) {
        super(server);
    }

    /**
     * Records a run of a workflow and returns its id. Each interact task (its attributes) leaves
     * the instance waiting; without any, it is closed.
     */
    synchronized String start(Principal principal, String workflowId, String workflowName, String queue,
            String trigger, Attributes vars, List<Attributes> interactTasks) {
        Instance instance = new Instance();
        instance.id = com.dallara.situate.SituateFactory.getInstance().makeGUID();
        instance.workflowId = workflowId;
        instance.name = workflowName;
        instance.queue = queue;
        instance.trigger = trigger;
        instance.runBy = principal.getName();
        instance.vars = vars == null ? new Attributes() : new Attributes(vars);
        instance.startTime = System.currentTimeMillis();
        instance.updateTime = instance.startTime;
        instance.log("started");
        for (Attributes task : interactTasks) {
            Attributes pending = new Attributes(task);
            pending.setAttribute("id", com.dallara.situate.SituateFactory.getInstance().makeGUID());
            pending.setAttribute("workflowName", workflowName);
            pending.setAttribute("workflowInstanceId", instance.id);
            instance.tasks.add(pending);
        }
        if (instance.tasks.isEmpty()) {
            instance.state = "closed";
            instance.terminateTime = instance.startTime;
            instance.log("completed");
        } else {
            instance.state = "waiting";
        }
        instances.put(instance.id, instance);
        server.audit(principal, "workflowInstance", instance.id, workflowName, "start");
        return instance.id;
    }

    @Override
    public synchronized int count() {
        return instances.size();
    }
}
