/*
 * Attaches a page transformer in its constructor that shifts each page against the scroll, so it
 * moves half as fast as the swipe.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The onboarding pager: pages follow the swipe at half its speed, so that the coming page slides
 * over the going one.
 */
public class CustomParalaxViewPager extends ViewPager {

    public CustomParalaxViewPager(Context context) {
        this(context, null);
    }

    public CustomParalaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (position > -1 && position < 1) {
                    // Position 0 is centred and ±1 is a page away. With width 1000 at position
                    // 0.5, the shift is -250, halving the page's travel. Pages beyond that range
                    // are reset to 0.
                    page.setTranslationX(-position * page.getWidth() / 2);
                } else {
                    page.setTranslationX(0);
                }
            }
        });
    }
}
