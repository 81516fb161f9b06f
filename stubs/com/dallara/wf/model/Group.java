/*
 * Stand-in for the Situate workflow library (not the vendor's code).
 */
package com.dallara.wf.model;

import com.dallara.situate.Acl;

import java.util.Map;

/**
 * A workflow group of a queue: a plain bean, read from and written to JSON.
 */
public class Group {

    private String id;
    private String parentId;
    private String name;
    private Acl acl;
    private String description;
    private Map<String, String> varMap;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Acl getAcl() {
        return acl;
    }

    public void setAcl(Acl acl) {
        this.acl = acl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<String, String> getVarMap() {
        return varMap;
    }

    public void setVarMap(Map<String, String> varMap) {
        this.varMap = varMap;
    }
}
