/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.DeserializationProblemHandler;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.Locale;
import java.util.Map;

/**
 * JSON writing in the server's format: {@code { "k": v, "k2": v2}}.
 */
public class JSONUtils {

    public static JBuilder create() {
        return new JBuilder();
    }

    /** The stand-in writes the same compact text for every mode and locale. */
    public static JBuilder create(int mode, Locale locale) {
        return new JBuilder();
    }

    /**
     * Reads an object written as JBuilder writes beans: of the class its "clazz" names, which must
     * be a type, with its other members bound to that class's properties. The "clazz" members of
     * nested objects are implied by the property types.
     */
    public static Object convertFromJSON(Class<?> type, InputStream in) throws JSONException {
        ObjectMapper mapper = new ObjectMapper();
        mapper.addHandler(new DeserializationProblemHandler() {
            @Override
            public boolean handleUnknownProperty(DeserializationContext context, JsonParser parser,
                    JsonDeserializer<?> deserializer, Object bean, String name) throws IOException {
                if (!"clazz".equals(name)) {
                    return false;
                }
                parser.skipChildren();
                return true;
            }
        });
        try {
            JsonNode tree = mapper.readTree(in);
            if (tree == null || !tree.hasNonNull("clazz")) {
                throw new JSONException("Missing \"clazz\", the class of the " + type.getSimpleName());
            }
            Class<?> clazz = Class.forName(tree.get("clazz").asText(), false, type.getClassLoader());
            if (!type.isAssignableFrom(clazz)) {
                throw new JSONException(clazz.getName() + " is not a " + type.getName());
            }
            return mapper.treeToValue(tree, clazz);
        } catch (IOException | ClassNotFoundException ex) {
            throw new JSONException("Unable to read " + type.getSimpleName() + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Writes JSON text. A JSONSupport value writes itself, Attributes and other beans are written
     * as objects led by their "clazz", collections and arrays as lists.
     */
    public static class JBuilder {

        private final StringBuilder text = new StringBuilder();
        private final Deque<Boolean> firstMember = new ArrayDeque<Boolean>();

        public JBuilder startObject() {
            text.append('{');
            firstMember.push(Boolean.TRUE);
            return this;
        }

        public JBuilder endObject() {
            text.append('}');
            firstMember.pop();
            return this;
        }

        public JBuilder append(String key, Object value) throws NoJSONMappingException {
            text.append(firstMember.pop() ? " " : ", ");
            firstMember.push(Boolean.FALSE);
            writeString(key);
            text.append(": ");
            writeValue(value);
            return this;
        }

        /** Writes the members of a JSONSupport value into the object being built. */
        public JBuilder append(Object members) throws NoJSONMappingException {
            ((JSONSupport) members).encodeJSON(this);
            return this;
        }

        private void writeValue(Object value) throws NoJSONMappingException {
            if (value == null) {
                text.append("null");
            } else if (value instanceof Any) {
                writeValue(((Any) value).getValue());
            } else if (value instanceof String || value instanceof Character || value instanceof Enum
                    || value instanceof java.net.URI) {
                writeString(value.toString());
            } else if (value instanceof Number || value instanceof Boolean) {
                text.append(value);
            } else if (value instanceof JSONSupport) {
                ((JSONSupport) value).encodeJSON(this);
            } else if (value instanceof Map) {
                startObject();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    append(String.valueOf(e.getKey()), e.getValue());
                }
                endObject();
            } else if (value instanceof Collection) {
                writeList(((Collection<?>) value).toArray());
            } else if (value.getClass().isArray()) {
                Object[] items = new Object[Array.getLength(value)];
                for (int i = 0; i < items.length; i++) {
                    items[i] = Array.get(value, i);
                }
                writeList(items);
            } else {
                writeBean(value);
            }
        }

        private void writeList(Object[] items) throws NoJSONMappingException {
            text.append('[');
            for (int i = 0; i < items.length; i++) {
                text.append(i == 0 ? "" : ", ");
                writeValue(items[i]);
            }
            text.append(']');
        }

        private void writeBean(Object bean) throws NoJSONMappingException {
            startObject();
            append("clazz", bean.getClass().getName());
            try {
                for (PropertyDescriptor p : Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors()) {
                    if (p.getReadMethod() != null) {
                        append(p.getName(), p.getReadMethod().invoke(bean));
                    }
                }
            } catch (NoJSONMappingException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new NoJSONMappingException("Unable to write " + bean.getClass().getName(), ex);
            }
            endObject();
        }

        private void writeString(String s) {
            text.append('"');
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"': text.append("\\\""); break;
                    case '\\': text.append("\\\\"); break;
                    case '\n': text.append("\\n"); break;
                    case '\r': text.append("\\r"); break;
                    case '\t': text.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            text.append(String.format("\\u%04x", (int) c));
                        } else {
                            text.append(c);
                        }
                }
            }
            text.append('"');
        }

        @Override
        public String toString() {
            return text.toString();
        }
    }

    /** A JSON reader; the objects of this server decode nothing through it. */
    public static class JReader {
    }
}
