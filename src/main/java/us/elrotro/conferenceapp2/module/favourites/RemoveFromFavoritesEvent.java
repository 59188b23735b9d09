/*
 * Carries only the removed event's id, which is set once in the constructor.
 */
package us.elrotro.conferenceapp2.module.favourites;

/**
 * Posted when an event has been removed from the favourites.
 */
public class RemoveFromFavoritesEvent {

    private String eventId;

    public RemoveFromFavoritesEvent(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }
}
