/*
 * Shows one feed wall module's threads as a paged, pull-to-refresh list, and opens the new-post,
 * thread and profile screens from it. The fragment drives a WallContract.Presenter: onResume and a
 * swipe request the first page, and the scroll listener requests the next one after a delay.
 * Results come back through the WallContract.View methods getUserData, setUser, setUserFromServer,
 * showFeedWallThreads and showMessage. The fields offset, isLoading, isLastPage and
 * shouldRestartItems carry the paging state between those calls. Observers and a timezone receiver
 * registered in onCreate are removed in onDestroy.
 */
package us.elrotro.conferenceapp2.module.feedwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meetingapplication.play.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.feedwall.model.WallThread;
import us.elrotro.conferenceapp2.module.feedwall.newPost.NewPostFragment;
import us.elrotro.conferenceapp2.module.feedwall.specificPost.SpecificPostFragment;
import us.elrotro.conferenceapp2.module.gamifications.common.response.UserResponse;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.module.networking.UserProfileFragment;
import us.elrotro.conferenceapp2.utils.ActivityResult;
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver;
import us.elrotro.conferenceapp2.utils.UIUtils;

public class FeedWallFragment extends BaseNormalFragment implements Observer, WallContract.View, WallPostAdapter.Callback {

    public static final String TAG = FeedWallFragment.class.getName();
    /**
     * Page size for every request; it is reset to 10 in onResume and compared with each page's
     * length to detect the last page.
     */
    private static int LIMIT = 10;
    /**
     * Bundle key under which the module id is passed to NewPostFragment.
     */
    public static final String MODULEID_TAG = "moduleId";

    @BindView(R.id.wall_recycler_view)
    RecyclerView recycler;

    @BindView(R.id.wall_add_post_fab)
    ImageView fab;

    @BindView(R.id.feed_wall_progress_bar)
    ProgressBar feedWallProgressBar;

    @BindView(R.id.feed_wall_swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    private WallPostAdapter adapter;
    private LinearLayoutManager llm;
    private WallContract.Presenter presenter;
    /**
     * Static, so it is shared by every instance; it blocks the scroll listener from queuing a
     * second page request until showFeedWallThreads or showMessage clears it.
     */
    public static boolean isLoading;
    /**
     * Set once a page shorter than LIMIT arrives, which stops the scroll listener from requesting
     * more.
     */
    boolean isLastPage = false;
    /**
     * Set by a swipe refresh so that the next showFeedWallThreads passes true as the adapter's
     * restart flag; it is cleared after every page.
     */
    boolean shouldRestartItems = false;

    /**
     * Position of the last tapped item; scroollToPossition returns to it when isItemClicked is
     * set.
     */
    private int lastAcivePosition = 0;
    private boolean isItemClicked = false;
    private View view;
    /**
     * Local database row for this module's wall; it may be null until one is stored, so onResume
     * and onRefresh look it up again.
     */
    private FeedWallModel feedWallModel;
    private ViewStub emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each registration made here is undone in onDestroy, and the two must stay paired.
        ConfigurationManager.getInstance().addObserver(this);
        setHasOptionsMenu(true);
        OnActivityResultObserver.getInstance().addObserver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        getActivity().registerReceiver(receiver, filter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.feed_wall_fragment, container, false);
        // Binding must come before setRecycler, which uses the injected recycler field.
        ButterKnife.bind(this, view);
        presenter = new WallPresenter(FeedWallModule.getApiService());
        setRecycler();
        presenter.attachView(this);
        setOnSwipeRefresh();
        // Null when no wall row exists for mModuleId yet; onResume and onRefresh retry the lookup.
        feedWallModel = FeedWallModel.getFeedWallByComponentID(mModuleId);
        // The spinner stays visible until showFeedWallThreads or showMessage hides it.
        feedWallProgressBar.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts paging at offset 0 with a page size of 10.
        LIMIT = 10;
        offset = 0;
        if (feedWallModel == null)
            feedWallModel = FeedWallModel.getFeedWallByComponentID(mModuleId);

        // Without a stored wall row there is no wall id to request, so the list is left as it is.
        if (feedWallModel != null)
            presenter.getFeedWall(feedWallModel.getId(), LIMIT, offset);
    }

