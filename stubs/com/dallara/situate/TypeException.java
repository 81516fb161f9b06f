/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

public class TypeException extends Exception {

    public TypeException(String message) {
        super(message);
    }

    public TypeException(String message, Throwable cause) {
        super(message, cause);
    }
}
