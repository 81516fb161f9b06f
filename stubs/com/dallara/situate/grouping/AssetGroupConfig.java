/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate.grouping;

import java.util.Arrays;

/**
 * The configuration of an asset group: how assets are admitted (a type, and the workflow and
 * trigger that admit them). Two configs with the same values are equal.
 */
public class AssetGroupConfig extends GroupConfigObject {

    private int admissionType;
    private String workflowId;
    private String triggerName;

    public int getAdmissionType() { return admissionType; }
    public void setAdmissionType(int admissionType) { this.admissionType = admissionType; }
    public String getWorkflowId() { return workflowId; }
    public void setWorkflowId(String workflowId) { this.workflowId = workflowId; }
    public String getTriggerName() { return triggerName; }
    public void setTriggerName(String triggerName) { this.triggerName = triggerName; }

    private Object[] values() {
        return new Object[] {getGroupId(), getGroupName(), getDescription(), admissionType, workflowId, triggerName};
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AssetGroupConfig && Arrays.equals(values(), ((AssetGroupConfig) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values());
    }
}
