/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

public class NotImplementedException extends DirectoryException {

    public NotImplementedException() {
    }

    public NotImplementedException(String message) {
        super(message);
    }

    public NotImplementedException(String key, Attribute[] args) {
        super(key, args);
    }
}
