/*
 * DrawerLayout that records whether a child has disallowed touch interception. For multi-touch
 * events it lifts that ban for one dispatch, so the drawer can still intercept them.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomDrawerLayout extends DrawerLayout {

    /**
     * Mirrors the last value passed to requestDisallowInterceptTouchEvent, including the temporary
     * changes made in dispatchTouchEvent.
     */
    private boolean mIsDisallowIntercept = false;

    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        mIsDisallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int pointerCount = ev.getPointerCount();
        if (pointerCount > 1 && mIsDisallowIntercept) {
            // Re-enabling and then restoring the flag around the dispatch keeps the child's
            // request in force for later events. Single-pointer events go through unchanged.
            requestDisallowInterceptTouchEvent(false);
            boolean actionEvent = super.dispatchTouchEvent(ev);
            requestDisallowInterceptTouchEvent(true);
            return actionEvent;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
