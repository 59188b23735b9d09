/*
 * CheckBox that, in every constructor, applies the Roboto-Regular asset font, a text size from an
 * integer resource and a text color from the color resources.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.meetingapplication.play.R;

public class CustomCheckBox extends CheckBox {

    public CustomCheckBox(Context context) {
        super(context);
        setFont(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs)  {
        super(context, attrs);
        setFont(context);
    }

    private void setFont(Context context) {
        Typeface font = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/" + "Roboto-Regular.ttf");
        setTypeface(font);
        setTextSize(context.getResources().getInteger(R.integer.custom_checkbox_font_size));
        // The size is read as sp; the color is resolved through ContextCompat so the lookup also
        // works on API levels without Context.getColor.
        setTextColor(ContextCompat.getColor(context, R.color.black_100));
    }
}
