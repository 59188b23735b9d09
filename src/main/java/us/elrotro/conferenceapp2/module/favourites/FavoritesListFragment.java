/*
 * Shows the user's favourite events in an expandable list grouped by day, and supports search
 * filtering and removal. onCreateView inflates the layout into a field, and onActivityCreated then
 * passes that layout to the progress base class and wires up the adapter, swipe detector and
 * search listener. onResume loads the favourites. Each time the list is loaded, filtered or
 * trimmed, the events field and the adapter receive the same list, so a child click indexes
 * exactly what is on screen. Removals arrive over EventBus and configuration changes arrive
 * through the Observer callback; onDestroy undoes both registrations made in onCreate.
 */
package us.elrotro.conferenceapp2.module.favourites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.events.DayEventsObject;
import us.elrotro.conferenceapp2.module.events.EventDetailsFragment;
import us.elrotro.conferenceapp2.module.events.EventModel;
import us.elrotro.conferenceapp2.module.events.EventSwipeDetector;
import us.elrotro.conferenceapp2.utils.UIUtils;

public class FavoritesListFragment extends BaseProgressFragment implements Observer {

    public static final String TAG = "us.elrotro.conferenceapp2.module.favourites.FavoritesListFragment";
    private View view;
    private ExpandableListView listView;
    /**
     * Day groups currently on screen; loading, filtering and removal each replace the whole list
     * rather than editing it here.
     */
    private List<DayEventsObject> events;
    private FavouritesListAdapter listAdapter;
    private ViewStub emptyView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the shared action bar to show its search control; the listener for that control is
        // attached in onActivityCreated.
        actionBarHelper.addRightFlag(ActionBarHelper.RIGHT_MODE_SEARCH);
        // Lets EventBus deliver RemoveFromFavoritesEvent to onEvent; onDestroy must unregister it.
        EventBus.getDefault().register(this);
        ConfigurationManager.getInstance().addObserver(this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the layout stored by onCreateView, so it relies on onCreateView having already run.
        setContentView(view);
        setContentShown(true);
        listView = (ExpandableListView) view.findViewById(R.id.listview);
        emptyView = (ViewStub) view.findViewById(R.id.empty_view);

        setupEmptyView(emptyView, getString(R.string.favorites_no_events_added), R.drawable.empty_standard);


        // Starts empty; updateList loads the real favourites when onResume runs.
        events = new ArrayList<>();

        listAdapter = new FavouritesListAdapter(getActivity(), events);
        // The detector also receives the list's touch events, which lets the click listener below
        // tell a swipe from a tap.
        final EventSwipeDetector swipeDetector = new EventSwipeDetector(listView, getActivity(), this);
        listView.setOnTouchListener(swipeDetector);

        listView.setAdapter(listAdapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A swiped row is not opened, and returning false leaves that click unconsumed.
                // The lookup reads the events field, so after a search the positions refer to the
                // filtered list.
                if (!swipeDetector.swipeDetected()) {
                    showEventDetailsFragment(events.get(groupPosition).getEvents().get(childPosition));
                    return true;
                }
                return false;
            }
        });

        actionBarHelper.setmOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filters on every keystroke; submitting adds nothing because the list is already
                // filtered.
                findEvents(s.trim());
                return false;
            }
        });
    }

    private void showEventDetailsFragment(EventModel item) {
        AnalyticsTrackers.getInstance().logEvent("Timetables - Event Details -Event", item.getName());
        EventDetailsFragment eventDetailsFragment;
        Bundle bundle;

        if (item != null) {
            eventDetailsFragment = new EventDetailsFragment();
            bundle = new Bundle();
            // Only the module id and event id are handed to the details screen as arguments.
            bundle.putString("moduleId", item.getModuleId());
            bundle.putString("event_id", item.getId());
            eventDetailsFragment.setArguments(bundle);

            CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(eventDetailsFragment, EventDetailsFragment.TAG, EventDetailsFragment.TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is kept in a field, and the view returned comes from the base class;
        // onActivityCreated later attaches this layout through setContentView.
        view = inflater.inflate(R.layout.events_list_fragment_layout, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        AnalyticsTrackers.getInstance().logScreen("Timetables - My Agenda");
        super.onStart();
    }

    private void findEvents(String s) {
        AnalyticsTrackers.getInstance().logEvent("Timetables - Events List - Search", s);

        List<DayEventsObject> normalList;
        List<EventModel> listOfEvents;
        List<DayEventsObject> result = new ArrayList<>();

        // Each search starts from a fresh load of the favourites, not from the list on screen, so
        // both narrowing and widening the query work.
        normalList = EventModel.getMyEvents();

        for (DayEventsObject item : normalList) {
            listOfEvents = new ArrayList<>();
            for (EventModel event : item.getEvents()) {
                // A case-insensitive substring match on the event name in the default locale; for
                // example, the query "key" matches "Opening Keynote".
                if (event.getName().toLowerCase(Locale.getDefault()).contains(s.toLowerCase(Locale.getDefault()).trim()))
                    listOfEvents.add(event);
            }
            // Every day is kept even when none of its events match; the adapter draws such a day
            // as a blank row.
            result.add(new DayEventsObject(item.getDay(), listOfEvents));
        }

        // An empty query shows the full list instead of the filtered copy.
        if (s.equals("")) result = normalList;

        if (EventModel.checkEventsSize(result) == 0) {
            setupEmptyView(emptyView, getString(R.string.favorites_no_events_added), R.drawable.empty_standard);
            setEmptyShown(true);
        } else {
            setEmptyShown(false);
        }

        // Keeps the field in step with the adapter so that click positions match the rows.
        events = result;
        listAdapter.setEvents(result);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Reacts only to configuration changes. If this module is no longer in the configuration,
        // a dialog reports it; otherwise onResume is called directly to reload the list.
        if (observable instanceof ConfigurationManager) {
            if (ModuleModel.get(mModuleId) == null) {
                UIUtils.showContentDeletedDialog();
            } else {
                onResume();
            }
        }
    }

    /**
     * Removes the event from the list already shown instead of reloading, so an active search
     * filter stays in effect.
     */
    public void onEvent(RemoveFromFavoritesEvent event) {
        events = EventModel.removeEvent(events, event.getEventId());
        if (EventModel.checkEventsSize(events) == 0) {
            setupEmptyView(emptyView, getString(R.string.favorites_no_events_added), R.drawable.empty_standard);
            setEmptyShown(true);
        } else {
            setEmptyShown(false);
        }
        listAdapter.setEvents(events);
    }

    @Override
    public void onPause() {
        // Cancels every queued or visible crouton when the fragment leaves the foreground.
        Crouton.cancelAllCroutons();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        ConfigurationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on the details screen appear when the user
        // navigates back.
        updateList();
    }

    private void updateList() {

        // Replaces any search result with the full list of favourites.
        events = EventModel.getMyEvents();

        listAdapter.setEvents(events);
        if (EventModel.checkEventsSize(events) == 0) {
            setupEmptyView(emptyView, getString(R.string.favorites_no_events_added), R.drawable.empty_standard);
            setEmptyShown(true);
        } else {
            setEmptyShown(false);
        }
    }


}
