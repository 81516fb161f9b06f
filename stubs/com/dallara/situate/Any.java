/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

/**
 * A typed attribute value. Each getter throws TypeException when the value is of another type.
 */
public class Any {

    public static final int TYPE_NULL = 0;
    public static final int TYPE_STRING = 1;
    public static final int TYPE_BOOLEAN = 2;
    public static final int TYPE_INT32 = 3;
    public static final int TYPE_INT64 = 4;
    public static final int TYPE_DOUBLE = 5;
    public static final int TYPE_OBJECT = 6;

    private final Object value;

    public Any(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public int getType() {
        if (value == null) return TYPE_NULL;
        if (value instanceof String) return TYPE_STRING;
        if (value instanceof Boolean) return TYPE_BOOLEAN;
        if (value instanceof Integer) return TYPE_INT32;
        if (value instanceof Long) return TYPE_INT64;
        if (value instanceof Double) return TYPE_DOUBLE;
        return TYPE_OBJECT;
    }

    public String getString() throws TypeException {
        return as(String.class);
    }

    public boolean getBoolean() throws TypeException {
        return as(Boolean.class);
    }

    public int getInt32() throws TypeException {
        return as(Integer.class);
    }

    private <T> T as(Class<T> type) throws TypeException {
        if (!type.isInstance(value)) {
            throw new TypeException("Value " + value + " is not a " + type.getSimpleName());
        }
        return type.cast(value);
    }

    /** The bare value, as callers paste it into directory names. */
    @Override
    public String toString() {
        return String.valueOf(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Any && (value == null ? ((Any) o).value == null : value.equals(((Any) o).value));
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }
}
