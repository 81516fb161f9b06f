/*
 * Stand-in for the Situate client library (not the vendor's code): written from what the REST
 * resources call, to let them run against the in-memory server in com.dallara.situate.standin.
 */
package com.dallara.situate;

import java.util.Locale;

/**
 * Base of every error the Situate server reports. A keyed error answers
 * "<SimpleClassName>.<key>" from getUserMessageKey().
 */
public class DirectoryException extends Exception {

    private int errorCode;
    private String key;
    private Attribute[] args;

    public DirectoryException() {
    }

    public DirectoryException(String message) {
        super(message);
    }

    public DirectoryException(int errorCode) {
        this.errorCode = errorCode;
    }

    public DirectoryException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public DirectoryException(String key, Attribute[] args) {
        this.key = key;
        this.args = args;
    }

    /** A keyed error with its message. */
    protected DirectoryException(String message, String key, Attribute[] args) {
        super(message);
        this.key = key;
        this.args = args;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getUserMessageKey() {
        return key == null ? null : getClass().getSimpleName() + "." + key;
    }

    public Attribute[] getArgs() {
        return args;
    }

    public String getLocalizedMessage(Locale locale) {
        return getMessage();
    }
}
