/*
 * ViewPager calls transformPage for every page on each scroll frame. Position is 0 for the centred
 * page and -1 or 1 for a page a full width to either side.
 */
package us.elrotro.conferenceapp2.utils.graphics;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink and fade as they leave the middle, moved in so that the gap between them stays
 * small.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    /**
     * Scale and alpha of a page one full width away.
     */
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1 || position > 1) {
            // Off-screen on either side.
            view.setAlpha(0);
            return;
        }
        // Scale falls linearly with distance but never below 0.85; at position 0.1 it is 0.9.
        float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float horizontalShift = view.getWidth() * (1 - scaleFactor) / 2;
        // Example: at position 0.5 the page is at scale 0.85, moved back by 7.5% of its width.
        view.setTranslationX(position < 0 ? horizontalShift : -horizontalShift);
        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);
        // Maps scale 0.85 to 1 onto alpha 0.5 to 1; scale 0.9 gives 0.5 + 0.05 / 0.15 * 0.5, about
        // 0.667.
        view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
