/*
 * Stand-in for the workflow library (not the vendor's code).
 */
package com.dallara.wf;

/**
 * One numbered entry of a workflow instance's log.
 */
public class WorkflowLogRecord {

    private final int index;
    private final String message;

    public WorkflowLogRecord(int index, String message) {
        this.index = index;
        this.message = message;
    }

    public int getIndex() {
        return index;
    }

    public String getMessage() {
        return message;
    }
}
