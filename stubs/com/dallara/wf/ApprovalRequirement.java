/*
 * Stand-in for the workflow library (not the vendor's code).
 */
package com.dallara.wf;

/**
 * An approval still needed: its level, the user who must give it and the rights it needs.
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
}
