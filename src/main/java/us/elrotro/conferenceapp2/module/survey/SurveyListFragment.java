/*
 * Lists the surveys of one module, lets the user filter them through the action bar search, and
 * opens the survey or its results when a row is tapped. The list is loaded in onResume rather than
 * onActivityCreated, so it is refreshed each time the fragment returns to the screen. A
 * configuration change reloads it in the same way. A survey id passed in the arguments opens that
 * survey directly, but only once.
 */
package us.elrotro.conferenceapp2.module.survey;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.meetingapplication.play.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.utils.UIUtils;

public class SurveyListFragment extends BaseProgressFragment implements Observer{
	public static final String TAG = SurveyListFragment.class.getName();
	
	private ListView listView;
	private SurveyListAdapter listAdapter;
	private ViewStub emptyView;
		
	private List<SurveyModel> surveys;
	
	private String color;
	private View view;
	private Parcelable listViewScrollPosition;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	 
        actionBarHelper.setRightFlag(ActionBarHelper.RIGHT_MODE_SEARCH);
		setHasOptionsMenu(true);	
		
		ConfigurationManager.getInstance().addObserver(this);
	}	
	
	/**
	 * Ignores a null or empty id and an id that SurveyModel cannot find. The survey opens without
	 * the single flag, so SurveyFragment treats it as part of the module.
	 */
	private void showSurvey(String surveyId){
		if (surveyId != null && !surveyId.equals("")){
			SurveyModel surveyModel = SurveyModel.get(surveyId);
			if (surveyModel != null){
				SurveyFragment f = new SurveyFragment();
				Bundle args = new Bundle();
				args.putString(SurveyFragment.EXTRA_SURVEY_ID, surveyId);
				args.putString("moduleId", mModuleId);
				f.setArguments(args);
				CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(f, SurveyFragment.TAG, SurveyFragment.TAG);
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		setContentView(view);
		setContentShown(true);
		// Starts with an empty list; onResume, which runs after this method, loads the real
		// surveys into the adapter created here.
		surveys = new ArrayList<SurveyModel>();
		
		//Init views
		listView = (ListView) view.findViewById(R.id.listview);
		emptyView = (ViewStub) view.findViewById(R.id.empty_view);
		setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.empty_standard);
		
		generateList();
		
		// Filters on every text change. Returning false from both callbacks leaves the
		// SearchView's default handling in place.
		actionBarHelper.setmOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {;
	            return false;
			}
			
			@Override
	        public boolean onQueryTextChange(String newText) {            
	            findSurveys(newText);                
	            return false;
	        }
		});
	}
	
	private void generateList(){
		ConfigModel config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
		// Uses the same fallback color as SurveyFragment when the app has no config.
		color = (config != null)?config.getSecondaryColor():"#119dda";
		
		listAdapter = new SurveyListAdapter(getActivity(),surveys,color);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> view, View v, int position, long id) {				
				// Clicks only act when the host is a MainFragmentActivity.
				if (getActivity() instanceof MainFragmentActivity){		
					SurveyModel obj = listAdapter.getItem(position);
					if (obj != null){
						showSurveyResults(obj);
					}
				}
			}
		});		
	}
	
	/**
	 * A solved survey opens SurveyScoresFragment when it shows results and SurveyEmptyFragment
	 * when it does not. An unsolved survey opens SurveyFragment so it can be answered.
	 */
	private void showSurveyResults(SurveyModel result){		
		Bundle args = new Bundle();
		if (result.isSolved()){					
			if (result.isShowResults()){
				Fragment f = new SurveyScoresFragment();				
				args.putBoolean("survey_download_data", false);
				args.putString("moduleId", mModuleId);
				args.putString(SurveyFragment.EXTRA_SURVEY_ID, result.getId());
				f.setArguments(args);
				CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(f, SurveyScoresFragment.TAG, SurveyScoresFragment.TAG);	
			}else{
				Fragment f = new SurveyEmptyFragment();				
				args.putString("moduleId", mModuleId);
				args.putString(SurveyFragment.EXTRA_SURVEY_ID, result.getId());
				f.setArguments(args);
				CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(f, SurveyEmptyFragment.TAG, SurveyEmptyFragment.TAG);	
			}
		}else{
			
			AnalyticsTrackers.getInstance().logEvent("Surveys - Survey Details - Survey", result.getName());
			Fragment f = new SurveyFragment();
			args.putString(SurveyFragment.EXTRA_SURVEY_ID, result.getId());
			args.putString("moduleId", mModuleId);
			f.setArguments(args);
			CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(f, SurveyFragment.TAG, SurveyFragment.TAG);
		}		
	}
	
	@Override
	public void onStart() {
		AnalyticsTrackers.getInstance().logScreen("Surveys - Surveys List");
		super.onStart();
	}

	/**
	 * Always filters the full surveys list, not what the adapter currently shows. The match
	 * ignores case in the default locale and trims the query only. For example, " food " matches
	 * "Seafood Survey", and a blank query matches every survey.
	 */
	private void findSurveys(String query){		
		AnalyticsTrackers.getInstance().logEvent("Surveys - Surveys List - Search", query);		
		List<SurveyModel> filteredSurveys = new ArrayList<SurveyModel>();
		for (SurveyModel item:surveys){			
			if (item.getName().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()).trim())){
				filteredSurveys.add(item);
			}
		}
		if (filteredSurveys.size() == 0){
			setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.empty_standard);
			setEmptyShown(true);
		}else{
			setEmptyShown(false);
		}
		// Only the adapter receives the filtered list; surveys keeps every item, so a wider query
		// brings rows back.
		listAdapter.setSurveys(filteredSurveys);	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Asks the activity to rebuild its options menu, so the search action set in onCreate
		// appears.
		getActivity().invalidateOptionsMenu();
		view = inflater.inflate(R.layout.survey_list_fragment_layout, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads from SurveyModel on each resume and gives the adapter the full list, which drops
		// any active search filter.
		surveys = SurveyModel.getAllDone(mModuleId);	
		if (surveys.size() == 0){
			setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.empty_standard);
			setEmptyShown(true);
		}else{
			setEmptyShown(false);
		}	
		listAdapter.setSurveys(surveys);
        // The scroll position is held in a field, not in outState, so it is restored only while
        // this instance is kept, such as on return from the back stack.
        if (listViewScrollPosition != null && listView != null) {
            listView.onRestoreInstanceState(listViewScrollPosition);
        }
        if (getArguments() != null){
			String surveyId = getArguments().getString(SurveyFragment.EXTRA_SURVEY_ID);        	
			// The id is removed before the survey opens, so later resumes do not open it again.
			getArguments().remove(SurveyFragment.EXTRA_SURVEY_ID);
			showSurvey(surveyId);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof ConfigurationManager){
			ModuleModel module = ModuleModel.get(mModuleId);
			if (module == null){
				UIUtils.showContentDeletedDialog();
			}else{
				// Calls onResume directly to reload the list and the empty state from the new
				// data.
				onResume();
			}
		}		
	}

	@Override
	public void onDestroy() {
		ConfigurationManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        if (listView != null) {
            // Saves the list's scroll state for onResume to restore.
            listViewScrollPosition = listView.onSaveInstanceState();
        }
	}
}
