/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

/**
 * An object that writes itself to a JBuilder.
 */
public interface JSONSupport {

    JSONUtils.JBuilder encodeJSON(JSONUtils.JBuilder writer) throws NoJSONMappingException;

    JSONUtils.JReader decodeJSON(JSONUtils.JReader reader) throws JSONException;
}
