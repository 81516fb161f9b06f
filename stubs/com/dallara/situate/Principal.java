/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

/**
 * The user a Directory is signed in as, in its Situate domain.
 */
public class Principal {

    private final String name;
    private final String situateDomain;

    public Principal(String name, String situateDomain) {
        this.name = name;
        this.situateDomain = situateDomain;
    }

    public String getName() {
        return name;
    }

    public String getSituateDomain() {
        return situateDomain;
    }

    @Override
    public String toString() {
        return name + "@" + situateDomain;
    }
}
