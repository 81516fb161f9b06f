/*
 * Stand-in for the Situate server (not the vendor's code).
 */
package com.dallara.situate.standin;

/**
 * //host: the server host itself.
 */
class HostType extends ObjectType {

    HostType(SituateServer server) {
        super(server);
    }
}
