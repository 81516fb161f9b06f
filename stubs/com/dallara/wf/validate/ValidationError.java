/*
 * Stand-in for the workflow library (not the vendor's code).
 */
package com.dallara.wf.validate;

import com.dallara.situate.Attribute;

/**
 * One thing found invalid: its code, the element it is in, and why (a message key and its
 * arguments).
 */
public class ValidationError {

    private final int code;
    private final String element;
    private String invalidWhy;
    private Attribute[] invalidWhyArgs;

    public ValidationError(int code, String element) {
        this.code = code;
        this.element = element;
    }

    public int getCode() {
        return code;
    }

    public String getElement() {
        return element;
    }

    public String getInvalidWhy() {
        return invalidWhy;
    }

    public Attribute[] getInvalidWhyArgs() {
        return invalidWhyArgs;
    }

    public void setInvalidWhy(String key, Attribute[] args) {
        this.invalidWhy = key;
        this.invalidWhyArgs = args;
    }
}
