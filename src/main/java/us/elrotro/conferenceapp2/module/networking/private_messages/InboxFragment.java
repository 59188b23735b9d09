/*
 * Shows the direct-message conversations for the module in mModuleId, one row per message paired
 * with the other user, plus a footer that starts a new conversation. Rows are always built from
 * MessageModel.getInboxMessages() and UserModel.getInboxUsers(). GetUserThreadsAsyncTask only
 * triggers a rebuild when it finishes. Refreshes run on every onResume, on swipe-to-refresh and on
 * each NewUnreadMessageEvent, and ConfigurationManager notifications rebind the adapter or report
 * a deleted module. Views are inflated in onCreateView but wired in onActivityCreated. The
 * EventBus and observer registrations made in onCreate are undone in onDestroy.
 */
package us.elrotro.conferenceapp2.module.networking.private_messages;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.Observable;
import java.util.Observer;

import timber.log.Timber;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.inbox.InboxCounterDecrementEvent;
import us.elrotro.conferenceapp2.module.networking.MessageListWithUsersObject;
import us.elrotro.conferenceapp2.module.networking.MessageModel;
import us.elrotro.conferenceapp2.module.networking.MessageWithUserObject;
import us.elrotro.conferenceapp2.module.networking.NewUnreadMessageEvent;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.module.networking.UsersListFragment;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.StringUtils;
import us.elrotro.conferenceapp2.utils.UIUtils;

