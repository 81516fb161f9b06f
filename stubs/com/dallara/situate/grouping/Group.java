/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate.grouping;

import com.dallara.situate.Acl;

import java.util.ArrayList;
import java.util.List;

/**
 * A group: its place in the group tree (parent id), its members' ids, acl and configuration.
 */
public class Group {

    private String id;
    private String name;
    private String parentId;
    private List<String> members = new ArrayList<String>();
    private Acl acl;
    private GroupConfigObject config;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public List<String> getMembers() { return members; }
    public void setMembers(List<String> members) { this.members = members; }
    public Acl getAcl() { return acl; }
    public void setAcl(Acl acl) { this.acl = acl; }
    public GroupConfigObject getConfig() { return config; }
    public void setConfig(GroupConfigObject config) { this.config = config; }
}
