/*
 * Stand-in for the workflow library (not the vendor's code).
 */
package com.dallara.wf;

/**
 * An approval a workflow needs: from which user, at which level, with which rights.
 */
public class ApprovalRequirement {

    private int level;
    private String user;
    private String[] rights;

    public ApprovalRequirement() {
    }

    public ApprovalRequirement(int level, String user, String[] rights) {
        this.level = level;
        this.user = user;
        this.rights = rights;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String[] getRights() {
        return rights;
    }

    public void setRights(String[] rights) {
        this.rights = rights;
    }
}
