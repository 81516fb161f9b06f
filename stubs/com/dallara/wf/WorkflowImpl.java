/*
 * Stand-in for the workflow library (not the vendor's code).
 */
package com.dallara.wf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A workflow definition as a plain bean: JSON binds its properties, the XML form its fields.
 * Without a queue it runs on "Master".
 */
public class WorkflowImpl implements Workflow {

    private String id;
    private String name;
    private int type;
    private String queue;
    private String group;
    private String acl;
    private Map<String, String> tags;
    private List<Trigger> triggers;
    private List<InteractTask> tasks;
    private List<ApprovalRequirement> approvals;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getQueue() {
        return queue == null ? "Master" : queue;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    @Override
    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    @Override
    public String getAcl() {
        return acl;
    }

    public void setAcl(String acl) {
        this.acl = acl;
    }

    @Override
    public Map<String, String> getTags() {
        if (tags == null) {
            tags = new LinkedHashMap<String, String>();
        }
        return tags;
    }

    public void setTags(Map<String, String> tags) {
        this.tags = tags;
    }

    @Override
    public List<Trigger> getTriggers() {
        if (triggers == null) {
            triggers = new ArrayList<Trigger>();
        }
        return triggers;
    }

    public void setTriggers(List<Trigger> triggers) {
        this.triggers = triggers;
    }

    @Override
    public List<InteractTask> getTasks() {
        if (tasks == null) {
            tasks = new ArrayList<InteractTask>();
        }
        return tasks;
    }

    public void setTasks(List<InteractTask> tasks) {
        this.tasks = tasks;
    }

    @Override
    public List<ApprovalRequirement> getApprovals() {
        if (approvals == null) {
            approvals = new ArrayList<ApprovalRequirement>();
        }
        return approvals;
    }

    public void setApprovals(List<ApprovalRequirement> approvals) {
        this.approvals = approvals;
    }
}
