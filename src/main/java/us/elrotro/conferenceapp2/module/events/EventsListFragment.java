/*
 * Shows one module's agenda as a list holding the events of one day at a time. onCreate loads the
 * days and registers with ConfigurationManager. onActivityCreated builds the list, the swipe
 * detector, the search listener and the day spinner. setUpDays then ends by calling showDay, which
 * is the only place here that refills the adapter, from the shared fields days, currentDay and
 * query. Search text changes and spinner picks both go through showDay, so the chosen day and the
 * search filter always apply together. A configuration update either reloads the days or shows the
 * deleted-content dialog, and onDestroy unregisters the observer.
 */
package us.elrotro.conferenceapp2.module.events;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.meetingapplication.play.R;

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
import us.elrotro.conferenceapp2.utils.UIUtils;

/**
 * The agenda: the events of one day at a time, the day picked in the action bar when there are
 * several. Tapping an event opens its details, swiping it adds it to or removes it from the
 * favourites, and the search filters the day's events by name.
 */
public class EventsListFragment extends BaseProgressFragment implements Observer {

    public static final String TAG = "us.elrotro.conferenceapp2.module.events.EventsListFragment";
    /**
     * Inflated in onCreateView but only handed to the base class in onActivityCreated, through
     * setContentView.
     */
    private View view;
    private ListView listView;
    private ViewStub emptyView;
    private EventsListAdapter listAdapter;
    private List<DayModel> days;
    /**
     * An index into days. It survives setUpDays, so a reload keeps the picked day while it is
     * still in range.
     */
    private int currentDay = 0;
    /**
     * The trimmed search text. The empty string matches every event, since contains("") is always
     * true.
     */
    private String query = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBarHelper.addRightFlag(ActionBarHelper.RIGHT_MODE_SEARCH);
        // Read before any view exists; setUpDays later turns this list into the spinner entries.
        days = DayModel.getByModuleId(mModuleId);
        // Several days get a spinner in the action bar; one day keeps the module's title.
        if (days.size() > 1) {
            actionBarHelper.setCentralFlag(ActionBarHelper.CENTRAL_MODE_SPINNER);
        }
        // Registered here and removed again in onDestroy, so update can arrive at any time in
        // between.
        ConfigurationManager.getInstance().addObserver(this);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.events_agenda_fragment_layout, container, false);
        // The base class returns its own progress layout, and the view inflated above is placed
        // into it later.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(view);
        setContentShown(true);
        listView = (ListView) view.findViewById(R.id.listview);
        emptyView = (ViewStub) view.findViewById(R.id.empty_view);
        setupEmptyView(emptyView, getString(R.string.events_agenda_empty), R.drawable.empty_standard);

        // Starts empty; showDay supplies each day's filtered events through setEvents.
        listAdapter = new EventsListAdapter(getActivity(), new ArrayList<EventModel>());
        // The same detector is checked by the click listener below, so a swipe over a row is not
        // also taken as a tap.
        final EventSwipeDetector swipeDetector = new EventSwipeDetector(listView, getActivity(), this);
        listView.setOnTouchListener(swipeDetector);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The touch listener sees the gesture before the click is delivered, so a recorded
                // swipe cancels the tap.
                if (!swipeDetector.swipeDetected()) {
                    showEventDetailsFragment(listAdapter.getItem(position));
                }
            }
        });

        actionBarHelper.setmOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the default handling, because filtering already
                // happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Trimming makes "  talk " filter like "talk", and a query of only spaces shows
                // the whole day.
                query = s.trim();
                showDay(currentDay);
                return false;
            }
        });

        setUpDays();
    }

    private void setUpDays() {
        String[] dayNames = new String[days.size()];
        for (int i = 0; i < days.size(); i++) {
            // One entry per day, in the order of days, so the spinner index passed to the listener
            // is also a days index.
            dayNames[i] = days.get(i).getName() + " // " + days.get(i).getDate();
        }
        actionBarHelper.setmCentralSpinnerAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, dayNames), new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int i, long l) {
                AnalyticsTrackers.getInstance().logEvent("Timetables - Events List - Day Change", days.get(i).getName());
                showDay(i);
                return false;
            }
        });
        // After a reload with fewer days a stale index falls back to the first day. For example,
        // currentDay 2 with two days left shows day 0. With no days at all, showDay(0) lists
        // nothing.
        showDay(currentDay < days.size() ? currentDay : 0);
    }

    /**
     * Lists the day's events whose name holds the search text, ignoring case.
     */
    private void showDay(int position) {
        currentDay = position;
        List<EventModel> events = new ArrayList<>();
        // This guard makes an empty days list give an empty list instead of an index exception.
        if (position < days.size()) {
            for (EventModel event : days.get(position).getEvents()) {
                // Both sides are lowercased in the default locale, so the query "KEY" matches
                // "Keynote".
                if (event.getName().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {
                    events.add(event);
                }
            }
        }
        listAdapter.setEvents(events);
        // The empty view shows both for a day without events and for a search that matches none.
        setEmptyShown(events.isEmpty());
    }

    private void showEventDetailsFragment(EventModel item) {
        AnalyticsTrackers.getInstance().logEvent("Timetables - Event Details -Event", item.getName());
        EventDetailsFragment eventDetailsFragment = new EventDetailsFragment();
        Bundle bundle = new Bundle();
        // The same argument keys that EventsModule uses when it opens a details screen directly.
        bundle.putString("moduleId", item.getModuleId());
        bundle.putString(EventDetailsFragment.EXTRA_EVENT_ID, item.getId());
        eventDetailsFragment.setArguments(bundle);
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(eventDetailsFragment, EventDetailsFragment.TAG, EventDetailsFragment.TAG);
    }

    @Override
    public void onStart() {
        AnalyticsTrackers.getInstance().logScreen("Timetables - Events List");
        super.onStart();
    }

    /**
     * Favourites may have changed on the details screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (listAdapter != null) {
            // Redraws the rows from the adapter's current list without filtering again.
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ConfigurationManager) {
            // A null here means the module left the configuration, so the list is not rebuilt.
            if (ModuleModel.get(mModuleId) == null) {
                UIUtils.showContentDeletedDialog();
            } else {
                days = DayModel.getByModuleId(mModuleId);
                setUpDays();
            }
        }
    }

    @Override
    public void onPause() {
        // Clears pending Crouton messages so they do not appear over the next screen.
        Crouton.cancelAllCroutons();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        ConfigurationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
