/*
 * Runs one survey as a swipeable series of question pages and sends the collected answers.
 * onCreate loads the survey and its questions from the id in the arguments. onActivityCreated
 * builds the pager, or shows the empty view when there are no questions, and gives questionAnswers
 * one list per question. Each time the user leaves a page, by button or by swipe, that page's
 * answers are copied into its slot. sendSurvey checks every slot, sends them in a background task,
 * then swaps this fragment for a results or empty screen. The fragment observes
 * ConfigurationManager from onCreate until onDestroy.
 */
package us.elrotro.conferenceapp2.module.survey;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.meetingapplication.play.R;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.customviews.CustomViewPager;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.ZoomOutPageTransformer;

public class SurveyFragment extends BaseProgressFragment implements ViewPager.OnPageChangeListener, Observer{
	public static final String TAG = SurveyFragment.class.getName();	
	public final static String EXTRA_SURVEY_ID = "survey_id";
	public final static String EXTRA_IS_SURVEY_SINGLE = "is_single";
	
	private CustomViewPager viewPager;
	private UnderlinePageIndicator viewPagerIndicator;
	private SurveyPagerAdapter adapter;
	private View view;
	private ViewStub emptyView;
	
	private SurveyModel survey;
	/**
	 * Starts as an empty list so that onActivityCreated can size the pager and the answer slots
	 * even when no survey is found.
	 */
	private List<SurveyQuestionModel> surveyQuestions = new ArrayList<SurveyQuestionModel>();
	
	/**
	 * Index i holds the answers stored for question i; an empty list means the question has not
	 * been answered yet.
	 */
	private List<ArrayList<SurveyScoreObject>> questionAnswers = new ArrayList<ArrayList<SurveyScoreObject>>();
	
	private String surveyId;
	private boolean isSingle;
	private SendSurveyScoreAsyncTask sendTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ConfigurationManager.getInstance().addObserver(this);		
		
