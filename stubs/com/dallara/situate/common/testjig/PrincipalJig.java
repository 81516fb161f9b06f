/*
 * Stand-in for the Situate client library's test support (not the vendor's code).
 */
package com.dallara.situate.common.testjig;

import com.dallara.situate.Principal;

/**
 * Principals for tests.
 */
public class PrincipalJig {

    /** The principal of a user of the "situate" domain. */
    public static Principal getLoginPrincipal(String user) {
        return new Principal(user, "situate");
    }
}
