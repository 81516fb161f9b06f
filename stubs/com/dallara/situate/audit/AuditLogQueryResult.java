/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate.audit;

import com.dallara.situate.Attributes;

import java.util.List;

/**
 * The audit records that an AuditLogQuery found, oldest first.
 */
public class AuditLogQueryResult {

    private final List<Attributes> entries;

    public AuditLogQueryResult(List<Attributes> entries) {
        this.entries = entries;
    }

    public List<Attributes> getEntries() {
        return entries;
    }
}
