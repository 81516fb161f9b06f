/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

public class PermissionDeniedException extends DirectoryException {

    public PermissionDeniedException() {
        super("Permission Denied.");
    }

    public PermissionDeniedException(String message) {
        super(message);
    }

    public PermissionDeniedException(String key, Attribute[] args) {
        super(key, args);
    }
}
