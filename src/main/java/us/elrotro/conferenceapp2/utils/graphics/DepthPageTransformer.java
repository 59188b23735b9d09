package us.elrotro.conferenceapp2.utils.graphics;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages moving left slide normally; pages coming in from the right stay in place while they fade
 * in and grow, so they seem to rise from behind.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    /**
     * Smallest scale of a page one full width to the right.
     */
    private static float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        // Pages more than one width away are only made invisible; their translation and scale are
        // not reset.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);
        } else if (position <= 0) { // [-1,0]
            // Use the default slide transition when
            // moving to the left page
            view.setAlpha(1);
            // Resets values left over from the right-hand branch, since the same views are reused
            // as position changes.
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else if (position <= 1) { // (0,1]
            // Fade the page out.
            view.setAlpha(1 - position);

            // Counteract the default slide transition
            view.setTranslationX(pageWidth * -position);
            // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
            // Example: at position 0.5, scale is 0.75 + 0.25 × 0.5 = 0.875 and alpha is 0.5; at
            // position 1 scale is 0.75 and alpha is 0.
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        } else {
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
