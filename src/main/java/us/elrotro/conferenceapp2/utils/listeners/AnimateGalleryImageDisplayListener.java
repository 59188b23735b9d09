/*
 * Acts only when the image loader finished with a bitmap and a view: the view, possibly hidden
 * until then, is made visible and faded in over 300 ms.
 */
package us.elrotro.conferenceapp2.utils.listeners;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows a gallery picture when the image loader has it, fading it in.
 */
public class AnimateGalleryImageDisplayListener extends SimpleImageLoadingListener {

    private static final int FADE_DURATION = 300;

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null && view != null) {
            // The view is made visible before the fade starts so the animation can be seen.
            view.setVisibility(View.VISIBLE);
            FadeInBitmapDisplayer.animate(view, FADE_DURATION);
        }
    }
}
