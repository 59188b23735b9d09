/*
 * Shows a module's speakers in a searchable ListView, sorted by their sort value and then by last
 * name. onCreateView inflates the layout into a field that onActivityCreated then installs as
 * content, wires banners and the search listener, and builds the list. Search text filters the
 * full loaded list and pushes the matches to the adapter, and tapping a row opens the speaker
 * detail fragment. The fragment observes ConfigurationManager from onCreate until onDestroy,
 * reloading speakers or reporting deletion when configuration changes. Scroll position is kept in
 * a field between onSaveInstanceState and onResume.
 */
package us.elrotro.conferenceapp2.module.speakers;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import us.elrotro.conferenceapp2.module.banners.BannersManager;
import us.elrotro.conferenceapp2.utils.UIUtils;

public class SpeakersListFragment extends BaseProgressFragment implements Observer
{

    public final static String TAG = "us.elrotro.conferenceapp2.module.speakers.SpeakersListFragment";
    private final static String VIEWS_COUNTER= "SpeakersListViewsCounter";
    /**
     * Nonpublic vars
     */
	
	private View view;
	private ListView listView;
	private ViewStub emptyView;
	
	/**
	 * Nonpublic vars
	 */
	
	private SpeakersListAdapter listAdapter;
	/**
	 * Held only in this field, not in the Bundle, so the restore in onResume only applies while
	 * this fragment instance survives.
	 */
	private Parcelable listViewScrollPosition;
	private BannersManager bannersManager;
	private ImageView topBannerImageView, downBannerImageView;
	/**
	 * The complete sorted list for the module; searches always filter this list, never the
	 * adapter's current contents, so a shorter query can widen the results again.
	 */
	private List<SpeakerModel> speakers;

	@Override
    public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
    	
    	// Observe configuration updates
        ConfigurationManager.getInstance().addObserver(this);
        
        // Requests the search action in the action bar; its listener is attached later in
        // onActivityCreated.
        actionBarHelper.setRightFlag(ActionBarHelper.RIGHT_MODE_SEARCH);
        setHasOptionsMenu(true);
        this.bannersManager = new BannersManager(this, VIEWS_COUNTER);
        this.bannersManager.updateEntranceCounterForPopup();
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
    	// Relies on onCreateView having inflated view; the base class is then told to show it
    	// immediately rather than a progress state.
    	setContentView(view);
    	setContentShown(true);
    	listView = (ListView) view.findViewById(R.id.listview);
        emptyView = (ViewStub) view.findViewById(R.id.empty_view);
    	
        topBannerImageView = (ImageView) view.findViewById(R.id.topBannerImageView);
        downBannerImageView = (ImageView) view.findViewById(R.id.downBannerImageView);
        this.bannersManager.setBannerImageViews(topBannerImageView, downBannerImageView);
        
