/*
 * Shows the questions of one event and lets the signed-in user ask new ones and vote. onCreate
 * reads the arguments packed by newInstance and builds the adapter with this fragment as its
 * plus-one listener; onCreateView then wires the list and the send button. Sending adds a local
 * draft to the adapter and posts it, replacing the draft with the server's copy on success. A vote
 * click comes back through onPlusOne and starts a tracked rate task, whose result goes to
 * adapter.update.
 */
package us.elrotro.conferenceapp2.module.events;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.meetingapplication.play.R;

import java.util.ArrayList;
import java.util.Locale;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.StringUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectDoubleStateListDrawable;

public class QuestionsFragment extends BaseNormalFragment implements OnPlusOneListener {

    private static final String EVENT_ID = "eventId";
    public static final String MODULE_ID = "componentId";
    /**
     * Bundle keys are shared by newInstance and onCreate and must match on both sides.
     */
    public static final String QUESTIONS = "questions";
    private String eventId;
    private ListView listView;
    private QuestionsAdapter adapter;
    private EditText question;
    private ImageView sendButton;
    private QuestionsModel questions;
    private SendQuestionAsyncTask createQuestionTask;
    private View view;
    private us.elrotro.conferenceapp2.module.networking.UserModel user;
    /**
     * Every started rate task, kept so onDetach can cancel the ones still running.
     */
    private ArrayList<RateQuestionAsyncTask> rateQuestionAsyncTaskList = new ArrayList<>();

    /**
     * The questions model travels through putSerializable, so it must stay Serializable.
     */
    public static QuestionsFragment newInstance(QuestionsModel questions, String componentId, String eventId) {
        QuestionsFragment fragment = new QuestionsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(QUESTIONS, questions);
        bundle.putString(MODULE_ID, componentId);
        bundle.putString(EVENT_ID, eventId);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, questions stays null and the adapter constructor below dereferences
        // it, so the fragment must be made through newInstance.
        if(bundle!=null) {
            questions = (QuestionsModel) bundle.getSerializable(QUESTIONS);
            mModuleId = bundle.getString(MODULE_ID);
            eventId = bundle.getString(EVENT_ID);
        }
        user = MainUserModel.getInstance().getUser();
        // The adapter is built once per fragment, so a recreated view reattaches the same rows and
        // vote state.
        adapter = new QuestionsAdapter(getActivity(), questions, options);
        adapter.setOnPlusOneListener(this);

        actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);
        setHasOptionsMenu(true);
        getActivity().getActionBar().setDisplayShowTitleEnabled(true);
        actionBarHelper.setTitle(getActivity().getString(R.string.events_questions));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.event_questions_fragment_layout, container, false);
        setUp();
        return view;
    }


    private void setUp() {
        listView = (ListView) view.findViewById(R.id.act_question__list);
        listView.setAdapter(adapter);
        question = (EditText) view.findViewById(R.id.act_question__question);
        sendButton = (ImageView) view.findViewById(R.id.act_question__send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, the typed text is cleared after a toast rather than kept for a retry.
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(getActivity(), getString(R.string.networking_send_message_error), Toast.LENGTH_SHORT).show();
                    question.setText("");
                } else {
                    if (question.getText().toString().length() > 0) {
                        // The draft carries app id, module id, the "event" owner type, event id,
                        // device language, user id and text. The app and user ids are parsed as
                        // integers, so they must be numeric strings.
                        QuestionModel model = new QuestionModel(
                                Integer.valueOf(Constant.getAPP_ID()),
                                mModuleId,
                                "event",
                                eventId,
                                Locale.getDefault().getLanguage(),
                                Integer.valueOf(user.getId()),
                                question.getText().toString());
                        // Added before sending so it shows at once as sending; adapter.update
                        // later removes it by matching its text.
                        adapter.add(model);
                        question.setText("");
                        createQuestionTask = new SendQuestionAsyncTask(true, false);
                        createQuestionTask.setQuestionModel(model);
                        createQuestionTask.executeTask(new AsyncTaskListener() {
                            @Override
                            public void onTaskFinished(Object result) {
                                // A result that arrives after the fragment has lost its activity,
                                // or a null result from a failed send, leaves the list unchanged.
                                if (getActivity() == null || result == null) {
                                    return;
                                }
                                adapter.update((QuestionModel) result);
                            }
                        });
                    }
                }
            }
        });
        // The same icon and colour are used for the normal and pressed states, each built by its
        // own masking helper.
        sendButton.setImageDrawable(new PressedEffectDoubleStateListDrawable(
                GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_ico_send, "#393939"),
                GraphicsUtils.maskingButtonPressedState(getResources(), R.drawable.droid_ico_send, "#393939")));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only tasks still RUNNING are cancelled; the list is then emptied so finished tasks are
        // no longer held.
        for(RateQuestionAsyncTask task:rateQuestionAsyncTaskList){
            if(task!=null && task.getStatus()== AsyncTask.Status.RUNNING){
                task.cancelTask();
            }
        }
        rateQuestionAsyncTaskList.clear();
    }

    @Override
    public void onStart() {
        // The screen name is logged each time the fragment starts.
        AnalyticsTrackers.getInstance().logScreen("Timetables - Event Details - Questions");
        super.onStart();
    }

    @Override
    public void onPlusOne(Integer questionId) {
        startQuestionRateTask(questionId);
    }

    private void startQuestionRateTask(Integer questionId) {
        // Nothing happens while the fragment is not visible.
        if (isFragmentVisible()) {
            if (NetworkUtils.isNetworkAvailable()) {
                RateQuestionAsyncTask rateEventTask = new RateQuestionAsyncTask(true, false);
                // Tracked before executing so onDetach can reach it even while it is running.
                rateQuestionAsyncTaskList.add(rateEventTask);
                RateModel rateModel = new RateModel(questionId, Integer.valueOf(user.getId()));
                rateEventTask.setRateModel(rateModel);
                rateEventTask.setComponentId(mModuleId);
                rateEventTask.executeTask(new AsyncTaskListener() {
                    @Override
                    public void onTaskFinished(Object result) {
                        // Results that arrive after the fragment is hidden, and null from a failed
                        // vote, are dropped. Otherwise the adapter records and saves the vote.
                        if (!isFragmentVisible() || result == null) {
                            return;
                        }
                        RateModel rateModel = (RateModel) result;
                        adapter.update(rateModel);
                    }
                });
            } else {
                // Offline vote attempts only show a toast.
                Toast.makeText(MainFragmentActivity.getContext(),
                        StringUtils.getInternetError(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
