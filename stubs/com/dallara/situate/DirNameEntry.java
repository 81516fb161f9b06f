/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

/**
 * The name of one search entry.
 */
public class DirNameEntry extends DirName {

    public DirNameEntry() {
    }

    public static DirNameEntry createFromString(String text) throws DirectoryException {
        DirNameEntry name = new DirNameEntry();
        name.parse(text);
        return name;
    }
}
