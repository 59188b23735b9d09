/*
 * State is shared through the photos field, which the grid adapter reads and refreshPhotos
 * replaces with a fresh list from the table after each download, upload or configuration change.
 * onCreate registers for configuration changes, relayed activity results and EventBus events, and
 * onDestroy removes all three, so those calls must stay paired. An upload runs as a chain of
 * callbacks: camera result, bitmap, overlay, saved file, file upload, then photo data. Every end
 * of that chain posts an UploadPhotoCompleteEvent, and the dialog answers with a ShareResultEvent
 * that onEvent handles.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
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
import android.widget.TextView;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.meetingapplication.play.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.tutorial.TutorialDialog;
import us.elrotro.conferenceapp2.module.media.CreateBitmapAsyncTask;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.ActivityResult;
import us.elrotro.conferenceapp2.utils.ImageChooserManagerFix;
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver;
import us.elrotro.conferenceapp2.utils.SaveUserBitmapAsycTask;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

/**
 * The photo booth gallery: a grid of the photos taken at the conference, with their likes,
 * refreshed from the server on resume. A tapped photo opens a pager of PhotoBoothPhotoFragment
 * pages. The camera button takes a photo, lays the booth overlay over it, uploads it and shows
 * ShareDialog, whose ShareResultEvent codes say what to do next.
 */
public class PhotoBoothGridFragment extends BaseProgressFragment implements Observer, ImageChooserListener {
    public static final String TAG = PhotoBoothGridFragment.class.getName();
    /**
     * Request code given to the chooser and checked in onActivityResult, so only results of this
     * camera request are handled.
     */
    private static final int TAKE_PICTURE = 294;

