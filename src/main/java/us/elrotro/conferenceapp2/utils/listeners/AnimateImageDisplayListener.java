/*
 * All instances share one static set of image uris that have finished loading at least once. Each
 * instance decides from its own flag whether a repeated uri fades in again or appears at once.
 */
package us.elrotro.conferenceapp2.utils.listeners;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fades an image in when the image loader has shown it: each time, or, for the rows of long lists
 * that show the same pictures again and again, only the first time that a picture shows.
 */
public class AnimateImageDisplayListener extends SimpleImageLoadingListener {

    private static final int FADE_DURATION = 500;
    /**
     * The set is static and synchronized, so every instance adds to it under one lock; it only
     * grows, one entry per distinct uri, for as long as the process runs.
     */
    private static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

    private final boolean onlyFirstDisplay;

    public AnimateImageDisplayListener(boolean onlyFirstDisplay) {
        this.onlyFirstDisplay = onlyFirstDisplay;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null && view instanceof ImageView) {
            // add returns true only the first time a uri is seen, and it records the uri even when
            // onlyFirstDisplay is false. A later listener with the flag set therefore treats that
            // uri as already shown.
            boolean firstDisplay = displayedImages.add(imageUri);
            if (firstDisplay || !onlyFirstDisplay) {
                FadeInBitmapDisplayer.animate(view, FADE_DURATION);
            }
        }
    }
}
