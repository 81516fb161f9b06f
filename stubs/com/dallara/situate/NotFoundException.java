/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

public class NotFoundException extends DirectoryException {

    public NotFoundException() {
        super("The specified object does not exist.");
    }

    public NotFoundException(String message) {
        super(message);
    }

    public NotFoundException(String key, Attribute[] args) {
        super("Object not found", key, args);
    }
}
