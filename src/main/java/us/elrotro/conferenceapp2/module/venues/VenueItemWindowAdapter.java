/*
 * Supplies the contents of Google Maps info windows for venue markers, looking up each marker's
 * VenueModel in a map that updateMaps can replace. getInfoWindow returns null, so Maps keeps its
 * default frame and asks getInfoContents for the inside, which fills one view inflated in the
 * constructor and reused for every marker. A venue thumbnail loads asynchronously and the window
 * is shown again when it arrives, with loadingContents telling a load that finished during the
 * call apart from a later one.
 */
package us.elrotro.conferenceapp2.module.venues;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;

public class VenueItemWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private View view;
    private ImageView imageIv;
    private  TextView nameTv;
    private  TextView addressTv;
    private TextView navigationTv;
    /**
     * Built once and shared by every thumbnail load: images are cached in memory and on disk,
     * decoded as RGB_565, scaled exactly to the view, faded in over 250 ms only when they come
     * from the network, and the view is reset before each load so the previous venue's image does
     * not linger.
     */
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private HashMap<Marker, VenueModel> maps;
    private boolean loadingContents;

    public VenueItemWindowAdapter(Activity context, ImageLoader imageLoader, HashMap<Marker, VenueModel> maps){
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(250, true, false, false))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(true)
                .build();
        this.imageLoader = imageLoader;
        this.maps = maps;
        // Inflated once without a parent, so each call to getInfoContents rewrites and returns
        // this same view.
        view = context.getLayoutInflater().inflate(R.layout.venues_marker_window_layout, null);
    }

    @Override
    public View getInfoContents(final Marker marker) {
        final VenueModel venue = maps.get(marker);
        // Returning null for a marker that is not in the map makes Maps draw its default contents.
        if (null == venue) {
            return null;
        }


        this.imageIv = (ImageView) view.findViewById(com.wafel.skald.R.id.image);
        this.nameTv = (TextView) view.findViewById(R.id.name);
        this.addressTv = (TextView) view.findViewById(R.id.address);
        this.navigationTv = (TextView) view.findViewById(R.id.navigation);


        // image
        if (venue.getPhotoThumbUrl() != null && !venue.getPhotoThumbUrl().equals("")) {
            imageIv.setVisibility(View.VISIBLE);
            // The venue color fills the background while the image loads and is cleared when it
            // completes; Color.parseColor throws if the color is not in a format it accepts, such
            // as #8d9697.
            imageIv.setBackgroundColor(Color.parseColor(venue.getColor()));
            loadingContents = true;
            imageLoader.displayImage(venue.getPhotoThumbUrl(), imageIv, options, new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    ((ImageView) view).setBackground(null);
                    // re-shows the info window so the loaded image appears, unless the image was
                    // displayed straight away while these contents were being built
                    if (!loadingContents && marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                        // Maps draws an info window as a static snapshot, so it has to be hidden
                        // and shown again for the loaded image to appear; showing it calls
                        // getInfoContents again, which then finds the image in the memory cache.
                        marker.showInfoWindow();
                    }
                }
            });
            loadingContents = false;
        } else {
            imageIv.setVisibility(View.GONE);
        }
        /* end image */
        if (
                (venue.getDescription() == null || venue.getDescription().equals(""))
                && (venue.getAddress() == null || venue.getAddress().equals("")) &&
                        (venue.getPhotoUrl() == null || venue.getPhotoUrl().equals("")) &&
                        !venue.isHasPlans()
          ) {
            // The navigation hint appears only when the venue has no description, no address, no
            // photo and no plans.
            navigationTv.setVisibility(View.VISIBLE);
        } else {
            navigationTv.setVisibility(View.GONE);
        }

        // name
        nameTv.setText(venue.getName());

        if (venue.getAddress() != null && !venue.getAddress().equals("")) {
            addressTv.setVisibility(View.VISIBLE);
            addressTv.setText(venue.getAddress());
        } else {
            addressTv.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * Replaces the lookup used by later getInfoContents calls; an info window already on screen
     * keeps what it showed.
     */
    public void updateMaps(HashMap<Marker, VenueModel> maps) {
        this.maps = maps;
    }
}
