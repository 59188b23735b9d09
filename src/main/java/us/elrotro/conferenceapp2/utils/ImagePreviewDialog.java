/*
 * Shows one image from a URL in a full-screen dialog, with a tinted progress wheel while it loads.
 * onCreate inflates the layout, colors the wheel through setUpProgress, hands the URL to the
 * shared ImageLoader and starts the spinner. A successful load runs startProgressAnimation, which
 * fades the progress view out and only then bounces the image layout in and makes the image
 * visible. A failed or cancelled load stops the wheel, shows a toast and cancels the dialog.
 */
package us.elrotro.conferenceapp2.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import us.elrotro.conferenceapp2.customviews.CustomProgressWheel;
import us.elrotro.conferenceapp2.utils.graphics.CustomAnimationUtils;

public class ImagePreviewDialog extends Dialog {

    private Context context;
    private String url;
    private PhotoView imageIv;
    private int color;
    private CustomProgressWheel progress;
    private View imageLayout;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Caches in memory and on disk and fades in over 250 ms only for images fetched from the
     * network. It decodes as RGB_565, which takes two bytes per pixel instead of four.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new FadeInBitmapDisplayer(250, true, false, false))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();
    private View progressView;


    public ImagePreviewDialog(Context context, String url, int color) {
        // The color tints every part of the progress wheel. The context is kept for the toast
        // shown on failure.
        super(context, R.style.ImagePreview);
        this.context = context;
        this.url = url;
        this.color = color;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_preview_dialog_layout);
        // Stretches the window to fill the screen in both directions after the content is set.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        imageIv = (PhotoView) findViewById(com.wafel.skald.R.id.image);
        progress = (CustomProgressWheel) findViewById(R.id.progress);
        imageLayout = findViewById(R.id.image_layout);
        progressView = findViewById(R.id.progress_view);


        setUpProgress();

        imageLoader.displayImage(url, imageIv, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A null bitmap leaves the progress view and spinner in place.
                if (loadedImage != null) {

                    startProgressAnimation();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progress.stopSpinning();
                progress.setProgress(0);
                Toast.makeText(context, context.getString(R.string.common_something_went_wrong), Toast.LENGTH_SHORT).show();
                // Cancelling ends the preview right after the toast, with the wheel already
                // stopped and reset.
                cancel();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progress.stopSpinning();
                progress.setProgress(0);
                Toast.makeText(context, context.getString(R.string.common_something_went_wrong), Toast.LENGTH_SHORT).show();
                cancel();
            }
        });

        // The wheel starts spinning once the load has been requested. It keeps spinning until the
        // fade-out ends or the load fails.
        progress.setProgress(0);
        progress.spin();


    }

    private void setUpProgress() {
        progress.setBarColor(color);
        progress.setRimColor(color);
        progress.setTextColor(color);
        progress.setContourColor(color);
    }

    private void startProgressAnimation() {
        AnimationSet outAnimation = CustomAnimationUtils.alphaAndHideAnimation();
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The spinner is stopped and the image revealed only after the progress view has
                // finished fading, so the out and in animations do not overlap.
                progressView.setVisibility(View.GONE);
                progress.stopSpinning();
                progress.setProgress(0);
                AnimationSet inAnimation = CustomAnimationUtils.alphaAndBounceAnimation();


                imageLayout.startAnimation(inAnimation);
                imageIv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        progressView.startAnimation(outAnimation);

    }

}
