/*
 * Fills a GradientDrawable with the app's main colour and uses it as the text's background,
 * rounding its corners whenever the view's size changes.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meetingapplication.play.R;

/**
 * A text in a round-ended badge, such as the user's group.
 */
public class MaterialBadgeTextView extends TextView {

    private final GradientDrawable badge = new GradientDrawable();

    public MaterialBadgeTextView(Context context) {
        this(context, null);
    }

    public MaterialBadgeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialBadgeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        badge.setColor(ContextCompat.getColor(context, R.color.main_app_color));
        setBackground(badge);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A radius of half the height turns both ends into semicircles; 40 px high gives radius
        // 20. It is recomputed here because the height is only known after layout.
        badge.setCornerRadius(h / 2f);
    }
}
