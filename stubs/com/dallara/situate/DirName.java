/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A directory name: scope ("/" or "//"), object type and filters, written
 * {@code /type:key="value",key2="value2"}. {@code /type} and {@code /type:} are the same name.
 */
public class DirName {

    private boolean serverScope;
    private String type = "";
    private final Map<String, String> filters = new LinkedHashMap<String, String>();

    public DirName() {
    }

    public static DirName createFromString(String text) throws DirectoryException {
        DirName name = new DirName();
        name.parse(text);
        return name;
    }

    /** The name /type:key1="value1",key2="value2" of the given keys and values, in that order. */
    public static DirName create(String type, String... keysAndValues) {
        DirName name = new DirName();
        name.type = type;
        for (int i = 0; i < keysAndValues.length; i += 2) {
            name.filters.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return name;
    }

    protected void parse(String text) throws BadArgumentException {
        if (text == null || !text.startsWith("/")) {
            throw new BadArgumentException("Invalid directory name: " + text);
        }
        int pos = text.startsWith("//") ? 2 : 1;
        serverScope = pos == 2;
        int start = pos;
        while (pos < text.length() && isNameChar(text.charAt(pos), false)) {
            pos++;
        }
        type = text.substring(start, pos);
        if (type.isEmpty()) {
            throw new BadArgumentException("Invalid directory name, missing type: " + text);
        }
        if (pos == text.length()) {
            return;
        }
        if (text.charAt(pos++) != ':') {
            throw new BadArgumentException("Invalid directory name: " + text);
        }
        while (pos < text.length()) {
            int keyStart = pos;
            while (pos < text.length() && isNameChar(text.charAt(pos), true)) {
                pos++;
            }
            String key = text.substring(keyStart, pos);
            if (key.isEmpty() || pos == text.length() || text.charAt(pos++) != '=') {
                throw new BadArgumentException("Invalid filter in directory name: " + text);
            }
            StringBuilder value = new StringBuilder();
            if (pos < text.length() && text.charAt(pos) == '"') {
                pos++;
                while (pos < text.length() && text.charAt(pos) != '"') {
                    char c = text.charAt(pos++);
                    if (c == '\\' && pos < text.length()) {
                        c = text.charAt(pos++);
                    }
                    value.append(c);
                }
                if (pos++ == text.length()) {
                    throw new BadArgumentException("Unterminated value in directory name: " + text);
                }
            } else {
                while (pos < text.length() && text.charAt(pos) != ',') {
                    value.append(text.charAt(pos++));
                }
            }
            filters.put(key, value.toString());
            if (pos < text.length() && text.charAt(pos++) != ',') {
                throw new BadArgumentException("Invalid directory name: " + text);
            }
        }
    }

    private static boolean isNameChar(char c, boolean key) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '-' || (key && c == '.');
    }

    public boolean isServerScope() {
        return serverScope;
    }

    public String getType() {
        return type;
    }

    /** The filters in the order written. */
    public Map<String, String> getFilters() {
        return Collections.unmodifiableMap(filters);
    }

    /** The filter's value as a string Attribute, or null. */
    public Attribute getAttribute(String key) {
        String value = filters.get(key);
        return value == null ? null : new Attribute(value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(serverScope ? "//" : "/").append(type);
        String sep = ":";
        for (Map.Entry<String, String> e : filters.entrySet()) {
            sb.append(sep).append(e.getKey()).append("=\"")
                    .append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            sep = ",";
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DirName && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