        // The empty view gets the generic no-items text up front; findSpeakers swaps in the
        // no-results text when a search matches nothing.
        setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.empty_standard);

        // Filtering runs on every text change; returning false leaves submit and change handling
        // to the SearchView's defaults.
        actionBarHelper.setmOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String searchText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String searchText) {
                findSpeakers(searchText);
                return false;
            }
        });

    	generateList();

	}

    private void generateList() {

        // Must run before any search or config update, since findSpeakers and update depend on
        // speakers and listAdapter being set here.
        speakers = SpeakerModel.getAllWithColor(mModuleId);

        sortSpeakers();

        if (speakers.size() == 0) {
            setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.empty_standard);
            setEmptyShown(true);
        } else {
            setEmptyShown(false);
        }

        // Passing true makes the adapter use the row layout with the coloured path indicator
        // strip.
        listAdapter = new SpeakersListAdapter(getActivity(), speakers, imageLoader, listOptions, true);
        // Pauses image loading while the list scrolls or flings, so thumbnails load only when
        // scrolling stops.
        PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true);
        listView.setOnScrollListener(listener);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SpeakerModel model = listAdapter.getItem(i);
                if (model != null) {
                    AnalyticsTrackers.getInstance().logEvent("Speakers - Speaker Details - Details", model.getName());
                    showSpeakerDetails(model);
                }
            }
        });
    }

    /**
     * The detail fragment receives the module id and speaker id under the keys moduleId and
     * speaker_id and is added to the back stack with animation.
     */
    private void showSpeakerDetails(SpeakerModel speaker) {
        SpeakerFragment speakerFragment = new SpeakerFragment();
        Bundle args = new Bundle();
        args.putString("moduleId", mModuleId);
        args.putString("speaker_id", speaker.getId());
        speakerFragment.setArguments(args);

        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(speakerFragment, SpeakerFragment.TAG, SpeakerFragment.TAG);
    }

    @Override
    public void onStart() {
        AnalyticsTrackers.getInstance().logScreen("Speakers - Speakers List");
        super.onStart();
    }

    private void findSpeakers(String filterString) {

        AnalyticsTrackers.getInstance().logEvent("Speakers - Speakers List - Search", filterString);
        List<SpeakerModel> searchSpeakers = new ArrayList<SpeakerModel>();

        // A speaker matches if the trimmed query occurs in its name, role, organization or
        // country, compared lowercase in the default locale.
        for (SpeakerModel speaker : speakers) {
            String name = speaker.getName();
            String surname = speaker.getRole();
            String title = speaker.getOrganization();
            String country = speaker.getCountry();
            // Example: query " ann " trims to "ann" and matches name "Joanna Smith"; an empty
            // query matches every speaker, restoring the full list.
            if (name.toLowerCase(Locale.getDefault()).contains(filterString.toLowerCase(Locale.getDefault()).trim()) ||
                    surname.toLowerCase(Locale.getDefault()).contains(filterString.toLowerCase(Locale.getDefault()).trim()) ||
                    title.toLowerCase(Locale.getDefault()).contains(filterString.toLowerCase(Locale.getDefault()).trim()) ||
                    country.toLowerCase(Locale.getDefault()).contains(filterString.toLowerCase(Locale.getDefault()).trim())) {
                searchSpeakers.add(speaker);
            }
        }

        // No matches switches the empty view to the search-specific text and image.
        if (searchSpeakers.size() == 0) {
            setupEmptyView(emptyView, getString(R.string.speakers_search_no_results), R.drawable.empty_search);
            setEmptyShown(true);
        } else {
            setEmptyShown(false);
        }

        // Only the adapter's list is replaced; speakers keeps the full list for the next query.
        listAdapter.setSpeakers(searchSpeakers);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The inflated layout is only stored; the base class builds its own container, and the
    	// layout is attached later via setContentView.
    	view = inflater.inflate(R.layout.speakers_list_fragment_layout, container, false);
    	return super.onCreateView(inflater, container, savedInstanceState);
	}

    @Override
    public void update(Observable arg0, Object arg1) {
        if (arg0 instanceof ConfigurationManager) {
            //check is this module still exist
            if (ModuleModel.get(mModuleId) == null) {
                UIUtils.showContentDeletedDialog();
            } else {
                speakers = SpeakerModel.getAllWithColor(mModuleId);
                sortSpeakers();
                listAdapter.setSpeakers(speakers);
            }
        }

    }

    @Override
    public void onDestroy() {
        // Balances the registration in onCreate so ConfigurationManager stops notifying this
        // fragment after it is destroyed.
        ConfigurationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both checks are needed: no state may have been saved yet, and the list may not exist.
        if ((listViewScrollPosition != null) && (listView != null)) {
            listView.onRestoreInstanceState(listViewScrollPosition);
        }


        // Banners are reloaded on every resume for this module.
        this.bannersManager.loadBanners(getmModuleId(),false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(listView != null) {
            listViewScrollPosition = listView.onSaveInstanceState();
        }
    }


    private void sortSpeakers() {
        Collections.sort(speakers, new Comparator<SpeakerModel>() {
            @Override
            public int compare(SpeakerModel speaker1, SpeakerModel speaker2) {
                // Orders by sort value ascending; equal values fall back to the last
                // space-separated word of the name, case-insensitive. For example, with equal
                // sort, "Anna Zed" and "Bob Adams" compare "Zed" with "Adams", so Bob Adams comes
                // first; a name without spaces is used whole.
                String[] speaker1Name = speaker1.getName().split(" "); //Get speaker last name to sort
                String speaker1LastName = speaker1Name[speaker1Name.length - 1];
                String[] speaker2Name = speaker2.getName().split(" ");//Get speaker last name to sort
                String speaker2LastName = speaker2Name[speaker2Name.length - 1];

                int returnVal;
                if (speaker1.getSort() == speaker2.getSort()) {
                    returnVal = String.CASE_INSENSITIVE_ORDER.compare(speaker1LastName, speaker2LastName);
                } else if (speaker1.getSort() < speaker2.getSort()) {
                    returnVal = -1;
                } else {
                    returnVal = 1;
                }

                return returnVal;
            }
        });
    }

}
