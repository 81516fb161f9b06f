/*
 * Builds a directory name from a base plus an ordered set of key/value filters, set one at a time
 * or taken from a request's query parameters. Filters keep insertion order, and a re-added key
 * moves to the end. build writes the filters after a colon, separated by commas, with each value
 * quoted and its backslashes and quotes escaped. For example, base wf with filters a=x and b=say
 * "hi" gives wf:a="x",b="say \"hi\"".
 */
package com.dallara.web.utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

/**
 * Builds directory names: {@code base} or {@code base:k1="v1",k2="v2"}.
 */
public class DirBuilder {

    private final String base;
    private final Map<String, String> filters = new LinkedHashMap<String, String>();

    private DirBuilder(String base) {
        this.base = base;
    }

    public static DirBuilder create(String base) {
        return new DirBuilder(base);
    }

    /** A name with one filter per query parameter (its first value). */
    public static DirBuilder create(String base, MultivaluedMap<String, String> query) {
        DirBuilder builder = new DirBuilder(base);
        if (query != null) {
            for (Map.Entry<String, List<String>> e : query.entrySet()) {
                // Keys with characters other than letters, digits, underscore, dot and hyphen are
                // dropped so they cannot break the key=value syntax. Only the first value of each
                // key is used, and appendFilter drops that too if it is empty.
                if (e.getKey().matches("[A-Za-z0-9_.-]+") && !e.getValue().isEmpty()) {
                    builder.appendFilter(e.getKey(), e.getValue().get(0));
                }
            }
        }
        return builder;
    }

    /** Adds or replaces a filter; a null or empty value adds none. */
    public DirBuilder appendFilter(String key, String value) {
        if (value != null && !value.isEmpty()) {
            // Removing first moves a replaced key to the end of the order, where put alone would
            // keep its old position.
            filters.remove(key);
            filters.put(key, value);
        }
        return this;
    }

    public String build() {
        if (filters.isEmpty()) {
            return base;
        }
        StringBuilder sb = new StringBuilder(base);
        String sep = ":";
        for (Map.Entry<String, String> e : filters.entrySet()) {
            // Backslashes are escaped before quotes; in the other order the backslash added before
            // each quote would itself be doubled.
            sb.append(sep).append(e.getKey()).append("=\"")
                    .append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            sep = ",";
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return build();
    }
}
