/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate.dommgr;

/**
 * Password changes sent with a new user; the REST layer sends none.
 */
public class UserPasswordChanges {
}
