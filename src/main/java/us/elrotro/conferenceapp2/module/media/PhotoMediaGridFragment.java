/*
 * Shows one media category's photos from the local PhotoModel table and reloads them after
 * GetPhotosAsyncTask refreshes the data on every resume. The photos list is the shared state: the
 * grid adapter reads it directly. It is reloaded from the database after each refresh and on each
 * configuration change, each time followed by notifyDataSetChanged. Tapping a thumbnail fills the
 * ViewPager with MediaPhotoFragment pages and shows the pager over the grid. Gallery arrows arrive
 * as MediaGalleryChangePageEvent and back hides the pager. The EventBus and ConfigurationManager
 * registrations made in onCreate are undone in onDestroy.
 */
package us.elrotro.conferenceapp2.module.media;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

/**
 * Shows the photos of one category as a grid of thumbnails, refreshed from the network on resume.
 * A tapped photo opens the full-screen gallery, a pager of MediaPhotoFragment pages whose arrows
 * turn it through MediaGalleryChangePageEvent; back closes the gallery.
 */
public class PhotoMediaGridFragment extends BaseProgressFragment implements Observer {
    public static final String TAG = PhotoMediaGridFragment.class.getName();

    /**
     * Null until onActivityCreated loads it. getPhotos and the adapter use it without a null
     * check, so they depend on that method having run first.
     */
    private List<PhotoModel> photos;
    private GridView gridView;
    private ViewStub emptyView;
    private ViewPager pager;
    private PhotoGridAdapter adapter;
    private String categoryId;
    /**
     * When false, onCreate switches the action bar's left button to app-icon mode.
     */
    private boolean isSingle;
    private GetPhotosAsyncTask photosTask;
    /**
     * Inflated in onCreateView, which returns the base class's view instead. onActivityCreated
     * later passes this view to setContentView.
     */
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigurationManager.getInstance().addObserver(this);
        if (getArguments() != null) {
            // Without arguments, categoryId stays null and isSingle stays false. PhotoModel's
            // queries then bind String.valueOf(null), the text "null".
            categoryId = getArguments().getString(MediaCategoryFragment.EXTRA_CATEGORY_ID);
            isSingle = getArguments().getBoolean(MediaCategoryFragment.EXTRA_IS_GALLERY_CATEGORY_SINGLE);
        }
        if (!isSingle) {
            actionBarHelper.setLeftFlag(ActionBarHelper.LEFT_MODE_APP_ICON);
        }
        // Registered here so gallery arrow events reach onEvent; onDestroy holds the matching
        // unregister.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.media_photo_grid_fragment, container, false);
        // Back closes the open gallery first, and only then leaves the screen.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of back is consumed, and only while the pager shows. With just
                // the grid visible, returning false lets the screen close as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && pager.getVisibility() == View.VISIBLE) {
                    pager.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });
        // Returns the base class's view, and the inflated layout is attached later in
        // onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(view);
        emptyView = (ViewStub) view.findViewById(R.id.empty_view);
        gridView = (GridView) view.findViewById(R.id.gridview);
        pager = (ViewPager) view.findViewById(R.id.pager);

        // Prepared before any data is known; getPhotos sets it again with the text that fits the
        // outcome.
        setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.droid_empty_data);

        photos = PhotoModel.getAllForCategory(categoryId);
        // With photos already in the table, the grid shows at once. With none, the content stays
        // hidden until getPhotos finishes or finds no network.
        if (photos.size() > 0) {
            setContentShown(true);
        }

        adapter = new PhotoGridAdapter();
        gridView.setAdapter(adapter);
        // Image loading pauses during both scrolling and flinging, which is what the two true
        // arguments select.
        gridView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View item, int position, long id) {
                AnalyticsTrackers.getInstance().logEvent("Media - Photos Grid - Photo", null);
                // position is both the grid index and the list index, because the adapter maps one
                // to one.
                showGallery(position);
            }
        });
    }

    /**
     * Opens the pager at the tapped photo. The pages are built from the list as it is now, so the
     * counter of each page matches the grid.
     */
    private void showGallery(int position) {
        // The captured reference keeps the pager on this list even when a later reload assigns a
        // new list to photos.
        final List<PhotoModel> galleryPhotos = photos;
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // Each page receives the photo id, the total and its own index. For example, the
                // third of 12 photos gets 12 and 2.
                return MediaPhotoFragment.newInstance(galleryPhotos.get(i).getId(), galleryPhotos.size(), i);
            }

            @Override
            public int getCount() {
                return galleryPhotos.size();
            }
        });
        // false jumps straight to the tapped page instead of animating past the pages before it.
        pager.setCurrentItem(position, false);
        pager.setVisibility(View.VISIBLE);
    }

    /**
     * Arrows of a gallery page. The event is sticky, so it is removed once the page has turned.
     */
    public void onEvent(MediaGalleryChangePageEvent event) {
        // Removed first so the same sticky event is not delivered again to a later registration.
        EventBus.getDefault().removeStickyEvent(event);
        // Ignored while the pager is hidden or not yet found. ViewPager clamps targets to
        // 0..count-1, so -1 on the first page stays on the first page.
        if (pager != null && pager.getVisibility() == View.VISIBLE) {
            pager.setCurrentItem(pager.getCurrentItem() + event.getDelta(), true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes every time the screen returns to the foreground, not only on first display.
        getPhotos();
    }

    private void getPhotos() {
        // Checked again inside the callback, because the screen may be gone by the time the task
        // ends.
        if (isFragmentVisible()) {
            if (NetworkUtils.isNetworkAvailable()) {
                // The action bar spinner is shown only when photos are already on screen.
                if (photos.size() > 0) {
                    actionBarHelper.showActionBarProgress();
                }
                // Kept in a field so onDestroy can cancel it while it is still running.
                photosTask = new GetPhotosAsyncTask();
                photosTask.setCategoryId(categoryId);
                photosTask.setComponentId(mModuleId);
                photosTask.executeTask(new AsyncTaskListener() {
                    @Override
                    public void onTaskFinished(Object result) {
                        if (!isFragmentVisible()) {
                            return;
                        }
                        actionBarHelper.hideActionBarProgress();
                        setContentShown(true);
                        // The task's result object is not read; the list is reloaded from the
                        // database, which the task refreshed.
                        photos = PhotoModel.getAllForCategory(categoryId);
                        if (photos.size() > 0) {
                            setEmptyShown(false);
                        } else {
                            // The empty view is set up again here because the offline branch may
                            // have switched it to the no-internet text.
                            setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.droid_empty_data);
                            setEmptyShown(true);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            } else if (photos.size() == 0) {
                setContentShown(true);
                setupEmptyView(emptyView, R.string.common_no_internet_txt, R.drawable.droid_empty_wifi);
                setEmptyShown(true);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Runs on configuration changes. If this module no longer exists, the deleted-content
        // dialog is shown instead of reloading.
        if (observable instanceof ConfigurationManager) {
            if (ModuleModel.get(mModuleId) == null) {
                UIUtils.showContentDeletedDialog();
            } else if (adapter != null) {
                photos = PhotoModel.getAllForCategory(categoryId);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStart() {
        AnalyticsTrackers.getInstance().logScreen("Media - Photos Grid");
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Only a task in RUNNING state is cancelled; a pending or finished one is left alone.
        if (photosTask != null && photosTask.getStatus() == AsyncTask.Status.RUNNING) {
            photosTask.cancelTask();
            photosTask = null;
        }
        // Undoes both registrations from onCreate so the destroyed fragment stops receiving events
        // and configuration updates.
        EventBus.getDefault().unregister(this);
        ConfigurationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Square thumbnails over the photo's own colour, which shows until the image loads.
     */
    private class PhotoGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and the colour and image are set again on every call, so
            // an old thumbnail does not linger.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.media_photo_grid_item, parent, false);
            }
            PhotoModel photo = photos.get(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.photo);
            // Color.parseColor throws IllegalArgumentException for colour text it cannot parse.
            image.setBackgroundColor(Color.parseColor(photo.getColor()));
            // imageLoader and listOptions are inherited from the base class.
            imageLoader.displayImage(photo.getThumbUrl(), image, listOptions, new AnimateImageDisplayListener(true));
            return convertView;
        }
    }
}
