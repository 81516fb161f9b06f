/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate.dommgr;

/**
 * A user of the Situate domain: id, name and user class.
 */
public class UserData2 {

    private String id;
    private String name;
    private String cls;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCls() { return cls; }
    public void setCls(String cls) { this.cls = cls; }
}