    /**
     * Replaced as a whole by refreshPhotos rather than changed in place; the adapter reads the
     * field on every call, while an open gallery keeps the list it was given.
     */
    private List<PhotoBoothPhotoModel> photos;
    private GridView gridView;
    private ViewStub emptyView;
    private ViewPager pager;
    private PhotoGridAdapter adapter;
    /**
     * Inflated in onCreateView but only made the content in onActivityCreated through
     * setContentView.
     */
    private View view;
    private GetUserPhotosAsyncTask photosTask;
    private ImageChooserManagerFix imageChooserManager;
    /**
     * The path choose returned for the camera output; it is saved in onSaveInstanceState so a
     * recreated fragment can rebuild the chooser with it.
     */
    private String filePath;
    /** The photo file being uploaded, kept for a retry. */
    private String uploadPath;
    /** The last photo uploaded, which the share button of the dialog shares. */
    private PhotoBoothPhotoModel uploadedPhoto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString("photo_booth_file_path");
        }
        // These three registrations are undone in onDestroy; leaving one out there would keep this
        // fragment receiving updates after it is gone.
        ConfigurationManager.getInstance().addObserver(this);
        OnActivityResultObserver.getInstance().addObserver(this);
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_booth_file_path", filePath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.photo_booth_grid_fragment, container, false);
        // Back closes the open gallery first, and only then leaves the screen.
        view.setFocusableInTouchMode(true);
        // The view must hold focus for its key listener to receive the Back key.
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Back is handled, so one press closes the gallery once; while
                // the gallery is hidden the key is not consumed and the activity handles it.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && pager.getVisibility() == View.VISIBLE) {
                    pager.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });
        // Returns the base class's view, not the inflated one, which is attached later by
        // setContentView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(view);
        emptyView = (ViewStub) view.findViewById(R.id.empty_view);
        gridView = (GridView) view.findViewById(R.id.gridview);
        pager = (ViewPager) view.findViewById(R.id.pager);
        // The empty view starts with the no-items text; getPhotos may switch it to the no-internet
        // text.
        setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.droid_empty_data);

        // Stored photos are read first so the grid fills before any download; with none stored the
        // content is not shown yet, and getPhotos decides what to show.
        photos = PhotoBoothPhotoModel.getByModuleId(mModuleId);
        if (photos.size() > 0) {
            setContentShown(true);
        }
        adapter = new PhotoGridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View item, int position, long id) {
                AnalyticsTrackers.getInstance().logEvent("Photo Booth - Grid - Photo", null);
                showGallery(position);
            }
        });
        view.findViewById(R.id.take_photo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        // The tutorial opens whenever the user model asks for it.
        if (MainUserModel.getInstance().showPhotoBoothTutorial()) {
            TutorialDialog.newInstance(TutorialDialog.PHOTO_BOOTH_TUTORIAL_TYPE).show(getChildFragmentManager(), TutorialDialog.TAG);
        }
    }

    private void showGallery(int position) {
        // The current list is captured, so a refreshPhotos while the gallery is open does not
        // change the pages; a new adapter is built on every tap.
        final List<PhotoBoothPhotoModel> galleryPhotos = photos;
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // Each page gets the photo id, the total count and its own index.
                return PhotoBoothPhotoFragment.newInstance(galleryPhotos.get(i).getId(), galleryPhotos.size(), i);
            }

            @Override
            public int getCount() {
                return galleryPhotos.size();
            }
        });
        // false jumps straight to the tapped photo without scrolling through the pages before it.
        pager.setCurrentItem(position, false);
        pager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; the ETag check in GetUserPhotosAsyncTask keeps an unchanged
        // gallery from being rewritten.
        getPhotos();
    }

    private void getPhotos() {
        if (isFragmentVisible()) {
            if (NetworkUtils.isNetworkAvailable()) {
                // The action bar spinner is used only when the grid already shows photos.
                if (photos.size() > 0) {
                    actionBarHelper.showActionBarProgress();
                }
                // A new task is built each time, since an AsyncTask can be executed only once.
                photosTask = new GetUserPhotosAsyncTask();
                photosTask.setComponentId(mModuleId);
                photosTask.executeTask(new AsyncTaskListener() {
                    @Override
                    public void onTaskFinished(Object result) {
                        // The download can finish after the user left; then nothing on screen is
                        // touched.
                        if (!isFragmentVisible()) {
                            return;
                        }
                        actionBarHelper.hideActionBarProgress();
                        // The result is not checked, so a failed download still refreshes from
                        // what is stored.
                        setContentShown(true);
                        refreshPhotos();
                    }
                });
            } else if (photos.size() == 0) {
                setContentShown(true);
                setupEmptyView(emptyView, R.string.common_no_internet_txt, R.drawable.droid_empty_wifi);
                setEmptyShown(true);
            }
        }
    }

    /**
     * Rereads the table and switches between grid and empty view; an open gallery keeps its own
     * list.
     */
    private void refreshPhotos() {
        photos = PhotoBoothPhotoModel.getByModuleId(mModuleId);
        if (photos.size() > 0) {
            setEmptyShown(false);
        } else {
            setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.droid_empty_data);
            setEmptyShown(true);
        }
        adapter.notifyDataSetChanged();
    }

    private void takePicture() {
        // A new chooser for each tap, with its listener set before choose is called.
        imageChooserManager = new ImageChooserManagerFix(this, TAKE_PICTURE, ".meetingapplication", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            filePath = imageChooserManager.choose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results of TAKE_PICTURE are passed on; a cancelled camera is ignored.
        if (resultCode == getActivity().RESULT_OK && requestCode == TAKE_PICTURE) {
            // The manager is rebuilt when this fragment was recreated while the camera was open.
            if (imageChooserManager == null) {
                // filePath was restored in onCreate, so reinitialize can find the camera output in
                // the new chooser.
                imageChooserManager = new ImageChooserManagerFix(this, TAKE_PICTURE, ".meetingapplication", true);
                imageChooserManager.setImageChooserListener(this);
                imageChooserManager.reinitialize(filePath);
            }
            // submit leads to onImageChosen through the listener set above.
            imageChooserManager.submit(requestCode, data);
        }
    }

    /**
     * The work is moved to the UI thread with runOnUiThread, because it opens the dialog and
     * starts the tasks; it stops early when the fragment is no longer shown.
     */
    @Override
    public void onImageChosen(final ChosenImage image) {
        if (!isFragmentVisible() || getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (image == null) {
                    return;
                }
                // The dialog opens before processing starts, and every later step reports to it
                // only through UploadPhotoCompleteEvent.
                ShareDialog.initialize(getActivity(), getResources().getColor(R.color.meetingapp_color));
                ShareDialog.getInstance().show();
                CreateBitmapAsyncTask bitmapTask = new CreateBitmapAsyncTask();
                bitmapTask.setActivity(getActivity());
                // The bitmap is built from the chosen image's thumbnail file, not from the full
                // image.
                bitmapTask.setFileUrl(image.getFileThumbnail());
                bitmapTask.executeTask(new AsyncTaskListener() {
                    @Override
                    public void onTaskFinished(Object result) {
                        // Each failure point posts UploadPhotoCompleteEvent(false), so the dialog
                        // is never left waiting.
                        if (result == null) {
                            EventBus.getDefault().post(new UploadPhotoCompleteEvent(false));
                            return;
                        }
                        SaveUserBitmapAsycTask saveTask = new SaveUserBitmapAsycTask();
                        // The overlay is drawn before saving, so the uploaded file includes it.
                        saveTask.setBitmap(addOverlay((Bitmap) result));
                        saveTask.executeTask(new AsyncTaskListener() {
                            @Override
                            public void onTaskFinished(Object path) {
                                if (path == null) {
                                    EventBus.getDefault().post(new UploadPhotoCompleteEvent(false));
                                } else {
                                    // Kept so that a retry (code 4) starts again from the upload
                                    // without rebuilding the bitmap.
                                    uploadPath = (String) path;
                                    uploadPhoto();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Draws the booth overlay, stretched to the photo, over the photo; without an overlay, or when
     * its image cannot be loaded, the photo stays as it is.
     */
    private Bitmap addOverlay(Bitmap photo) {
        // Only the first overlay returned is used.
        List<PhotoOverlayModel> overlays = PhotoOverlayModel.getAll();
        if (overlays.isEmpty()) {
            return photo;
        }
        // loadImageSync waits for the overlay image before returning.
        Bitmap overlay = imageLoader.loadImageSync(overlays.get(0).getUrl());
        if (overlay == null) {
            return photo;
        }
        // A mutable ARGB_8888 copy is needed because a Canvas can only draw into a mutable bitmap.
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        // A null source draws the whole overlay, stretched to the destination rectangle: a 400x300
        // overlay over an 800x600 photo is scaled by two on both axes, and over an 800x800 photo
        // it is stretched more in height.
        new Canvas(result).drawBitmap(overlay, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        return result;
    }

    /**
     * Uploads the photo file, then attaches it to the booth; the dialog learns the outcome through
     * UploadPhotoCompleteEvent.
     */
    private void uploadPhoto() {
        // Two steps in order: the file upload returns a PhotoBoothObject, and its id is then sent
        // with the photo data.
        UploadUserPhotoAsyncTask uploadTask = new UploadUserPhotoAsyncTask();
        uploadTask.setFileUrl(uploadPath);
        uploadTask.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                if (result == null) {
                    EventBus.getDefault().post(new UploadPhotoCompleteEvent(false));
                    return;
                }
                SendUserPhotoDataAsyncTask sendTask = new SendUserPhotoDataAsyncTask();
                sendTask.setComponentId(mModuleId);
                sendTask.setUploadPhotoId(((PhotoBoothObject) result).getId());
                // The photo is attached with an empty description.
                sendTask.setDescription("");
                sendTask.executeTask(new AsyncTaskListener() {
                    @Override
                    public void onTaskFinished(Object photo) {
                        // Overwritten on every attempt, so after a failed retry it is null and
                        // code 3 shares nothing.
                        uploadedPhoto = (PhotoBoothPhotoModel) photo;
                        // The grid is refreshed only while it is on screen; onResume refreshes it
                        // otherwise.
                        if (uploadedPhoto != null && isFragmentVisible()) {
                            refreshPhotos();
                        }
                        // Posted whether or not the upload succeeded, so the dialog always learns
                        // the outcome.
                        EventBus.getDefault().post(new UploadPhotoCompleteEvent(uploadedPhoto != null));
                    }
                });
            }
        });
    }

    public void onEvent(ShareResultEvent event) {
        // Code 3 shares the uploaded photo and closes the dialog, code 4 retries the upload and
        // leaves the dialog open, and any other code just closes it.
        switch (event.getCode()) {
            case 3:
                if (uploadedPhoto != null) {
                    // Nothing is shared when no upload succeeded, but the dialog still closes.
                    sharePhoto(uploadedPhoto);
                }
                ShareDialog.getInstance().dismiss();
                break;
            case 4:
                uploadPhoto();
                break;
            default:
                ShareDialog.getInstance().dismiss();
                break;
        }
    }

    /**
     * Share button of a gallery page. The event is sticky, so it is removed once handled.
     */
    public void onEvent(SharePhotoEvent event) {
        // Removed first so the sticky event is not delivered again when this fragment registers
        // anew.
        EventBus.getDefault().removeStickyEvent(event);
        sharePhoto(event.getPhoto());
    }

    /**
     * Arrows of a gallery page. The event is sticky, so it is removed once the page has turned.
     */
    public void onEvent(PhotoBoothGalleryChangePageEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // Ignored while the gallery is closed.
        if (pager != null && pager.getVisibility() == View.VISIBLE) {
            // ViewPager keeps the index within its pages, so a delta of -1 on the first page
            // leaves it there.
            pager.setCurrentItem(pager.getCurrentItem() + event.getDelta(), true);
        }
    }

    private void sharePhoto(PhotoBoothPhotoModel photo) {
        ConfigModel config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The text is the hashtag, a space and the photo's unique URL; with no config or no
        // hashtag it is the URL alone.
        shareIntent.putExtra(Intent.EXTRA_TEXT, (config != null && config.getHashtag() != null ? config.getHashtag() + " " : "")
                + photo.getPhotoUniqueUrl());
        startActivity(Intent.createChooser(shareIntent, getString(R.string.events_share_dialog_title)));
    }

    /**
     * Multiple selection is not used here, so this is never acted on.
     */
    @Override
    public void onImagesChosen(ChosenImages images) {
    }

    /**
     * Errors from the chooser are dropped; the dialog only opens in onImageChosen, so nothing
     * waits on them.
     */
    @Override
    public void onError(String reason) {
    }

    @Override
    public void update(Observable observable, Object data) {
        // Activity results can also arrive through this observer, and they go through the same
        // onActivityResult check.
        if (observable instanceof OnActivityResultObserver) {
            if (data instanceof ActivityResult) {
                ActivityResult activityResult = (ActivityResult) data;
                onActivityResult(activityResult.requestCode, activityResult.resultCode, activityResult.intent);
            }
        } else if (observable instanceof ConfigurationManager) {
            // A module removed from the configuration leaves this screen with nothing to show, so
            // the deleted-content dialog opens; otherwise the grid refreshes once
            // onActivityCreated has built the adapter.
            if (ModuleModel.get(mModuleId) == null) {
                UIUtils.showContentDeletedDialog();
            } else if (adapter != null) {
                refreshPhotos();
            }
        }
    }

    @Override
    public void onStart() {
        AnalyticsTrackers.getInstance().logScreen("Photo Booth - Grid");
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Only a running download is cancelled; a callback that still arrives is stopped by its
        // isFragmentVisible check.
        if (photosTask != null && photosTask.getStatus() == AsyncTask.Status.RUNNING) {
            photosTask.cancelTask();
            photosTask = null;
        }
        // ShareDialog is a shared instance first set up in onImageChosen, so it is closed only if
        // it was ever initialized.
        if (ShareDialog.isInitialized()) {
            ShareDialog.getInstance().dismiss();
        }
        // Undoes the three registrations made in onCreate.
        EventBus.getDefault().unregister(this);
        OnActivityResultObserver.getInstance().deleteObserver(this);
        ConfigurationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Square thumbnails over the photo's own colour, with the photo's like count.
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
            // The position serves as the id, since the photos have no numeric ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells keep their inflated layout and are only refilled below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.photo_booth_grid_item, parent, false);
            }
            PhotoBoothPhotoModel photo = photos.get(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.photo);
            // The photo's colour must be a string Color.parseColor accepts, or it throws an
            // IllegalArgumentException; the colour shows until the thumbnail loads.
            image.setBackgroundColor(Color.parseColor(photo.getColor()));
            imageLoader.displayImage(photo.getPhotoThumbUrl(), image, listOptions, new AnimateImageDisplayListener(true));
            ((TextView) convertView.findViewById(R.id.likes_counter)).setText(String.valueOf(photo.getLikes()));
            return convertView;
        }
    }
}
