/*
 * Shows one gallery photo with previous and next arrows and a counter. newInstance stores the
 * photo id, the total count and the zero-based position as arguments, and onCreate reads them and
 * loads the PhotoModel. onCreateView binds the views, which onActivityCreated needs, because it
 * runs after onCreateView to style the arrows, clear those at the ends, start the image load and
 * fill in the counter. Tapping an arrow posts a sticky MediaGalleryChangePageEvent with -1 or +1
 * on the default EventBus, and the page change is left to whatever subscribes to that event.
 */
package us.elrotro.conferenceapp2.module.media;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateGalleryImageDisplayListener;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectDoubleStateListDrawable;

public class MediaPhotoFragment extends Fragment {
    public static final String TAG = "us.elrotro.conferenceapp2.module.media.MediaPhotoFragment";

    public static final String EXTRA_MEDIA_PHOTO_COUNTER =
            "media_photo_counter";
    public static final String EXTRA_MEDIA_PHOTO_ID =
            "media_photo_id";
    public static final String EXTRA_MEDIA_PHOTO_POSITION =
            "media_photo_position";

    private ImageView nextPhotoIv;
    private ImageView previousPhotoIv;
    private PhotoView imageIv;
    private PhotoModel photo;
    private int photoCount;
    private int photoPosition;
    private String photoId;
    private TextView photoCounterTv;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public MediaPhotoFragment() {
        // Images are cached in memory and on disk, with transparent placeholders for an empty URI,
        // while loading and on failure. In FadeInBitmapDisplayer, the 250 ms fade runs only for
        // images loaded from the network, not from the disk or memory cache. RGB_565 uses 2 bytes
        // per pixel instead of 4 for ARGB_8888.
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnLoading(android.R.color.transparent).showImageOnFail(android.R.color.transparent)
                .displayer(new FadeInBitmapDisplayer(250, true, false, false))
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
        this.imageLoader = ImageLoader.getInstance();
    }

    /**
     * position is zero-based, and photoCounter is the total number of photos in the gallery.
     */
    public static MediaPhotoFragment newInstance(
            String photoId, int photoCounter, int position) {
        MediaPhotoFragment f = new MediaPhotoFragment();

        Bundle args = new Bundle();
        args.putString(EXTRA_MEDIA_PHOTO_ID, photoId);
        args.putInt(EXTRA_MEDIA_PHOTO_COUNTER, photoCounter);
        args.putInt(EXTRA_MEDIA_PHOTO_POSITION, position);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments, photoId stays null and both counts stay 0.
        if (args != null) {
            this.photoId = args.getString(EXTRA_MEDIA_PHOTO_ID);
            this.photoCount = args.getInt(EXTRA_MEDIA_PHOTO_COUNTER);
            this.photoPosition = args.getInt(EXTRA_MEDIA_PHOTO_POSITION);
        }

        this.photo = PhotoModel.get(this.photoId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pressed state is made by masking the arrow drawable with the color from the format
        // call. Color.WHITE is 0xFFFFFFFF, and masking it with 0xFFFFFF leaves 0xFFFFFF, which
        // "#%06X" formats as "#FFFFFF".
        this.previousPhotoIv.setImageDrawable(new PressedEffectDoubleStateListDrawable(
                this.getResources().getDrawable(R.drawable.droid_ankiety_strzlka_l),
                GraphicsUtils.maskingButtonPressedOverlayState(this.getResources(),
                        R.drawable.droid_ankiety_strzlka_l, String.format("#%06X", (0xFFFFFF & Color.WHITE)))));
        this.previousPhotoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // postSticky keeps the last event so that a subscriber that registers later still
                // receives it.
                EventBus.getDefault().postSticky(new MediaGalleryChangePageEvent(-1));
            }

        });

        this.nextPhotoIv.setImageDrawable(new PressedEffectDoubleStateListDrawable(
                this.getResources().getDrawable(R.drawable.droid_ankiety_strzlka_p),
                GraphicsUtils.maskingButtonPressedOverlayState(this.getResources(),
                        R.drawable.droid_ankiety_strzlka_p, String.format("#%06X", (0xFFFFFF & Color.WHITE)))));
        this.nextPhotoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().postSticky(new MediaGalleryChangePageEvent(+1));
            }

        });

        // With 1 photo at position 0, both arrows are cleared. With 5 photos, position 0 clears
        // only the previous arrow, position 4 clears only the next arrow, and positions 1 to 3
        // show both. Clearing with setImageBitmap(null) removes the image but leaves the view and
        // its click listener in place.
        if (this.photoPosition == 0 && this.photoPosition == this.photoCount - 1) {
            this.previousPhotoIv.setImageBitmap(null);
            this.nextPhotoIv.setImageBitmap(null);
        }
        else if (this.photoPosition == 0 && this.photoPosition < this.photoCount - 1) {
            this.previousPhotoIv.setImageBitmap(null);
            this.nextPhotoIv.setVisibility(View.VISIBLE);
        }
        else if (this.photoPosition > 0 && this.photoPosition == this.photoCount - 1) {
            this.previousPhotoIv.setVisibility(View.VISIBLE);
            this.nextPhotoIv.setImageBitmap(null);
        }
        else  {
            this.previousPhotoIv.setVisibility(View.VISIBLE);
            this.nextPhotoIv.setVisibility(View.VISIBLE);
        }

        // The photo was loaded in onCreate, so this call needs onCreate to have found a PhotoModel
        // for photoId.
        this.imageLoader.displayImage(this.photo.getPhotoUrl(), this.imageIv,
                this.options, new AnimateGalleryImageDisplayListener());

        // The counter is one-based. For example, position 2 of 5 fills the format string with 3
        // and 5.
        this.photoCounterTv.setText(String.format(this.getString(R.string.media_photo_photos_counter),
                this.photoPosition + 1, this.photoCount));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.media_photo_fragment, container, false);
        this.nextPhotoIv = (ImageView) view.findViewById(R.id.next_button);
        this.previousPhotoIv = (ImageView) view.findViewById(R.id.previous_button);
        this.imageIv = (PhotoView) view.findViewById(com.wafel.skald.R.id.image);
        this.photoCounterTv = (TextView) view.findViewById(R.id.photo_number);

        return view;
    }
}
