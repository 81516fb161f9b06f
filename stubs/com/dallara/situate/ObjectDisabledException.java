/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

public class ObjectDisabledException extends DirectoryException {

    public ObjectDisabledException() {
    }

    public ObjectDisabledException(String message) {
        super(message);
    }

    public ObjectDisabledException(String key, Attribute[] args) {
        super(key, args);
    }
}
