package us.elrotro.conferenceapp2.module.survey;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.meetingapplication.play.R;

import java.util.List;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.network.NetworkUtils;

/**
 * Gets and displays results for the selected survey
 */
public class SurveyScoresFragment extends BaseNormalFragment {

    /**
     * Argument: whether survey data should be downloaded
     */
    public static final String EXTRA_SURVEY_DOWNLOAD_DATA = "survey_download_data";
    public static final String TAG = SurveyScoresFragment.class.getName();

    private String surveyId;
    private boolean downloadData = false;
    private boolean isSingle = false;

    private SurveyScoresAdapter listAdapter;
    private ListView listView;
    private GetSurveyScoresAsyncTask scoreTask;

    private List<SurveyQuestionModel> surveyQuestions;
    private SurveyModel survey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // if we have arguments, get them
        if (getArguments() != null) {
            surveyId = getArguments().getString("survey_id");
            downloadData = getArguments().getBoolean(EXTRA_SURVEY_DOWNLOAD_DATA);
            isSingle = getArguments().getBoolean("is_single");
        }

        // When the screen is not a single-survey view, a left-side flag is set on the action bar.
        if (!isSingle)
            actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);

        // we'll need menu items
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // add header view to list
        LayoutInflater headerInflater = LayoutInflater.from(getActivity());
        // The header is inflated against the list so its layout params apply, but it is not
        // attached yet; addHeaderView attaches it and marks it not selectable.
        ViewGroup header = (ViewGroup) headerInflater.inflate(R.layout.survey_score_list_header, listView, false);
        listView.addHeaderView(header, null, false);

        // The survey can be null here, as the analytics fallback shows, so scores are only
        // loaded when it exists.
        survey = SurveyModel.get(surveyId);
        // Tracker for analytics.
        AnalyticsTrackers.getInstance().logEvent("Surveys - Survey Results - Survey", survey != null ? survey.getName() : "NaN");

        if (survey != null)
            getScores();
    }

    private void getScores() {
        // Nothing loads while the fragment is hidden. Offline, the list is built from cached rows
        // only.
        if (isFragmentVisible()) {
            if (NetworkUtils.isNetworkAvailable()) {
                scoreTask = new GetSurveyScoresAsyncTask();
                scoreTask.setComponentId(survey.getModuleId());
                scoreTask.setSurveyId(survey.getId());
                scoreTask.executeTask(new AsyncTaskListener(){

                    @Override
                    public void onTaskFinished(Object result) {
                        // The result can arrive after the fragment is gone, so visibility is
                        // checked again before touching views. The list is rebuilt even after a
                        // failed download, showing whatever is cached.
                        if (isFragmentVisible()) {
                            if (!((boolean) result))
                                Toast.makeText(getActivity(), getString(R.string.common_something_went_wrong), Toast.LENGTH_SHORT).show();
                            // generate list
                            generateList();
                        }
                    }
                });
            } else {
                generateList();
            }
        }
    }

    private void generateList() {
        actionBarHelper.setTitle(survey.getName());
        surveyQuestions = SurveyQuestionModel.getAllWithAnswers(surveyId);
        listAdapter = new SurveyScoresAdapter(getActivity(), surveyQuestions);
        listView.setAdapter(listAdapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onStart() {
        // Tracker for analytics.
        AnalyticsTrackers.getInstance().logScreen("Surveys - Survey Scores");
        super.onStart();
    }

    /**
     * If there is background task, stop it
     */
    @Override
    public void onDestroy() {
        // Only a running task is cancelled, so its callback does not fire into a destroyed
        // fragment.
        if (scoreTask != null && scoreTask.getStatus() == AsyncTask.Status.RUNNING) {
            scoreTask.cancelTask();
            scoreTask = null;
        }
        super.onDestroy();
    }

    /**
     * Creates and adds view to activity layout and returns it
     *
     * @param inflater           inflater to inflate the layout
     * @param container          parent view
     * @param savedInstanceState saved state
     * @return the fragment's view hierarchy
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.survey_score_list_layout, container, false);

        listView = (ListView) layout.findViewById(R.id.listview);

        return layout;
    }
}
