/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

/**
 * One attribute value, as stored in Attributes and in directory name filters.
 */
public class Attribute extends Any {

    public Attribute() {
        super(null);
    }

    public Attribute(String value) {
        super(value);
    }

    public Attribute(Object value) {
        super(value);
    }
}
