/*
 * Stand-in for the Situate server (not the vendor's code).
 */
package com.dallara.situate.standin;

import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.Principal;

/**
 * /audit: the server's licence information and its audit records.
 */
class AuditType extends ObjectType {

    AuditType(SituateServer server) {
        super(server);
    }

    @Override
    public Object execute(Principal principal, DirName target, String operation, Object[] args)
            throws DirectoryException {
        if ("getLicenseInfo2".equals(operation)) {
            return licenseInfo();
        }
        return super.execute(principal, target, operation, args);
    }

    /** This server holds no licence; it says so, with the agents in use. */
    private Attributes licenseInfo() {
        Attributes info = new Attributes();
        info.setAttribute("licensed", false);
        info.setAttribute("usedAgents", server.count("asset"));
        return info;
    }
}
