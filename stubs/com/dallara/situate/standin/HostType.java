/*
 * Stand-in for the Situate server (not the vendor's code).
 */
package com.dallara.situate.standin;

import com.dallara.situate.DirName;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.Principal;

/**
 * //host: the server host itself.
 */
class HostType extends ObjectType {

    /** Status of the last help report; -1 when none was made. */
    private volatile int lastHelpReport = -1;

    HostType(SituateServer server) {
        super(server);
    }

    @Override
    public Object execute(Principal principal, DirName target, String operation, Object[] args)
            throws DirectoryException {
        if ("makeHelpReport3".equals(operation)) {
            return makeHelpReport(principal, SituateServer.arg(args, 1, String.class), SituateServer.arg(args, 2, String.class));
        }
        if ("lastHelpReport".equals(operation)) {
            return lastHelpReport;
        }
        return super.execute(principal, target, operation, args);
    }

    /** The report (the contact and message) is kept in the audit records; it succeeds with 0. */
    private Integer makeHelpReport(Principal principal, String contact, String message) {
        server.audit(principal, "helpReport", null, contact, message);
        lastHelpReport = 0;
        return lastHelpReport;
    }
}
