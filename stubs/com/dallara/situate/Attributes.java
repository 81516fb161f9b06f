/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named attribute values in insertion order. As a request or response body it is a plain JSON
 * object of its values.
 */
public class Attributes implements JSONSupport {

    private final Map<String, Attribute> values = new LinkedHashMap<String, Attribute>();

    public Attributes() {
    }

    /** A copy of another set. */
    public Attributes(Attributes other) {
        values.putAll(other.values);
    }

    public Attribute getAttribute(String name) {
        return values.get(name);
    }

    public void setAttribute(String name, Any value) {
        values.put(name, value == null || value instanceof Attribute ? (Attribute) value : new Attribute(value.getValue()));
    }

    @JsonAnySetter
    public void setAttribute(String name, Object value) {
        values.put(name, new Attribute(value));
    }

    public void setAttribute(String name, String value) {
        values.put(name, new Attribute(value));
    }

    public void setAttribute(String name, boolean value) {
        values.put(name, new Attribute(value));
    }

    public void setAttribute(String name, int value) {
        values.put(name, new Attribute(value));
    }

    public void setAttribute(String name, long value) {
        values.put(name, new Attribute(value));
    }

    public void setAttribute(String name, double value) {
        values.put(name, new Attribute(value));
    }

    public void removeAttribute(String name) {
        values.remove(name);
    }

    /** The bare values, for JSON bodies. */
    @JsonAnyGetter
    public Map<String, Object> getValues() {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Attribute> e : values.entrySet()) {
            result.put(e.getKey(), e.getValue() == null ? null : e.getValue().getValue());
        }
        return result;
    }

    public String toJSON() throws NoJSONMappingException {
        return encodeJSON(JSONUtils.create()).toString();
    }

    @Override
    public JSONUtils.JBuilder encodeJSON(JSONUtils.JBuilder writer) throws NoJSONMappingException {
        writer.startObject();
        writer.append("clazz", getClass().getName());
        for (Map.Entry<String, Attribute> e : values.entrySet()) {
            writer.append(e.getKey(), e.getValue());
        }
        writer.endObject();
        return writer;
    }

    @Override
    public JSONUtils.JReader decodeJSON(JSONUtils.JReader reader) throws JSONException {
        return reader;
    }

    @Override
    public String toString() {
        return getValues().toString();
    }
}
