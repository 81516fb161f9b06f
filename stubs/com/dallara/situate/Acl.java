/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

/**
 * An object's access control list, kept as its text form.
 */
public class Acl {

    private String content;

    public Acl() {
    }

    public Acl(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
