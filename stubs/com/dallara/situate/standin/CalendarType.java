/*
 * Stand-in for the Situate server (not the vendor's code).
 */
package com.dallara.situate.standin;

import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.Principal;
import com.dallara.situate.calendar.TraditionalCalendar;

/**
 * /calendar: named calendars. Update and delete answer null.
 */
class CalendarType extends StoreType<TraditionalCalendar> {

    CalendarType(SituateServer server) {
        super(server, "calendar");
    }

    @Override
    public synchronized Object execute(Principal principal, DirName target, String operation, Object[] args)
            throws DirectoryException {
        if ("addCalendar".equals(operation)) {
            return add(principal, SituateServer.arg(args, 0, TraditionalCalendar.class));
        } else if ("getCalendar".equals(operation)) {
            return get(id(target));
        } else if ("updateCalendar".equals(operation)) {
            replace(principal, id(target), SituateServer.arg(args, 0, TraditionalCalendar.class));
            return null;
        } else if ("delete".equals(operation)) {
            remove(principal, id(target));
            return null;
        }
        return super.execute(principal, target, operation, args);
    }

    @Override
    void identify(TraditionalCalendar calendar, String id) {
        calendar.setId(id);
    }

    @Override
    String name(TraditionalCalendar calendar) {
        return calendar.getName();
    }

    @Override
    Attributes attributes(TraditionalCalendar calendar) {
        Attributes attrs = new Attributes();
        attrs.setAttribute("name", calendar.getName());
        attrs.setAttribute("description", calendar.getDescription());
        return attrs;
    }
}
