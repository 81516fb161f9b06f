/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

/**
 * The name of one search entry. It holds a DirName rather than being one, so that mocking it
 * leaves DirName.createFromString working.
 */
public class DirNameEntry {

    private DirName name;

    public DirNameEntry() {
    }

    public static DirNameEntry createFromString(String text) throws DirectoryException {
        DirNameEntry entry = new DirNameEntry();
        entry.name = DirName.createFromString(text);
        return entry;
    }

    public Attribute getAttribute(String key) {
        return name == null ? null : name.getAttribute(key);
    }
}
