/*
 * Lists the consultants of one module and opens a chat with the one tapped. The list is read from
 * ConsultantModel on creation and again whenever ConfigurationManager notifies this observer, and
 * the search box filters it by name. Opening a chat requires a logged-in user: otherwise the
 * tapped id is kept in choosenConsultantId, login starts, and onResume opens the chat once the
 * user is back and authorised. A "consultant_id" argument opens that chat at once during onCreate.
 */
package us.elrotro.conferenceapp2.module.consultants;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.login.AuthorisationModule;
import us.elrotro.conferenceapp2.utils.UIUtils;

public class ConsultantsListFragment extends BaseProgressFragment implements Observer{
    public static final String TAG = "us.elrotro.conferenceapp2.module.consultants.ConsultantsListFragment";

    private ConsultantsListAdapter listAdapter;
    private ListView listView;
    private List<ConsultantModel> consultants;
    private View view;
    private ViewStub emptyView;
    private Parcelable listViewScrollPosition;
    /**
     * Consultant the user tapped while logged out; it is consumed either by startChat or by
     * onResume.
     */
    private String choosenConsultantId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy; without the removal ConfigurationManager would
        // keep notifying this fragment after it is gone.
        ConfigurationManager.getInstance().addObserver(this);

        actionBarHelper.setRightFlag(ActionBarHelper.RIGHT_MODE_SEARCH);
        setHasOptionsMenu(true);
        if(getArguments() != null) {
            String consultantId = getArguments().getString("consultant_id");
            // Removed after reading so a recreated fragment does not open the same chat again.
            getArguments().remove("consultant_id");
            if(consultantId != null && !consultantId.equals("") ) {
                // Opens the chat only if the consultant exists locally; an unknown id just shows
                // the list.
                if(ConsultantModel.get(consultantId) != null)
                    startChat(consultantId);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // view was inflated in onCreateView and is handed to the progress base class as its
        // content.
        setContentView(view);
        setContentShown(true);
        emptyView = (ViewStub) view.findViewById(R.id.empty_view);
        listView = (ListView) view.findViewById(R.id.listview);
        setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.droid_empty_data);
        generateList();

        // Each change to the search text filters the list right away; submit does nothing extra.
        actionBarHelper.setmOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                findConsultants(s);
                return false;
            }
        });
    }

    /**
     * Loads the module's consultants, sorted, builds the adapter and wires scrolling and taps. It
     * needs listView, so it runs only after onActivityCreated has found the views.
     */
    private void generateList() {
        consultants = ConsultantModel.getByModuleId(mModuleId);

        if (consultants.size() == 0) {
            setEmptyShown(true);
        } else {
            setEmptyShown(false);
        }

        listAdapter = new ConsultantsListAdapter(getActivity(), consultants, imageLoader, listOptions);
        listView.setAdapter(listAdapter);

        // Pauses image loading while the list scrolls or flings, to keep scrolling smooth.
        PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true);
        listView.setOnScrollListener(listener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String consultantId = listAdapter.getItem(i).getId();

                // Logged-out taps store the id and start login; onResume finishes the job after
                // the user returns.
                if(MainUserModel.getInstance().isAuthorised())
                    startChat(consultantId);
                else {
                    choosenConsultantId = consultantId;
                    AuthorisationModule.startLogin(getActivity(), false, false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // After a login the pending chat opens. If the user came back still unauthorised, the id
        // is dropped so a later resume cannot open the chat by surprise.
        if(MainUserModel.getInstance().isAuthorised() && choosenConsultantId != null)
            startChat(choosenConsultantId);
        else
            choosenConsultantId = null;

        // Restores the scroll position captured in onSaveInstanceState.
        if(listViewScrollPosition != null && listView != null)
            listView.onRestoreInstanceState(listViewScrollPosition);
    }

    private void startChat(String consultantId) {
        // Cleared first so onResume cannot open the same chat a second time.
        choosenConsultantId = null;


        if(consultantId != null) {
            ConsultantChatFragment fragment = new ConsultantChatFragment();
            Bundle arguments = new Bundle();
            arguments.putString("moduleId", mModuleId);
            arguments.putString("consultant_id", consultantId);
            fragment.setArguments(arguments);
            CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, ConsultantChatFragment.TAG, ConsultantChatFragment.TAG);
        }
    }


    /**
     * Filters the full consultants list, not the adapter's current one, so deleting characters
     * widens the results again. Matching is a case-insensitive substring test on the name, with
     * the query trimmed: " Ann" matches "Joanna".
     */
    private void findConsultants(String query) {
        AnalyticsTrackers.getInstance().logEvent("Consultants - Consultants List - Search", query);
        List<ConsultantModel> newList = new ArrayList<ConsultantModel>();
        for (ConsultantModel c : consultants) {
            if (c.getName().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()).trim())
                    || c.getName().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()).trim())) {
                newList.add(c);
            }
        }
        // Rebuilds the empty view and shows it when nothing matches, and hides it otherwise.
        if (newList.size() == 0) {
            setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.droid_empty_data);
            setEmptyShown(true);
        } else {
            setEmptyShown(false);
        }
        listAdapter.setConsultants(newList);
        listAdapter.notifyDataSetChanged();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content view is kept in a field, and the base class builds the view that is
        // returned; setContentView attaches it later in onActivityCreated.
        view = inflater.inflate(R.layout.consultants_list_fragment, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Rebuilds the activity's options menu so items from this fragment's search mode do not
        // linger.
        this.getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void update(Observable observable, Object data) {
        if(observable instanceof ConfigurationManager) {
            // If the module itself was removed by the new configuration, a dialog is shown and the
            // list is left as it is.
            if(ModuleModel.get(mModuleId) == null) {
                UIUtils.showContentDeletedDialog();
                return;
            }

            // Reloads from the database and pushes the result to the adapter, so any active search
            // filter no longer applies.
            consultants = ConsultantModel.getByModuleId(mModuleId);
            if(listAdapter != null)
                listAdapter.setConsultants(consultants);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(listView != null)
            listViewScrollPosition = listView.onSaveInstanceState();
    }



    @Override
    public void onStart() {
        // Logs the screen view each time the fragment starts.
        AnalyticsTrackers.getInstance().logScreen("Consultants - Consultants List");
        super.onStart();

    }

    @Override
    public void onDestroy() {
        ConfigurationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
