/*
 * Opens the agenda for a module id. launch pushes the events list onto the back stack. When the
 * action parameters name a locally stored event under "event_id", it then pushes that event's
 * details on top, so back returns to the list.
 */
package us.elrotro.conferenceapp2.module.events;

import android.os.Bundle;

import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;

/**
 * Module entry of the agenda ("timetables"): opens the events list for a module id, and on top of
 * it the event named by an "event_id" parameter, as a reminder or push sends it.
 */
public final class EventsModule extends BaseModule {

    public static final String TAG = "timetables";

    public EventsModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams);
    }

    @Override
    public boolean launch() throws ModuleNotPreparedException {
        // A null or empty id stops launch before any fragment is built.
        if (id == null || id.equals("")) throw new ModuleNotPreparedException("id cannot be null");
        EventsListFragment eventsListFragment = new EventsListFragment();
        Bundle args = new Bundle();
        // The inherited features list travels to the fragment alongside the module id.
        args.putIntegerArrayList("features", features);
        args.putString("moduleId", id);
        eventsListFragment.setArguments(args);
        CustomFragmentManager.getInstance().replaceAndAddToBackStack(eventsListFragment, tag, id);

        String eventId = actionParams.get("event_id");
        // An unknown event id is skipped silently, and only the list opens.
        if (eventId != null && EventModel.get(eventId) != null) {
            EventDetailsFragment eventDetailsFragment = new EventDetailsFragment();
            Bundle eventArgs = new Bundle();
            eventArgs.putString("moduleId", id);
            eventArgs.putString(EventDetailsFragment.EXTRA_EVENT_ID, eventId);
            eventDetailsFragment.setArguments(eventArgs);
            CustomFragmentManager.getInstance().replaceAndAddToBackStack(eventDetailsFragment, EventDetailsFragment.TAG, EventDetailsFragment.TAG);
        }
        // Set only after both fragment transactions have been requested.
        launched = true;
        return true;
    }

    @Override
    protected void prepareModule() throws NullPointerException {
        if (id == null || id.equals("")) throw new NullPointerException("id cannot be null");
    }

    @Override
    protected void prepareModule(String objectId) {
    }

    @Override
    public boolean setFeature(int feature) {
        // No feature is accepted by this module.
        return false;
    }
}
