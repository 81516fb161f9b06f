/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

import com.dallara.situate.standin.StandInDirectory;

/**
 * A signed-in connection to the Situate server. It is a class, not an interface, so that a test
 * that mocks Directory also mocks the connections a running server makes.
 */
public class Directory {

    private final StandInDirectory connection;

    public Directory(StandInDirectory connection) {
        this.connection = connection;
    }

    public DirectoryEnumeration search(DirName name, boolean recursive) throws DirectoryException {
        return connection.search(name, recursive, new String[0]);
    }

    public DirectoryEnumeration search(DirName name, boolean recursive, String[] attributes) throws DirectoryException {
        return connection.search(name, recursive, attributes);
    }

    public Object executeWait(DirName target, String operation, Object[] args, int waitMs) throws DirectoryException {
        return connection.executeWait(target, operation, args, waitMs);
    }

    public Attributes getAttributes(DirName name) throws DirectoryException {
        return connection.getAttributes(name);
    }

    public Principal getLoginPrincipal() {
        return connection.getLoginPrincipal();
    }
}
