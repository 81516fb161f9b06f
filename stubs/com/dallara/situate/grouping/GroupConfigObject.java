/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate.grouping;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The configuration of a group: its id, name and description. Asset groups are the only kind
 * here, so a request body is read as an AssetGroupConfig.
 */
@JsonDeserialize(as = AssetGroupConfig.class)
public abstract class GroupConfigObject {

    private String groupId;
    private String groupName;
    private String description;

    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
