/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

/**
 * A cursor over search results: next() moves to the next entry.
 */
public interface DirectoryEnumeration {

    boolean next() throws DirectoryException;

    DirName getName();

    Attributes getAttributes();

    Acl getAcl();
}