public class InboxFragment extends BaseProgressFragment implements Observer, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = InboxFragment.class.getName();
    public static final String INBOX_AS_MODULE = "inboxAsModule";
    private ListView listView;
    private View view;
    private SwipeRefreshLayout swipeToRefreshLayout;
    private InboxListAdapter listAdapter;
    /**
     * Starts as an empty list so refreshList and updateInbox can read its size before generateList
     * has run.
     */
    private MessageListWithUsersObject messages = new MessageListWithUsersObject();
    /**
     * Filled by onSaveInstanceState and applied after the refresh in onResume. It lives only as
     * long as this fragment instance.
     */
    private Parcelable listViewScrollPosition;
    /**
     * Kept so onDestroy can cancel a request that is still running when the fragment is destroyed.
     */
    private GetUserThreadsAsyncTask getUserThreads;
    private View listViewFooter;

    public InboxFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Timber.d("inbos on create");

        ConfigurationManager.getInstance().addObserver(this);
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            String chatUserId = getArguments().getString("user_id");
            // Removing the id keeps a later onCreate with the same arguments from opening the same
            // chat again.
            getArguments().remove("user_id");

            // The chat opens only for a non-empty id that UserModel.get resolves; otherwise the
            // inbox shows as usual.
            if (chatUserId != null && !chatUserId.equals("") && UserModel.get(chatUserId) != null) {
                showUserChat(chatUserId);
            }

            // The app-icon left mode is used unless the arguments set INBOX_AS_MODULE to true. A
            // missing key reads as false.
            if (!Boolean.valueOf(getArguments().getBoolean(INBOX_AS_MODULE)))
                actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);
        } else
            actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);

        actionBarHelper.setTitle("inbox");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // view was inflated in onCreateView, which runs before this method.
        setContentView(view);

        swipeToRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh);
        swipeToRefreshLayout.setOnRefreshListener(this);
        swipeToRefreshLayout.setColorSchemeResources(R.color.meetingapp_color);

        listView = (ListView) view.findViewById(R.id.listview);
        // The footer is added before generateList calls setAdapter, the order ListView requires on
        // older Android releases.
        listView.addFooterView(listViewFooter);

        generateList();

        // Opening the inbox clears the shared new-message flag.
        SharedPrefManager.getInstance().set("PREF_IS_NEW_INBOX_MESSAGE", false);
    }

    private void generateList() {
        messages = new MessageListWithUsersObject(MessageModel.getInboxMessages(), UserModel.getInboxUsers());
        // With no stored messages the content stays hidden until updateInbox calls
        // setContentShown(true), from the task callback or from the offline branch.
        if (messages.getMessages().size() > 0) {
            setContentShown(true);
        } else {
            setContentShown(false);
        }
        listAdapter = new InboxListAdapter(getActivity(), messages, imageLoader, listOptions);
        PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Uses the top edge of the first attached child. A top of -40 while it is partly
                // scrolled off disables swipe-to-refresh, and 0 enables it. An empty list counts
                // as 0, so refresh stays available.
                int topRowVerticalPosition =
                        (listView == null || listView.getChildCount() == 0) ? 0 : listView.getChildAt(0).getTop();
                swipeToRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
        listView.setOnScrollListener(listener);
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MessageWithUserObject item = listAdapter.getItem(i);

                // A row whose user is missing from the users map opens no chat, but its unread
                // state is still reported below.
                if(item.getUser() != null){
                    showUserChat(item.getUser().getId());
                }

                // An unread row (read 0) posts a sticky InboxCounterDecrementEvent for this
                // module. The message's read value is not changed here.
                if (item.getMessage().getRead() == 0)
                    EventBus.getDefault().postSticky(new InboxCounterDecrementEvent(mModuleId));
            }
        });

        listViewFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTrackers.getInstance().logEvent("Networking - Inbox - Start Conversation Click",  null);
                startNewConversation();
            }
        });
    }

    private void startNewConversation() {
        UsersListFragment fragment;
        Bundle bundle;

        fragment = new UsersListFragment();
        bundle = new Bundle();
        // UsersListFragment receives the module id and is_from_inbox true. It replaces this
        // fragment on the back stack, so Back returns to the inbox.
        bundle.putString("moduleId", mModuleId);
        bundle.putBoolean("is_from_inbox", true);
        fragment.setArguments(bundle);
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, UsersListFragment.TAG, UsersListFragment.TAG);
    }

    private void showUserChat(String userId) {
        UserDirectChatFragment fragment;
        Bundle bundle;
        fragment = new UserDirectChatFragment();
        bundle = new Bundle();
        bundle.putString("moduleId", mModuleId);
        bundle.putString("user_id", userId);
        fragment.setArguments(bundle);
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, UserDirectChatFragment.TAG, UserDirectChatFragment.TAG);
    }

    private void updateInbox() {
        // Offline, no request is made. The spinner stops, and either the empty content is shown
        // or, when rows exist, a toast reports the connection error.
        if (NetworkUtils.isNetworkAvailable()) {
            getUserThreads = new GetUserThreadsAsyncTask();
            getUserThreads.setComponentId(mModuleId);
            getUserThreads.executeTask(new AsyncTaskListener() {
                @Override
                public void onTaskFinished(Object obj) {
                    // Views are touched only while the fragment is visible, because the callback
                    // can arrive after the user has left.
                    if (isFragmentVisible()) {
                        swipeToRefreshLayout.setRefreshing(false);
                        setContentShown(true);

                        messages = new MessageListWithUsersObject(MessageModel.getInboxMessages(), UserModel.getInboxUsers());
                        // An empty re-read leaves the adapter's current rows in place.
                        if (messages.getMessages().size() > 0) {
                            listAdapter.setMessages(messages);
                        }
                    }
                }
            });
        } else {
            if (isFragmentVisible()) {
                swipeToRefreshLayout.setRefreshing(false);
                if (messages.getMessages().size() == 0) {
                    setContentShown(true);
                } else {
                    Toast.makeText(MainFragmentActivity.getContext(), StringUtils.getInternetError(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void refreshList() {
        // The spinner appears only when rows already exist. With an empty list, updateInbox still
        // runs and later shows the content.
        if (messages.getMessages().size() > 0)
            swipeToRefreshLayout.setRefreshing(true);
        updateInbox();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
        if (listViewScrollPosition != null && listView != null) {
            listView.onRestoreInstanceState(listViewScrollPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field instead of being returned. The base fragment's view is returned, and
        // onActivityCreated passes this one to setContentView.
        view = inflater.inflate(R.layout.inbox_fragment_layout, container, false);

        // Inflated without a parent because addFooterView attaches it in onActivityCreated.
        listViewFooter = inflater.inflate(R.layout.inbox_footer_layout, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().invalidateOptionsMenu();
    }

    /**
     * EventBus delivers NewUnreadMessageEvent here by the onEvent method name, and each event
     * triggers a network refresh.
     */
    public void onEvent(NewUnreadMessageEvent event) {
        updateInbox();
    }

    @Override
    public void update(Observable obs, Object obj) {
        if (obs instanceof ConfigurationManager) {
            // If the configuration no longer contains this module, the deleted-content dialog is
            // shown. Otherwise an adapter that already exists is rebound to the stores.
            if (ModuleModel.get(mModuleId) == null) {
                UIUtils.showContentDeletedDialog();
            } else {
                if (listAdapter != null) {
                    listAdapter.setMessages(new MessageListWithUsersObject(MessageModel.getInboxMessages(), UserModel.getInboxUsers()));
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only a task in RUNNING state is cancelled.
        if (getUserThreads != null && getUserThreads.getStatus() == AsyncTask.Status.RUNNING) {
            getUserThreads.cancelTask();
            getUserThreads = null;
        }

        EventBus.getDefault().unregister(this);

        super.onDestroy();

        ConfigurationManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (listView != null) {
            // Keep the scroll position so onResume can restore it
            listViewScrollPosition = listView.onSaveInstanceState();
        }
    }

    @Override
    public void onStart() {
        AnalyticsTrackers.getInstance().logScreen("Networking - Inbox");
        super.onStart();
    }

    @Override
    public void onRefresh() {
        refreshList();
    }
}
