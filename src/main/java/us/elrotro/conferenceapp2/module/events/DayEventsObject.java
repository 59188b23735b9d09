/*
 * Pairs a DayModel with its events; getEvents returns the held list itself, so
 * EventModel.removeEvent edits it in place.
 */
package us.elrotro.conferenceapp2.module.events;

import java.util.List;

/**
 * A day of the agenda with the events shown under it.
 */
public class DayEventsObject {

    private DayModel day;
    private List<EventModel> events;

    public DayEventsObject(DayModel day, List<EventModel> events) {
        this.day = day;
        this.events = events;
    }

    public DayModel getDay() {
        return day;
    }

    public List<EventModel> getEvents() {
        return events;
    }
}
