/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

import com.dallara.situate.standin.SituateServer;

import java.util.UUID;

/**
 * Entry point of the library: connections and ids.
 */
public class SituateFactory {

    private static final SituateFactory INSTANCE = new SituateFactory();

    public static SituateFactory getInstance() {
        return INSTANCE;
    }

    public String makeGUID() {
        return UUID.randomUUID().toString();
    }

    /** Signs in to the Situate server of the given domain. */
    public Directory connect(String domain, String user, String password) throws DirectoryException {
        return SituateServer.getInstance().login(domain, user, password);
    }
}
