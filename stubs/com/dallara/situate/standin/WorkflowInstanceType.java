/*
 * Stand-in for the Situate server (not the vendor's code).
 */
package com.dallara.situate.standin;

import com.dallara.situate.Attribute;
import com.dallara.situate.Attributes;
import com.dallara.situate.BadArgumentException;
import com.dallara.situate.DirName;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.Principal;
import com.dallara.situate.UserPrompt2;
import com.dallara.wf.WorkflowLogRecord;

import java.util.ArrayList;
import java.util.Arrays;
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

        /** Its search entry: its name and a copy of its attributes. */
        Entry entry() throws DirectoryException {
            Attributes attributes = new Attributes();
            attributes.setAttribute("id", id);
            attributes.setAttribute("workflowId", workflowId);
            attributes.setAttribute("name", name);
            attributes.setAttribute("queue", queue);
            attributes.setAttribute("trigger", trigger);
            attributes.setAttribute("runBy", runBy);
            attributes.setAttribute("state", state);
            attributes.setAttribute("startTime", startTime);
            attributes.setAttribute("updateTime", updateTime);
            attributes.setAttribute("terminateTime", terminateTime);
            attributes.setAttribute("vars", new Attributes(vars));
            return new Entry(DirName.create("workflowInstance", "id", id), attributes, null);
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
            close(instance, "completed");
        } else {
            instance.state = "waiting";
        }
        instances.put(instance.id, instance);
        server.audit(principal, "WorkflowInstance", instance.id, workflowName, "start");
        return instance.id;
    }

    /**
     * The operations on one instance (/workflowInstance:id="..."): confirm (removes a closed
     * instance), cancel, getLogEntries(start[, workflowId]), ack(response, vars) (answers its
     * first interact task), getUserPrompts (its interact tasks) and setUserPrompts(UserPrompt2)
     * (answers the task the prompt names).
     */
    @Override
    public synchronized Object execute(Principal principal, DirName target, String operation, Object[] args)
            throws DirectoryException {
        switch (operation) {
            case "confirm":
                return confirm(principal, instance(target));
            case "cancel":
                return cancel(principal, instance(target));
            case "getLogEntries":
                return getLogEntries(instance(target), SituateServer.arg(args, 0, Integer.class),
                        args.length > 1 ? SituateServer.arg(args, 1, String.class) : null);
            case "ack":
                return ack(principal, instance(target), SituateServer.arg(args, 0, String.class),
                        SituateServer.arg(args, 1, Attributes.class));
            case "getUserPrompts":
                return getUserPrompts(instance(target));
            case "setUserPrompts":
                return setUserPrompts(principal, instance(target), SituateServer.arg(args, 0, UserPrompt2.class));
            default:
                return super.execute(principal, target, operation, args);
        }
    }

    @Override
    protected synchronized List<Entry> entries(Principal principal, DirName target) throws DirectoryException {
        List<Entry> entries = new ArrayList<Entry>();
        for (Instance instance : instances.values()) {
            entries.add(instance.entry());
        }
        return entries;
    }

    /** The attributes of the instance that the name's id and other filters (e.g. state) select. */
    @Override
    public synchronized Attributes getAttributes(Principal principal, DirName target) throws DirectoryException {
        Entry entry = instance(target).entry();
        if (!entry.matches(target.getFilters())) {
            throw new NotFoundException();
        }
        return entry.attributes;
    }

    /** The pending interact tasks of every instance, for /workflowInteract. */
    synchronized List<Attributes> tasks() {
        List<Attributes> tasks = new ArrayList<Attributes>();
        for (Instance instance : instances.values()) {
            tasks.addAll(getUserPrompts(instance));
        }
        return tasks;
    }

    private Instance instance(DirName target) throws NotFoundException {
        Instance instance = instances.get(target.getFilters().get("id"));
        if (instance == null) {
            throw new NotFoundException();
        }
        return instance;
    }

    private String confirm(Principal principal, Instance instance) throws DirectoryException {
        if (!"closed".equals(instance.state)) {
            throw new BadArgumentException("The workflow instance is " + instance.state + ", only a closed one can be confirmed");
        }
        instances.remove(instance.id);
        server.audit(principal, "WorkflowInstance", instance.id, instance.name, "confirm");
        return instance.id;
    }

    /** Closes the instance and drops its tasks; a closed instance stays as it is. */
    private String cancel(Principal principal, Instance instance) {
        if (!"closed".equals(instance.state)) {
            instance.tasks.clear();
            close(instance, "cancelled by " + principal.getName());
            server.audit(principal, "WorkflowInstance", instance.id, instance.name, "cancel");
        }
        return instance.id;
    }

    private WorkflowLogRecord[] getLogEntries(Instance instance, int start, String workflowId) throws NotFoundException {
        if (workflowId != null && !workflowId.equals(instance.workflowId)) {
            throw new NotFoundException();
        }
        List<WorkflowLogRecord> entries = new ArrayList<WorkflowLogRecord>();
        for (WorkflowLogRecord record : instance.log) {
            if (record.getIndex() >= start) {
                entries.add(record);
            }
        }
        return entries.toArray(new WorkflowLogRecord[entries.size()]);
    }

    private Attributes ack(Principal principal, Instance instance, String response, Attributes vars)
            throws DirectoryException {
        if (instance.tasks.isEmpty()) {
            throw new BadArgumentException("The workflow instance waits for no answer");
        }
        return answer(principal, instance, instance.tasks.get(0), response, vars, "ack");
    }

    /** Copies of the instance's pending interact tasks. */
    private List<Attributes> getUserPrompts(Instance instance) {
        List<Attributes> prompts = new ArrayList<Attributes>();
        for (Attributes task : instance.tasks) {
            prompts.add(new Attributes(task));
        }
        return prompts;
    }

    private Attributes setUserPrompts(Principal principal, Instance instance, UserPrompt2 prompt)
            throws DirectoryException {
        for (Attributes task : instance.tasks) {
            if (task.getAttribute("id").toString().equals(prompt.getId())) {
                return answer(principal, instance, task, prompt.getResponse(), null, "setUserPrompts");
            }
        }
        throw new NotFoundException("No prompt " + prompt.getId());
    }

    /**
     * Answers an interact task with one of its choices (any answer when it lists none) and merges
     * the vars into the instance's; the instance completes when no task is left.
     */
    private Attributes answer(Principal principal, Instance instance, Attributes task, String response,
            Attributes vars, String operation) throws DirectoryException {
        Attribute choices = task.getAttribute("choices");
        if (choices != null && !Arrays.asList(choices.toString().split(",")).contains(response)) {
            throw new BadArgumentException("The answer " + response + " is not one of " + choices);
        }
        instance.tasks.remove(task);
        if (vars != null) {
            for (Map.Entry<String, Object> var : vars.getValues().entrySet()) {
                instance.vars.setAttribute(var.getKey(), var.getValue());
            }
        }
        instance.updateTime = System.currentTimeMillis();
        instance.log(task.getAttribute("taskName") + " answered " + response + " by " + principal.getName());
        if (instance.tasks.isEmpty()) {
            close(instance, "completed");
        }
        server.audit(principal, "WorkflowInstance", instance.id, instance.name, operation);
        return instance.entry().attributes;
    }

    private void close(Instance instance, String message) {
        instance.state = "closed";
        instance.updateTime = System.currentTimeMillis();
        instance.terminateTime = instance.updateTime;
        instance.log(message);
    }

    @Override
    public synchronized int count() {
        return instances.size();
    }
}