		if (getArguments() != null){			
			surveyId = getArguments().getString(EXTRA_SURVEY_ID);
			isSingle = getArguments().getBoolean(EXTRA_IS_SURVEY_SINGLE);
		}
		// When there are no arguments, isSingle keeps its default of false, so the app icon mode
		// is still set.
		if (!isSingle){
			actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);
		}
		
		setHasOptionsMenu(true);		
		
		survey = SurveyModel.getWithQuestions(surveyId);
		if (survey != null){
			// If the survey is not found, surveyQuestions stays empty and onActivityCreated shows
			// the empty view.
			surveyQuestions = survey.getQuestions();
		}		
	}		
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The view comes from onCreateView, which the lifecycle runs before this method, so the
		// field is already set here.
		setContentView(view);		
		setContentShownNoAnimation(true);
		viewPager = (CustomViewPager) view.findViewById(R.id.pager);
		emptyView = (ViewStub) view.findViewById(R.id.empty_view);
		viewPagerIndicator = (UnderlinePageIndicator) view.findViewById(R.id.viewpager_indicator);		
		setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.droid_empty_data);
				
		
		if (surveyQuestions.size() > 0){
			setEmptyShown(false);
								
			//Animation
	        viewPager.setPageTransformer(false, new ZoomOutPageTransformer()); 
			// Keeps up to three pages on each side of the current one alive, so more of the
			// question fragments keep their state while the user swipes.
			viewPager.setOffscreenPageLimit(3);
			//Pager
			adapter = new SurveyPagerAdapter(getChildFragmentManager(), surveyQuestions);			
			viewPager.setAdapter(adapter);
			
			//Indicator		
			viewPagerIndicator.setFades(false);
			viewPagerIndicator.setBackgroundColor(getResources().getColor(R.color.viewpager_shadow));
			
			ConfigModel config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
			// Uses the app's secondary color, or the fixed fallback when there is no config;
			// Color.parseColor throws IllegalArgumentException if the string is not a valid color.
			viewPagerIndicator.setSelectedColor(Color.parseColor((config != null)?config.getSecondaryColor():"#119dda"));
			// The listener is registered on the indicator, which forwards the pager's events to it
			// once setViewPager has linked the two.
			viewPagerIndicator.setOnPageChangeListener(this);		
			
			viewPagerIndicator.setViewPager(viewPager);
		} else{
			setEmptyShown(true);
			viewPagerIndicator.setVisibility(View.GONE);
		}
			
		// Adds one empty slot per question, so for example three questions give three empty lists
		// and indexes 0 to 2 line up with the pager positions.
		for (int i =0;i< surveyQuestions.size();i++){
			questionAnswers.add(new ArrayList<SurveyScoreObject>());	
		}
		if (survey != null){
			actionBarHelper.setTitle(survey.getName());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.survey_fragment_layout, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	public void nextPage(){		
		// Saves the current page's answers before moving. ViewPager clamps the target index, so on
		// the last page the pager stays where it is.
		SurveyQuestionFragment frag = (SurveyQuestionFragment) adapter.getFragment(viewPager.getCurrentItem());
		if (frag != null){
			questionAnswers.set(viewPager.getCurrentItem(), frag.storeScore());
		}
		viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
	}
	
	public void prevoiusPage(){
		SurveyQuestionFragment frag = (SurveyQuestionFragment) adapter.getFragment(viewPager.getCurrentItem());
		if (frag != null){
			questionAnswers.set(viewPager.getCurrentItem(), frag.storeScore());
		}
		viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);		
	}
	
	/**
	 * Holds the index of the first unanswered question, so the dialog's click handler can read it
	 * after this method returns.
	 */
	int page = 0;
	public void sendSurvey(){
		
		AnalyticsTrackers.getInstance().logEvent("Surveys - Survey Details - Send", null);
		
		// Stores the visible page first, because that page may not have been saved by a swipe or
		// by a button press.
		SurveyQuestionFragment frag = (SurveyQuestionFragment) adapter.getFragment(viewPager.getCurrentItem());
		if (frag != null){
			questionAnswers.set(viewPager.getCurrentItem(), frag.storeScore());
		}
		boolean missing = false;
		
		//Check all answers are filled
		for (int i = 0;i < questionAnswers.size();i++){
			List<SurveyScoreObject> answers =  questionAnswers.get(i);			
			if (answers!= null && answers.size() == 0){				
				missing = true;
				page = i;
				break;
			}
		}
		
		if (missing){
			UIUtils.showOkDialogWithText(getActivity().getString(R.string.survey_not_all_filled_msg), new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {					
					viewPager.setCurrentItem(page,true);
				}
			});			
		}else{
			// The send only starts while the fragment is visible; otherwise the call does nothing.
			if (isFragmentVisible()){
				if (NetworkUtils.isNetworkAvailable()){
					sendTask = new SendSurveyScoreAsyncTask();
					sendTask.setComponentId(survey.getModuleId());
					sendTask.setSurveyId(survey.getId());
					sendTask.setQuestionAnswers(questionAnswers);
					sendTask.executeTask(new AsyncTaskListener[]{new AsyncTaskListener() {
						@Override
						public void onTaskFinished(Object result) {
							// The progress dialog is closed whatever the result. The result is
							// cast to Boolean, and true means the scores were accepted.
							UIUtils.closeProgressDialog();
							if (isFragmentVisible()){
								if ((Boolean) result){
									// Records the survey as solved through SurveyModel before the
									// success dialog is shown.
									SurveyModel.solveSurvey(surveyId);
																
									UIUtils.showOkDialogWithText(getActivity().getString(R.string.survey_send_score_successfull_msg), new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
									
											// After the user confirms, this fragment is replaced.
											// If the survey shows results, SurveyScoresFragment
											// opens with survey_download_data set to false;
											// otherwise SurveyEmptyFragment opens. Both receive
											// the module id, the survey id and isSingle.
											if (survey.isShowResults()){
												Fragment f = new SurveyScoresFragment();
												Bundle args = new Bundle();
												args.putString("moduleId", mModuleId);
												args.putString(EXTRA_SURVEY_ID, surveyId);
												args.putBoolean("survey_download_data", false);
												args.putBoolean(EXTRA_IS_SURVEY_SINGLE, isSingle);
												f.setArguments(args);

												CustomFragmentManager.getInstance().addAndRemoveWithAnimation(f, SurveyFragment.this, SurveyScoresFragment.TAG, SurveyScoresFragment.TAG, true);
											} else{
												Fragment f = new SurveyEmptyFragment();
												Bundle args = new Bundle();
												args.putString("moduleId", mModuleId);
												args.putString(EXTRA_SURVEY_ID, surveyId);
												args.putBoolean(EXTRA_IS_SURVEY_SINGLE, isSingle);
												f.setArguments(args);

												CustomFragmentManager.getInstance().addAndRemoveWithAnimation(f, SurveyFragment.this, SurveyEmptyFragment.TAG, SurveyEmptyFragment.TAG, true);
											}										
										}
									});									
								}else{
									UIUtils.showOkDialogWithText(getActivity().getString(R.string.survey_cannot_send_score));
								}
							}							
						}
					}});

					// The progress dialog appears after the task has started. Cancelling the
					// dialog cancels the task only while it is still RUNNING, and then drops the
					// reference.
					UIUtils.showProgressCancelableDialog(getActivity(), getActivity().getString(R.string.survey_sending_survey), new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (sendTask != null && sendTask.getStatus() == AsyncTask.Status.RUNNING){
								sendTask.cancelTask();
								sendTask = null;
							}
						}
					});									
				} else{
					// With no network, the same message as a failed send is shown and nothing is
					// sent.
					UIUtils.showOkDialogWithText(getActivity().getString(R.string.survey_cannot_send_score));
				}			
			}			
		}		
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	@Override
	public void onPageSelected(int position) {}
	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {			
			// When a swipe starts dragging, the current item is still the page being left, so its
			// answers are stored here in either swipe direction.
			SurveyQuestionFragment frag = (SurveyQuestionFragment) adapter.getFragment(viewPager.getCurrentItem());
			if (frag != null){				
				questionAnswers.set(viewPager.getCurrentItem(), frag.storeScore());				
			}			
		}	
	}

	/**
	 * Returns the field itself, not a copy, so callers share the same per-question lists.
	 */
	public List<ArrayList<SurveyScoreObject>> getUserAnswers(){
		return questionAnswers;
	}
	
	@Override
	public void onStart() {		
		AnalyticsTrackers.getInstance().logScreen("Surveys - Survey Details");
		super.onStart();
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof ConfigurationManager){
			
			// mModuleId identifies the module this fragment belongs to. If the configuration no
			// longer has that module, the deleted-content dialog is shown.
			ModuleModel module = ModuleModel.get(mModuleId);
			if (module == null){
				UIUtils.showContentDeletedDialog();
			}else{
				if (!isSingle){
					// When the survey is not opened as a single survey, a new SurveyFragment with
					// the same arguments replaces this one, so it reloads from the new data.
					CustomFragmentManager.getInstance().refreshFragment(this, new SurveyFragment(), TAG, getArguments());	
				}			
			}
		}					
	}
	
	@Override
	public void onDestroy() {
		// Cancels a send that is still running, then unregisters from ConfigurationManager so it
		// stops calling update on a destroyed fragment.
		if (sendTask != null && sendTask.getStatus() == AsyncTask.Status.RUNNING){
			sendTask.cancelTask();
			sendTask = null;
		}
		ConfigurationManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}
}
