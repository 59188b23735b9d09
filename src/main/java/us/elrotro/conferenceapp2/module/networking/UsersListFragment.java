/*
 * Shows the networking user list sorted by surname, filters it from the action bar search box, and
 * opens a chat, a new invitation or a profile for the tapped user depending on the launch
 * arguments. onCreateView stores the inflated layout, and onActivityCreated then installs it,
 * wires the search listener, builds the adapter from the locally stored users and starts a server
 * refresh through GetUsersAsyncTask when the network is available. The users field always holds
 * the full sorted list, while the adapter may hold a filtered copy made by findUsers.
 * Configuration changes arrive through Observer.update and reload the list; the fragment stops
 * observing in onDestroy, and list scroll state is saved in onSaveInstanceState and restored in
 * onResume.
 */
package us.elrotro.conferenceapp2.module.networking;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.appointments.NewInvitationFragment;
import us.elrotro.conferenceapp2.module.networking.private_messages.UserDirectChatFragment;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.StringUtils;
import us.elrotro.conferenceapp2.utils.UIUtils;

public class UsersListFragment extends BaseProgressFragment implements Observer {

    public static final String TAG = UsersListFragment.class.getName();
    /**
     * When this argument is true, onCreate leaves the left action bar mode as it is instead of
     * switching it to the app icon.
     */
    public static final String USERS_LIST_AS_MODULE = "usersListAsModule";
    public static final String EXTRA_IS_FROM_APPOINTMENTS = "is_from_appointments";
    public static final String EXTRA_IS_FROM_INBOX = "is_from_inbox";

    private GetUsersAsyncTask getUsersTask;
    private ListView listView;
    private List<UserModel> users;
    private View view;
    private UsersListAdapter listAdapter;
    private ViewStub emptyView;
    private boolean isFromInbox;
    private boolean isFromAppointments;
    /**
     * Scroll state captured in onSaveInstanceState and reapplied in onResume.
     */
    private Parcelable listViewScrollPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with deleteObserver in onDestroy; while registered, every configuration change
        // calls update on this fragment.
        ConfigurationManager.getInstance().addObserver(this);

        actionBarHelper.setRightFlag(ActionBarHelper.RIGHT_MODE_SEARCH);

