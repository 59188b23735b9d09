/*
 * Shows a module's visible news in a pull-to-refresh list and opens a filter drawer next to it.
 * onCreate installs a NewsFilterFragment as drawer content and registers for EventBus events.
 * onActivityCreated wires the list to a NewsListAdapter over the stored news. onResume and each
 * swipe start an UpdateNewsAsyncTask, and when it finishes the list is reloaded from storage or an
 * empty view is shown. Filter toggles and share taps arrive as events handled by the onEvent
 * methods. Each reload replaces shownNews and the adapter's list together.
 */
package us.elrotro.conferenceapp2.module.news;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.List;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.StringUtils;

public class NewsListFragment extends BaseProgressFragment implements SwipeRefreshLayout.OnRefreshListener  {
    public static final String TAG = NewsListFragment.class.getName();
    /**
     * Passed as the limit argument to every getNews call.
     */
    private static final int MAX_LIST_SIZE = 30;
    private NewsListAdapter adapter;
    /**
     * The list most recently handed to the adapter. The click handler indexes into it.
     */
    private List<NewsModel> shownNews;

    private ViewStub emptyView;
    private UpdateNewsAsyncTask updateTask;
    /**
     * Request code sent with the share chooser.
     */
    public static final int SHARE_NEWS = 34;
    private ListView listView;
    private SwipeRefreshLayout swipeToRefreshLayout;
    /**
     * Saved in onSaveInstanceState and restored in onResume.
     */
    private Parcelable listViewScrollPosition;
    /**
     * Inflated in onCreateView and installed into the base fragment by setContentView in
     * onActivityCreated.
     */
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpFiltersDrawer();
        // Registering lets EventBus deliver NewsFilterChangeEvent and ShareNewsEvent to the
        // onEvent methods until onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Passes the module id to a new NewsFilterFragment, makes it the drawer content and sets the
     * right-drawer flag on the action bar.
     */
    private void setUpFiltersDrawer() {
        NewsFilterFragment fragment = new NewsFilterFragment();
        Bundle args = new Bundle();
        args.putString("moduleId", mModuleId);
        fragment.setArguments(args);
        actionBarHelper.setDrawerContent(fragment);
        actionBarHelper.addRightFlag(ActionBarHelper.RIGHT_MODE_DRAWER);
    }
    @Override
    public void onStart() {
        AnalyticsTrackers.getInstance().logScreen("Notifications - News List");
        super.onStart();
    }


    /**
     * Returns every visible news item of the module from NewsModel.getVisible. Visibility is set
     * per source by refreshNewsSources.
     */
    private List<NewsModel> getNews(int offset, int limit) {
        return   NewsModel.getVisible(mModuleId);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // view is already set here because onCreateView runs before onActivityCreated.
        setContentView(view);
        // With no stored news, the content stays hidden behind the progress state until the
        // refresh task in refreshList finishes.
        if (getNews(0, MAX_LIST_SIZE).size() == 0) {
            setContentShown(false);
        } else {
            setContentShown(true);
        }
        swipeToRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh);
        swipeToRefreshLayout.setOnRefreshListener(this);
        swipeToRefreshLayout.setColorSchemeResources(R.color.meetingapp_color);

        listView = (ListView) view.findViewById(R.id.listview);

