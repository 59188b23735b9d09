/*
 * Lists the media categories of the current module and opens the matching photo, video or sound
 * screen when a row is tapped. The fragment registers with ConfigurationManager in onCreate and
 * unregisters in onDestroy. update reloads the categories after a configuration change, or shows a
 * content-deleted dialog if the module is gone. onCreateView only inflates the layout into a
 * field; onActivityCreated installs it with setContentView and builds the adapter from
 * MediaCategoryModel.getByModuleId(mModuleId). The list scroll state is kept in a field by
 * onSaveInstanceState and reapplied in onResume.
 */
package us.elrotro.conferenceapp2.module.media;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.utils.UIUtils;

public class MediaCategoryFragment extends BaseProgressFragment implements Observer {

    public static final String TAG = MediaCategoryFragment.class.getName();
    public static final String EXTRA_CATEGORY_ID = "category_id";
    public static final String EXTRA_IS_GALLERY_CATEGORY_SINGLE = "is_single";
    private List<MediaCategoryModel> categories;
    private MediaCategoryAdapter adapter;
    /**
     * Inflated in onCreateView but installed only by setContentView in onActivityCreated, so it
     * must not be used before then.
     */
    private View view;
    private ViewStub emptyView;
    private ListView listView;
    /**
     * Held in a field, not written to outState, so it survives only as long as this fragment
     * instance.
     */
    private Parcelable listViewScrollPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with deleteObserver in onDestroy, so notifications stop once the fragment is
        // destroyed.
        ConfigurationManager.getInstance().addObserver(this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentView(view);
        setContentShown(true);

        emptyView = (ViewStub) view.findViewById(R.id.empty_view);
        listView = (ListView) view.findViewById(R.id.listview);

        // The empty view is configured before setEmptyShown below decides whether to show it.
        setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.droid_empty_data);
        categories = MediaCategoryModel.getByModuleId(mModuleId);

        // An empty category list shows the empty view, but the adapter and listeners are still
        // installed below.
        if (categories.size() == 0) {
            setEmptyShown(true);
        } else {
            setEmptyShown(false);
        } 

        adapter = new MediaCategoryAdapter(getActivity(), imageLoader, options, categories, mModuleId);
        // Pauses image loading while the list scrolls and while it flings.
        PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true);
        listView.setOnScrollListener(listener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View item, int position, long id) {
                // The tapped category is read back from the adapter, so it matches the list
                // currently shown.
                MediaCategoryModel category = (MediaCategoryModel) adapterView.getItemAtPosition(position);
                AnalyticsTrackers.getInstance().logEvent("Media - Category List - Category", category.getName());
                showCategoryContent(category);
            }
        });
    }

    /**
     * Chooses the destination by media type: "photos", "videos" and "sounds" each get their own
     * fragment. Each fragment receives the category id and moduleId as arguments and is pushed
     * with its TAG passed twice. A null category or any other type does nothing.
     */
    private void showCategoryContent(MediaCategoryModel category) {
        BaseProgressFragment fragment = new BaseProgressFragment();
        Bundle bundle = new Bundle();

        if (category != null) {
            bundle.putString(EXTRA_CATEGORY_ID, category.getId());
            bundle.putString("moduleId", mModuleId);

            if (category.getMediaType().equals("photos")) {
                fragment = new PhotoMediaGridFragment();
                fragment.setArguments(bundle);
                CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, PhotoMediaGridFragment.TAG, PhotoMediaGridFragment.TAG);
            } else if (category.getMediaType().equals("videos")) {
                fragment = new VideoMediaListFragment();
                fragment.setArguments(bundle);
                CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, VideoMediaListFragment.TAG, VideoMediaListFragment.TAG);
            } else if (category.getMediaType().equals("sounds")) {
                fragment = new SoundMediaListFragment();
                fragment.setArguments(bundle);
                CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, SoundMediaListFragment.TAG, SoundMediaListFragment.TAG);
            }
        }
    }

    @Override
    public void onStart() {
        AnalyticsTrackers.getInstance().logScreen("Media - Category List");
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.media_category_list_fragment, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only ConfigurationManager notifications are handled; other observables are ignored.
        if (observable instanceof ConfigurationManager) {
            //CHECK IF MODULE STILL EXISTS
            if (ModuleModel.get(mModuleId) == null) {
                UIUtils.showContentDeletedDialog();
            } else {

                // The list is reloaded even before the view exists. The adapter and list view are
                // null until onActivityCreated, which then does its own load.
                categories = MediaCategoryModel.getByModuleId(mModuleId);
                if (adapter != null && listView != null) {
                    // The adapter keeps its own list reference, so give it the fresh list
                    adapter = new MediaCategoryAdapter(getActivity(), imageLoader, options, categories, mModuleId);
                    listView.setAdapter(adapter);
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters so the configuration manager stops calling update on a destroyed fragment.
        ConfigurationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores only when both a saved state and the list view exist; the first time the
        // fragment resumes, listViewScrollPosition is still null.
        if (listViewScrollPosition != null && listView != null) {
            listView.onRestoreInstanceState(listViewScrollPosition);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listView != null) {
            // Captures the list's own saved state, including its scroll position, for onResume to
            // reapply.
            listViewScrollPosition = listView.onSaveInstanceState();
        }
    }

}
