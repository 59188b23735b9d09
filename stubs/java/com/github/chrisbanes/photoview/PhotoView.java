/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview, not served by the registry; the served
 * 1.2.4 lives in another package): the zoomable image view of the galleries, here an ImageView
 * that shows the whole picture centred.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // There are no zoom or pan gestures in this stub, unlike the library's PhotoView: the
        // picture always stays fitted and centred.
        setScaleType(ScaleType.FIT_CENTER);
    }
}
