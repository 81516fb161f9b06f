/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

public class NoJSONMappingException extends Exception {

    public NoJSONMappingException(String message) {
        super(message);
    }

    public NoJSONMappingException(String message, Throwable cause) {
        super(message, cause);
    }
}
