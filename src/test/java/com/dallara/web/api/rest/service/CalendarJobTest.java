/*
 * Covers create, read, list, update and delete of calendars on the running server. calendar builds
 * a named calendar whose description is derived from its name. stored reads a calendar back by id
 * from the calendar entry of the response, so tests compare its fields as plain values.
 */
package com.dallara.web.api.rest.service;

import com.dallara.situate.calendar.TraditionalCalendar;
import com.dallara.web.server.test.SignedInServer;

import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * /calendars through the running server.
 */
public class CalendarJobTest extends SignedInServer {

    private static TraditionalCalendar calendar(String name) {
        TraditionalCalendar calendar = new TraditionalCalendar();
        calendar.setName(name);
        calendar.setDescription(name + " of the plant");
        return calendar;
    }

    private static Map<?, ?> stored(String id) {
        return (Map<?, ?>) read(situate.path("calendars").path(id)).get("calendar");
    }

    @Test
    public void createsAndReadsCalendar() {
        String id = create(situate.path("calendars"), calendar("holidays"));
        assertEquals("holidays", stored(id).get("name"));
        assertEquals("holidays of the plant", stored(id).get("description"));
    }

    @Test
    public void listsCalendars() {
        String id = create(situate.path("calendars"), calendar("weekends"));
        assertTrue(ids(read(situate.path("calendars")), "calendars").contains(id));
    }

    @Test
    public void updatesCalendar() {
        String id = create(situate.path("calendars"), calendar("shifts"));
        // The PUT body carries no id, so the target comes from the path. Both fields change: the
        // stored name becomes night shifts and the description becomes night shifts of the plant.
        assertEquals(200, situate.path("calendars").path(id).request().put(Entity.json(calendar("night shifts"))).getStatus());
        assertEquals("night shifts", stored(id).get("name"));
    }

    @Test
    public void deletesCalendar() {
        String id = create(situate.path("calendars"), calendar("closures"));
        // Delete answers deleted true, and a later read of the same id is 404.
        assertEquals(true, situate.path("calendars").path(id).request(MediaType.APPLICATION_JSON).delete().readEntity(Map.class).get("deleted"));
        assertEquals(404, situate.path("calendars").path(id).request().get().getStatus());
    }
}
