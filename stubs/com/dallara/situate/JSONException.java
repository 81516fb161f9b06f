/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

public class JSONException extends Exception {

    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
