/*
 * Subclasses ImageView only to switch adjustViewBounds on in every constructor, so views inflated
 * from XML and views built in code behave alike.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image of the menu's header or of a partner, kept at the image's aspect ratio within its
 * bounds.
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        this(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With this on, a wrap_content side is resized to keep the drawable's aspect ratio.
        setAdjustViewBounds(true);
    }
}
