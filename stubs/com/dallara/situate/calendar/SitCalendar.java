/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate.calendar;

/**
 * A calendar of the Situate server.
 */
public interface SitCalendar {
}
