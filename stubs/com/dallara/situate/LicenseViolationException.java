/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

public class LicenseViolationException extends DirectoryException {

    public LicenseViolationException() {
        super("The situate license is bad, expired or prevents this operation from completing.");
    }

    public LicenseViolationException(String message) {
        super(message);
    }

    public LicenseViolationException(String key, Attribute[] args) {
        super(key, args);
    }
}
