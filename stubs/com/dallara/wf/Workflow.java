/*
 * Stand-in for the workflow library (not the vendor's code).
 */
package com.dallara.wf;

import java.util.List;
import java.util.Map;

/**
 * A workflow definition: what it is called, where it runs, the triggers that start it, the
 * interact tasks that wait for a person's answer and the approvals it needs.
 */
public interface Workflow {

    String getId();

    void setId(String id);

    String getName();

    int getType();

    /** The queue it runs on. */
    String getQueue();

    /** The id of its workflow group, or null. */
    String getGroup();

    /** Its own acl text, kept when a submit asks to preserve it. */
    String getAcl();

    /** Tags, key to value. */
    Map<String, String> getTags();

    List<Trigger> getTriggers();

    List<InteractTask> getTasks();

    /** The approvals a submitted version needs before it is approved. */
    List<ApprovalRequirement> getApprovals();
}
