/*
 * Shows one photo booth photo full size, with its description, position counter, like count, and
 * like, share, previous and next controls. newInstance passes in the photo id, the total count and
 * a zero-based position. onCreateView binds the views, and onActivityCreated, which runs after it,
 * loads the photo row from PhotoBoothPhotoModel and wires the controls. A like goes through
 * LikeUserPhotoAsyncTask, is written back to the database and is announced with a
 * LikeChangeLayoutEvent; onEvent then refreshes the like views for the matching id. Share and page
 * changes are only posted as sticky EventBus events, for a listener elsewhere to act on.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateGalleryImageDisplayListener;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectDoubleStateListDrawable;

public class PhotoBoothPhotoFragment extends Fragment {
    public static final String TAG = PhotoBoothPhotoFragment.class.getName();
    public static final String EXTRA_USER_PHOTO_COUNTER = "user_photo_counter";
    public static final String EXTRA_USER_PHOTO_ID = "user_photo_id";
    public static final String EXTRA_USER_PHOTO_POSITION = "user_photo_position";
    public static final String EXTRA_MODULE_ID = "module_id";
    /**
     * Uses transparent placeholders while loading and for empty or failed loads. Images are cached
     * in memory and on disk and fade in over 250 ms only when they come from the network. They are
     * decoded as RGB_565, which uses two bytes per pixel instead of four.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(android.R.color.transparent)
            .showImageOnLoading(android.R.color.transparent)
            .showImageOnFail(android.R.color.transparent)
            .displayer(new FadeInBitmapDisplayer(250, true, false, false))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private TextView descriptionTv;
    private TextView photoCounterTv;
    private PhotoView imageIv;
    private TextView likesCounterTv;
    private ImageView nextPhotoIv;
    private ImageView previousPhotoIv;
    private ImageView likeBtn;
    private ImageView shareBtn;
    /**
     * photoCount is a total and photoPosition a zero-based index into it; the counter text shows
     * the position plus one.
     */
    private int photoCount;
    private int photoPosition;
    private PhotoBoothPhotoModel userPhoto;
    private String mModuleId;
    private String userPhotoId;

    public PhotoBoothPhotoFragment() {
    }

    /**
     * Only the photo id is kept in the arguments; the photo itself is looked up again from the
     * database whenever it is needed.
     */
    public static PhotoBoothPhotoFragment newInstance(String userPhotoId, int photoCounter, int
            photoPosition) {
        PhotoBoothPhotoFragment fragment = new PhotoBoothPhotoFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_USER_PHOTO_ID, userPhotoId);
        args.putInt(EXTRA_USER_PHOTO_COUNTER, photoCounter);
        args.putInt(EXTRA_USER_PHOTO_POSITION, photoPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments the id stays null and both numbers stay 0.
        if (arguments != null) {
            userPhotoId = arguments.getString(EXTRA_USER_PHOTO_ID);
            photoCount = arguments.getInt(EXTRA_USER_PHOTO_COUNTER);
            photoPosition = arguments.getInt(EXTRA_USER_PHOTO_POSITION);
        }
        // Registered here and unregistered in onDestroy, so onEvent receives like changes for the
        // fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A row for userPhotoId has to exist; the views used below were bound in onCreateView,
        // which runs before this callback.
        userPhoto = PhotoBoothPhotoModel.get(userPhotoId);
        likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LikeUserPhotoAsyncTask likeUserPhotoAsyncTask = new LikeUserPhotoAsyncTask();
                // The task is sent the opposite of the current state, so each tap toggles between
                // liked and unliked; setLikes(1) is sent on every tap.
                likeUserPhotoAsyncTask.setLike(!userPhoto.isLiked());
                likeUserPhotoAsyncTask.setLikes(1);
                likeUserPhotoAsyncTask.setComponentId(userPhoto.getModuleId());
                likeUserPhotoAsyncTask.setUploadPhotoId(userPhoto.getId());
                // Captured now so the callback applies the state that was requested, even if
                // setUpLikeButtons reassigns userPhoto in the meantime.
                final boolean like = !userPhoto.isLiked();
                // Stays disabled until the task reports back, so a second tap cannot start another
                // request before the first is done.
                likeBtn.setEnabled(false);
                likeUserPhotoAsyncTask.executeTask(new AsyncTaskListener() {
                    @Override
                    public void onTaskFinished(Object result) {
                        boolean response = (boolean) result;
                        likeBtn.setEnabled(true);
                        if (response) {
                            // The local count moves by one in the requested direction: 7 likes and
                            // not liked becomes 8 and liked; 8 and liked becomes 7 and not liked.
                            int count = !like ? -1 : 1;
                            userPhoto.setLikes(userPhoto.getLikes() + count);
                            userPhoto.setLiked(like);
                            userPhoto.save();

                            // Every registered fragment showing this photo id, this one included,
                            // reloads its like views from the row just saved.
                            EventBus.getDefault().postSticky(new LikeChangeLayoutEvent(userPhoto
                                    .getId()));
                        } else if (getContext() != null) {
                            Toast.makeText(getContext(), R.string
                                    .common_something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().postSticky(new SharePhotoEvent(userPhoto));
            }
        });

        // Wraps the drawable with a pressed-state overlay. The colour string masks Color.WHITE
        // with 0xFFFFFF and formats the result as "#FFFFFF".
        previousPhotoIv.setImageDrawable(new PressedEffectDoubleStateListDrawable(getResources()
                .getDrawable(R.drawable.droid_ankiety_strzlka_l), GraphicsUtils
                .maskingButtonPressedOverlayState(getResources(), R.drawable
                        .droid_ankiety_strzlka_l, String.format("#%06X", (0xFFFFFF &
                                Color.WHITE)))));
        previousPhotoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offset is -1 here and 1 for the next arrow; this fragment only posts it and
                // does not change pages itself.
                EventBus.getDefault().postSticky(new PhotoBoothGalleryChangePageEvent(-1));
            }
        });

        nextPhotoIv.setImageDrawable(new PressedEffectDoubleStateListDrawable(getResources()
                .getDrawable(R.drawable.droid_ankiety_strzlka_p), GraphicsUtils
                .maskingButtonPressedOverlayState(getResources(), R.drawable
                        .droid_ankiety_strzlka_p, String.format("#%06X", (0xFFFFFF &
                                Color.WHITE)))));
        nextPhotoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().postSticky(new PhotoBoothGalleryChangePageEvent(1));
            }
        });

        // Hides the arrows that would step out of range. With 1 photo both are hidden; at position
        // 0 of 5 only previous is hidden; at position 4 of 5 only next is hidden. Any other pair,
        // including position 0 with a count of 0, shows both.
        if (photoPosition == 0 && photoPosition == photoCount - 1) {
            previousPhotoIv.setVisibility(View.GONE);
            nextPhotoIv.setVisibility(View.GONE);
        } else if (photoPosition == 0 && photoPosition < photoCount - 1) {
            previousPhotoIv.setVisibility(View.GONE);
            nextPhotoIv.setVisibility(View.VISIBLE);
        } else if (photoPosition > 0 && photoPosition == photoCount - 1) {
            previousPhotoIv.setVisibility(View.VISIBLE);
            nextPhotoIv.setVisibility(View.GONE);
        } else {
            previousPhotoIv.setVisibility(View.VISIBLE);
            nextPhotoIv.setVisibility(View.VISIBLE);
        }
        // A null or empty description hides the text view entirely, so it takes no space.
        if (userPhoto.getDescription() != null && !userPhoto.getDescription().isEmpty()) {
            descriptionTv.setVisibility(View.VISIBLE);
            descriptionTv.setText(userPhoto.getDescription());
        } else {
            descriptionTv.setVisibility(View.GONE);
        }
        imageLoader.displayImage(userPhoto.getPhotoUrl(), imageIv, options, new
                AnimateGalleryImageDisplayListener());
        // The format string gets a one-based position and the total, so position 2 of 5 is shown
        // as 3 and 5.
        photoCounterTv.setText(String.format(getActivity().getString(R.string
                .photo_booth_photos_counter), photoPosition + 1, photoCount));

        likeBtn.setVisibility(View.VISIBLE);
        likesCounterTv.setVisibility(View.VISIBLE);
        // Fills in the like count text and the like icon from the current database row.
        setUpLikeButtons();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(LikeChangeLayoutEvent event) {
        // Compares against userPhotoId, so events about other photos are ignored.
        if (event.getUserPhotoId().equals(userPhotoId)) {
            setUpLikeButtons();
        }
    }

    private void setUpLikeButtons() {
        // Reloads from the database instead of using the field, so a like saved by another
        // fragment for the same id shows here too.
        userPhoto = PhotoBoothPhotoModel.get(userPhotoId);
        likesCounterTv.setText(String.valueOf(userPhoto.getLikes()));
        if (userPhoto.isLiked()) {
            likeBtn.setImageResource(R.drawable.gallery_like_pressed_button_selector);
        } else {
            likeBtn.setImageResource(R.drawable.gallery_like_normal_button_selector);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Only binds views here; listeners and content are set in onActivityCreated.
        View v = inflater.inflate(R.layout.photo_booth_photo_fragment, container, false);
        nextPhotoIv = (ImageView) v.findViewById(R.id.next_button);
        previousPhotoIv = (ImageView) v.findViewById(R.id.previous_button);
        likeBtn = (ImageView) v.findViewById(R.id.like_icon);
        descriptionTv = (TextView) v.findViewById(R.id.description);
        // This view id comes from a different R class than the other views.
        imageIv = (PhotoView) v.findViewById(com.wafel.skald.R.id.image);
        photoCounterTv = (TextView) v.findViewById(R.id.photo_number);
        likesCounterTv = (TextView) v.findViewById(R.id.likes_counter);
        shareBtn = (ImageView) v.findViewById(R.id.share_photo);
        return v;
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
