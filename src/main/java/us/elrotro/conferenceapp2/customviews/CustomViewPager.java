/*
 * A ViewPager subclass with only the two standard constructors; it adds no behaviour of its own.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The survey's pager of questions.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