        PauseOnScrollListener listener = new PauseOnScrollListener(
                imageLoader, true, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Child 0 is the top visible row. Swipe-to-refresh is enabled only when the list
                // has no children or that row's top is at or below the list's top edge. For
                // example, a top of -40 after scrolling disables it.
                int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ?
                        0 : listView.getChildAt(0).getTop();
                swipeToRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
        listView.setOnScrollListener(listener);
        emptyView = (ViewStub) view.findViewById(R.id.empty_view);

        shownNews = getNews(0,MAX_LIST_SIZE);
        adapter = new NewsListAdapter(getActivity(),shownNews,imageLoader,listOptions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Uses the list last handed to the adapter, so positions match the rows shown.
                NewsModel n =  shownNews.get(position);
                AnalyticsTrackers.getInstance().logEvent("Notifications - News List - News Click", null);
                // Uses the same test as the adapter's isEnabled: only non-"news" items with a
                // non-empty URL open in a viewer.
                if (n != null && !(n.getType().equals("news") || (n.getUrl() == null || n.getUrl().equals("")))) {
                    showNews(n);
                }
            }
        });
        setHasOptionsMenu(true);
    }

    private void showNews(NewsModel news) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(news.getUrl().toString()));
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();


        // The refresh spinner is shown only when stored news exist; otherwise the progress state
        // from onActivityCreated is already visible.
        if (getNews(0, MAX_LIST_SIZE).size() > 0) {
            swipeToRefreshLayout.setRefreshing(true);
        }
        refreshList();
        // Restores the scroll position saved in onSaveInstanceState once the refresh has started.
        if (listViewScrollPosition != null && listView != null)
            listView.onRestoreInstanceState(listViewScrollPosition);


    }



    private void refreshList() {
        if (isAdded()) {
            if (NetworkUtils.isNetworkAvailable()) {
                updateTask = new UpdateNewsAsyncTask();
                updateTask.setComponentId(mModuleId);
                // The callback checks isFragmentVisible before touching any views.
                updateTask.executeTask(new AsyncTaskListener() {
                    @Override
                    public void onTaskFinished(Object result) {
                        if (isFragmentVisible()) {
                            setContentShown(true);
                            swipeToRefreshLayout.setRefreshing(false);
                            // The sticky NewsCounterClearEvent is posted only when news exist
                            // after the update. shownNews and the adapter are then reloaded
                            // together so their positions match.
                            if (getNews(0, MAX_LIST_SIZE).size() > 0) {
                                EventBus.getDefault().postSticky(new NewsCounterClearEvent(mModuleId));
                                setEmptyShown(false);
                                shownNews = getNews(0, MAX_LIST_SIZE);
                                adapter.setNews(shownNews);
                            } else {
                                setupEmptyView(emptyView, getString(R.string.news_no_items), R.drawable.empty_standard);
                                setEmptyShown(true);
                            }
                        }
                    }
                });
            } else {
                if (isAdded()) {
                    swipeToRefreshLayout.setRefreshing(false);
                    // When offline with no stored news, the empty view is shown. With stored news,
                    // a toast appears instead and the current list stays.
                    if (getNews(0, MAX_LIST_SIZE).size() == 0) {
                        setContentShown(true);
                        setupEmptyView(emptyView, getString(R.string.news_no_items), R.drawable.empty_standard);
                        setEmptyShown(true);
                    } else {
                        Toast.makeText(getActivity(), StringUtils.getInternetError(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }




    @Override
    public void onDestroy() {
        // Only a task in RUNNING status is cancelled; one that is pending or finished is left as
        // it is.
        if (updateTask != null && updateTask.getStatus() == AsyncTask.Status.RUNNING) {
            updateTask.cancelTask();
            updateTask = null;
        }
        EventBus.getDefault().unregister(this);
        // Clears the drawer that holds the NewsFilterFragment. This is skipped when no activity
        // instance exists.
        if (MainFragmentActivity.getActivity() != null) {
            MainFragmentActivity.clearDrawerContent();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.news_list_fragment,
                container,false
        );
        // Returns the base fragment's view. This fragment's own layout is kept in the view field
        // for setContentView later.
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    public void onEvent(NewsFilterChangeEvent event) {
        refreshNewsSources(event.getItem());
    }
    public void onEvent(ShareNewsEvent event) {

        // Builds the share text as an optional hashtag prefix, then up to 99 characters of text,
        // then the account string. A 150-character text keeps characters 0 to 98, while a
        // 40-character text is kept whole. The hashtag prefix is added only when a config exists
        // for the app id.
        ConfigModel model = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        StringBuilder sb = new StringBuilder();
        if (model != null) {
            sb.append(model.getHashtag() + ": ");
        }


        sb.append(event.getNews().getText().substring(0,event.getNews().getText().length() < 99 ? event.getNews().getText().length() : 99));

        sb.append(getString(R.string.common_share_twitter_account));
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
        startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.events_share_dialog_title)), SHARE_NEWS);

    }

    /**
     * Saves the checked state under the item name, which is the type key NewsFilterFragment reads.
     * It then sets the visibility of that source's news by source id and reloads the list. If
     * filtering leaves nothing, a search-style empty view is shown, which differs from the one
     * shown when no news exist.
     */
    public void refreshNewsSources(NewsFilterItem source) {
        SharedPrefManager mSharedPrefManager = SharedPrefManager.getInstance();
        mSharedPrefManager.set(source.getName(),source.isChecked());
        NewsModel.setVisibilityForSource(source.getId(),source.isChecked());
        List<NewsModel> news = getNews(0,MAX_LIST_SIZE);
        if (news.size() == 0) {
            setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.empty_search);
            setEmptyShown(true);
        } else {
            setEmptyShown(false);
        }
        shownNews = news;
        adapter.setNews(news);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is kept in a field, so it lasts only as long as this fragment instance.
        if (listView != null)
            listViewScrollPosition = listView.onSaveInstanceState();
    }

    @Override
    public void onRefresh() {
        // A pull gesture runs the same update as onResume.
        refreshList();
    }
}