        Bundle args = getArguments();
        if (args != null) {
            // A missing key counts as false, so with neither flag set a tap opens the user
            // profile.
            isFromInbox = args.containsKey(EXTRA_IS_FROM_INBOX) ? args.getBoolean(EXTRA_IS_FROM_INBOX) : false;
            isFromAppointments = args.containsKey(EXTRA_IS_FROM_APPOINTMENTS) ? args.getBoolean(EXTRA_IS_FROM_APPOINTMENTS) : false;

            boolean isManualFragment = args.containsKey(USERS_LIST_AS_MODULE) ? args.getBoolean(USERS_LIST_AS_MODULE) : false;

            // The app icon mode is also set when there are no arguments at all.
            if (!isManualFragment) {
                actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);
            }
        } else {
            actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);
        }

        setHasOptionsMenu(true);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Depends on onCreateView having already stored the inflated layout in view.
        setContentView(view);

        listView = (ListView) view.findViewById(R.id.listView);

        emptyView = (ViewStub) view.findViewById(R.id.empty_view);

        setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.empty_standard);

        // Each keystroke logs the text and refilters; submit returns false, so nothing extra
        // happens on submit.
        actionBarHelper.setmOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                AnalyticsTrackers.getInstance().logEvent("Networking - User List - Search", newText);
                findUsers(newText);
                return false;
            }
        });

        // generateList must run before getUsers because the task's callback calls
        // listAdapter.setUsers; local data is shown first, then refreshed from the server.
        generateList();
        getUsers();
    }

    private void getUsers() {
        // No request is made while the fragment is not visible.
        if (!isFragmentVisible()) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable()) {
            getUsersTask = new GetUsersAsyncTask();
            getUsersTask.setComponentId(mModuleId);
            getUsersTask.executeTask(new AsyncTaskListener[]{new AsyncTaskListener() {
                @Override
                public void onTaskFinished(Object result) {
                    // The result can arrive after the fragment is hidden, so its views are left
                    // untouched then.
                    if (!isFragmentVisible()) {
                        return;
                    }

                    setContentShown(true);
                    // On failure users keeps its previous contents, but the empty view is still
                    // recalculated below.
                    boolean success = (Boolean) result;
                    if (success) {
                        // Server results are passed through sortUsers, so after a refresh the
                        // order stays by surname.
                        users = UserModel.getAllUsers();
                        sortUsers();
                        listAdapter.setUsers(users);
                    }

                    // The empty state follows the full users list, so a refresh also resets the
                    // adapter to the unfiltered list and drops any active search.
                    if (users.size() == 0) {
                        setupEmptyView(emptyView, getString(R.string.users_empty), R.drawable.empty_users);
                        setEmptyShown(true);
                    } else {
                        setContentShown(true);
                        setEmptyShown(false);
                    }
                }
            }});
        } else {
            // Without a network the list keeps the locally stored users and only a short toast is
            // shown.
            Toast.makeText(MainFragmentActivity.getContext(), StringUtils.getInternetError(), Toast.LENGTH_SHORT).show();
        }
    }

    private void generateList() {
        // Loads the locally stored users and sorts them before the adapter is created.
        users = UserModel.getAllUsers();
        sortUsers();

        if (users.size() == 0) {
            setupEmptyView(emptyView, getString(R.string.users_empty), R.drawable.empty_users);
            setEmptyShown(true);
        } else {
            setContentShown(true);
            setEmptyShown(false);
        }

        // The adapter gets the same list instance as users, so later in-place sorts of users also
        // reorder it.
        listAdapter = new UsersListAdapter(getActivity(), users, imageLoader);

        // Image loading pauses while the list scrolls and while it flings (both flags true).
        PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true);

        listView.setOnScrollListener(listener);

        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItem reads the adapter's current list, so during a search the position maps
                // into the filtered results.
                UserModel selectedUser = listAdapter.getItem(position);
                if (selectedUser != null) {
                    showUserProfile(selectedUser);
                }
            }
        });
    }

    // Sorts users by the last word of their name (surname), case-insensitively.
    private void sortUsers() {
        // Sorts users in place with a stable sort, so users with equal surnames keep their earlier
        // order. Example: "Jan Nowak" and "Anna Maria Kowalska" compare "Nowak" with "Kowalska",
        // so Kowalska comes first; a single-word name such as "Bob" compares as "Bob".
        Collections.sort(users, new Comparator<UserModel>() {
            @Override
            public int compare(UserModel lhs, UserModel rhs) {
                String surname1;
                String surname2;

                String[] splited = lhs.getName().split(" ");
                if (splited.length > 1) {
                    surname1 = splited[splited.length - 1];
                } else {
                    surname1 = splited[0];
                }

                splited = rhs.getName().split(" ");
                if (splited.length > 1) {
                    surname2 = splited[splited.length - 1];
                } else {
                    surname2 = splited[0];
                }

                // Case-insensitive comparison, so "nowak" and "Nowak" compare as equal.
                return String.CASE_INSENSITIVE_ORDER.compare(surname1, surname2);
            }
        });
    }

    private void showUserProfile(UserModel selectedUser) {

        // Every destination receives the same module id and user id arguments.
        Bundle bundle = new Bundle();
        bundle.putString("moduleId", mModuleId);
        bundle.putString("user_id", selectedUser.getId());

        // The inbox flag is tested first, so if both flags are set the direct chat opens.
        if (isFromInbox) {
            UserDirectChatFragment conversationFragment = new UserDirectChatFragment();
            conversationFragment.setArguments(bundle);

            CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(conversationFragment, UserDirectChatFragment.TAG, UserDirectChatFragment.TAG);
        } else if (isFromAppointments) {
            NewInvitationFragment newInvitationFragment = new NewInvitationFragment();

            // The invitation screen gets the selected model directly in addition to its id in the
            // arguments.
            newInvitationFragment.selectedUser = selectedUser;
            newInvitationFragment.setArguments(bundle);

            CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(newInvitationFragment, NewInvitationFragment.TAG, NewInvitationFragment.TAG);
        } else {
            UserProfileFragment userProfileFragment = new UserProfileFragment();
            userProfileFragment.setArguments(bundle);

            CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(userProfileFragment, UserProfileFragment.TAG, UserProfileFragment.TAG);
        }
    }

    private void findUsers(String query) {
        List<UserModel> filteredUsers = new ArrayList<UserModel>();

        for (UserModel currentUser : users) {
            // Matches against name, then role, then organization, in lowercase for the default
            // locale with the query trimmed; the else-if chain adds each user at most once.
            // Example: query " ann " becomes "ann" and matches "Joanna". An empty query matches
            // everyone, which restores the full list.
            if (currentUser.getName().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()).trim())) {
                filteredUsers.add(currentUser);
            } else if (currentUser.getRole().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()).trim())) {
                filteredUsers.add(currentUser);
            } else if (currentUser.getOrganization().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()).trim())) {
                filteredUsers.add(currentUser);
            }
        }

        // Only the empty view's visibility changes here; the list is still given the filtered
        // results below.
        if (filteredUsers.size() == 0) {
            setupEmptyView(emptyView, getString(R.string.users_empty), R.drawable.empty_users);
            setEmptyShown(true);
        } else {
            setEmptyShown(false);
        }

        // The adapter gets a new filtered list, while users keeps the full list that later
        // searches filter again.
        listAdapter.setUsers(filteredUsers);
    }


    @Override
    public void onStart() {
        AnalyticsTrackers.getInstance().logScreen("Networking - Users List");
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.users_list_fragment_layout, container, false);
        // The layout is kept in view and installed later through setContentView in
        // onActivityCreated, while the base class builds the returned root.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ConfigurationManager) {
            // If the module no longer exists in the configuration, a content-deleted dialog is
            // shown instead of reloading.
            if (ModuleModel.get(mModuleId) == null) {
                UIUtils.showContentDeletedDialog();
            } else {
                // Reloads the users, re-sorts them and resets the adapter to the full list, which
                // also drops any active filter.
                users = UserModel.getAllUsers();
                sortUsers();
                listAdapter.setUsers(users);
            }
        }
    }

    @Override
    public void onDestroy() {
        ConfigurationManager.getInstance().deleteObserver(this);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (listAdapter != null) {
            // Redraws the rows on return, for example to pick up changed online or blocked state
            // in the stored models.
            listAdapter.notifyDataSetChanged();
        }

        if (listViewScrollPosition != null && listView != null) {
            // Reapplies the scroll position saved by onSaveInstanceState on this same instance.
            listView.onRestoreInstanceState(listViewScrollPosition);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (listView != null) {
            listViewScrollPosition = listView.onSaveInstanceState();
        }
    }
}
