/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate.audit;

import com.dallara.situate.Attributes;

/**
 * A query of the audit records: its disposition ("l24": the last 24 hours), its criteria (record
 * fields to match, and the options caseSensitive and exactMatch) and the most records to return
 * (0: no limit). The criteria are kept, not copied.
 */
public class AuditLogQuery {

    private final String disposition;
    private final Attributes criteria;
    private int limit;

    public AuditLogQuery(String disposition, Attributes criteria) {
        this.disposition = disposition;
        this.criteria = criteria == null ? new Attributes() : criteria;
    }

    public String getDisposition() {
        return disposition;
    }

    public Attributes getCriteria() {
        return criteria;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