    @Override
    public void update(Observable o, Object arg) {
        // A configuration change either reports that the module was deleted or reloads the first
        // page by calling onResume directly.
        if (o instanceof ConfigurationManager) {
            ModuleModel moduleModel = ModuleModel.get(mModuleId);
            if (moduleModel == null) {
                UIUtils.showContentDeletedDialog();
            } else {
                onResume();
            }
        } else if (o instanceof OnActivityResultObserver) {
            // Results are forwarded only when the argument is an ActivityResult; other arguments
            // are ignored.
            if (arg instanceof ActivityResult) {
                ActivityResult activityResult = (ActivityResult) arg;
                onActivityResult(activityResult.requestCode, activityResult.resultCode, activityResult.intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        ConfigurationManager.getInstance().deleteObserver(this);
        OnActivityResultObserver.getInstance().deleteObserver(this);
        getActivity().unregisterReceiver(receiver);
        if (presenter != null)
            presenter.detachView();

        super.onDestroy();
    }

    private void setRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(manager);
        recycler.setItemAnimator(new DefaultItemAnimator());
        // imageLoader and options are inherited from the base fragment.
        adapter = new WallPostAdapter(getContext(), FeedWallModule.getApiService(), imageLoader, options);
        adapter.setCallback(this);
        recycler.setAdapter(adapter);
        recycler.addOnScrollListener(recyclerViewOnScrollListener);
    }

    private void setOnSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (feedWallModel == null)
                    feedWallModel = FeedWallModel.getFeedWallByComponentID(mModuleId);
                // No wall row yet, so the refresh spinner is stopped at once instead of waiting
                // for a response.
                if (feedWallModel == null) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                offset = 0;
                // Restarts from the first page and flags the adapter to restart its items when
                // that page arrives.
                shouldRestartItems = true;
                presenter.getFeedWall(feedWallModel.getId(), LIMIT, offset);
            }
        });
    }

    @OnClick(R.id.wall_add_post_fab)
    public void addNewPost() {
        Bundle bundle = new Bundle();
        NewPostFragment fragment = new NewPostFragment();
        bundle.putString(MODULEID_TAG, mModuleId);
        fragment.setArguments(bundle);

        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, NewPostFragment.TAG, NewPostFragment.TAG);
    }

    @Override
    public void showFeedWallThreads(List<WallThread> threadList) {
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);

        // A short page marks the end. For example, with LIMIT 10 a first page of 10 threads keeps
        // paging open and sets offset to 10; a next page of 4 sets isLastPage and moves offset to
        // 14.
        if (threadList.size() < LIMIT) {
            isLastPage = true;
            adapter.updateList(threadList, false, shouldRestartItems);
        } else {
            isLastPage = false;
            adapter.updateList(threadList, true, shouldRestartItems);
        }
        shouldRestartItems = false;
        feedWallProgressBar.setVisibility(View.GONE);
        // offset counts every thread received since the last reset, so the next request starts
        // right after them.
        offset += threadList.size();
    }

    @Override
    public void showMessage() {
        // The error path also clears isLoading, so a later scroll can retry the same offset.
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        feedWallProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void setUser(List<WallThread> threadList) {
        // Attaches locally stored users to threads by comparing the thread's user id, turned into
        // a String, with UserModel ids. If several stored users share an id, the last one in the
        // list wins.
        List<UserModel> userModels = UserModel.getAll();

        for (int i = 0; i < threadList.size(); i++) {
            for (UserModel user : userModels) {
                if (String.valueOf(threadList.get(i).getUserId()).equals(user.getId())) {
                    threadList.get(i).setUser(user);
                }
            }
        }
    }

    @Override
    public void getUserData(List<WallThread> threadList) {
        List<String> userIdList = new ArrayList<>();
        for (WallThread thread : threadList) {
            // Only threads without an attached user contribute an id; a user with several such
            // threads is listed once per thread.
            if (thread.getUser() == null) {
                userIdList.add(String.valueOf(thread.getUserId()));
            }
        }

        // Any missing user sends the list to the presenter first; otherwise the page is shown
        // straight away.
        if (userIdList.size() > 0) {
            presenter.getUserData(userIdList, threadList);
        } else {
            showFeedWallThreads(threadList);
        }
    }

    @Override
    public void setUserFromServer(List<UserResponse> userList, List<WallThread> threadList) {
        // Persists each server user that matches a thread's user id. The user is created once per
        // matching thread, and nothing is attached to the threads or displayed here.
        for (WallThread thread : threadList) {
            for (UserResponse user : userList) {
                if (thread.getUserId().equals(user.getId())) {
                    UserModel.create(String.valueOf(user.getId()), user.getName(), user.getPhotoUrl(), null, user.getOrganizationRole(),
                            user.getOrganization(), null, user.getPhotoThumbUrl(), "#8d9697", user.getFacebookProfileUrl(),
                            null, user.getGooglePlusProfileUrl(), user.getLinkedinProfileUrl(), user.getFacebookUserId(),
                            null, user.getGooglePlusUserId(), user.getLinkedinUserId(), 0, 0, 0, 0,
                            false, false,user.getBio());
                }
            }

        }
    }

    @Override
    public void onItemClick(WallThread threadItem, int position) {
        isItemClicked = true;
        lastAcivePosition = position;

        Bundle bundle = new Bundle();
        // SpecificPostFragment receives the tapped thread as a Parcelable under the key
        // thread_extra.
        bundle.putParcelable("thread_extra", threadItem);
        SpecificPostFragment fragment = new SpecificPostFragment();
        fragment.setArguments(bundle);
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, UserProfileFragment.TAG, UserProfileFragment.TAG);
    }

    @Override
    public void onUserPhotoClicked(WallThread threadItem, int position) {
        isItemClicked = true;
        lastAcivePosition = position;

        Bundle bundle = new Bundle();
        bundle.putString("user_id", String.valueOf(threadItem.getUserId()));
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(bundle);
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, UserProfileFragment.TAG, UserProfileFragment.TAG);
    }

    @Override
    public void scroollToPossition() {
        // Clamps to the last item when the saved position is past the end. For example, a saved
        // position of 25 with 20 items scrolls to 19, even without a recent tap; otherwise the
        // list scrolls only after a tap.
        if (lastAcivePosition >= adapter.getItemCount()) {
            recycler.scrollToPosition(adapter.getItemCount() - 1);
        } else if (isItemClicked)
            recycler.scrollToPosition(lastAcivePosition);

        isItemClicked = false;
    }

    /**
     * On a timezone change, rebinds every visible item without refetching.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private int offset = 0;
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
            int totalItemCount = recyclerView.getLayoutManager().getItemCount();
            int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

            // load the next page once the end of the list is reached
            if (!isLoading && !isLastPage) {
                // End-of-list test. For example, 3 visible items starting at position 7 of 10
                // gives 3 + 7 >= 10, so a load starts. The >= 0 check skips the state where no
                // item is laid out.
                if ((visibleItemCount + firstVisibleItemPosition >= totalItemCount) && firstVisibleItemPosition >= 0) {
                    // Set before the delay so that scroll events during the next second cannot
                    // queue further requests.
                    isLoading = true;
                    Handler handler = new Handler();
                    final Runnable r = new Runnable() {
                        public void run() {
                            presenter.getFeedWall(feedWallModel.getId(), LIMIT, offset);
                        }
                    };

                    // The request runs one second later on the thread that created the Handler,
                    // using offset as it stands at that moment.
                    handler.postDelayed(r, 1000);
                }
            }

        }
    };
}
