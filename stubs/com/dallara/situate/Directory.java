/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

/**
 * A signed-in connection to the Situate server.
 */
public interface Directory {

    DirectoryEnumeration search(DirName name, boolean recursive) throws DirectoryException;

    DirectoryEnumeration search(DirName name, boolean recursive, String[] attributes) throws DirectoryException;

    Object executeWait(DirName target, String operation, Object[] args, int waitMs) throws DirectoryException;

    Attributes getAttributes(DirName name) throws DirectoryException;

    Principal getLoginPrincipal();
}
