/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

public class BadArgumentException extends DirectoryException {

    public BadArgumentException() {
    }

    public BadArgumentException(String message) {
        super(message);
    }

    public BadArgumentException(String key, Attribute[] args) {
        super(key, args);
    }
}
