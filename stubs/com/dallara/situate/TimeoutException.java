/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

public class TimeoutException extends DirectoryException {

    public TimeoutException() {
    }

    public TimeoutException(String message) {
        super(message);
    }

    public TimeoutException(String key, Attribute[] args) {
        super(key, args);
    }
}
