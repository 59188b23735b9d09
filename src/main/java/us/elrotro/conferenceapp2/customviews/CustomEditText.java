/*
 * EditText that, in every constructor, applies the Roboto-Light asset font and a text size from an
 * integer resource, matching CustomBackEditText without its Back key handling.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.meetingapplication.play.R;

public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
        setFont(context);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context);
    }

    public CustomEditText(Context context, AttributeSet attrs)  {
        super(context, attrs);
        setFont(context);
    }

    private void setFont(Context context) {
        Typeface font = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/" + "Roboto-Light.ttf");
        setTypeface(font);
        // The integer resource is applied as sp by setTextSize(float); it is set once at
        // construction, so later setTextSize calls replace it.
        setTextSize(context.getResources().getInteger(R.integer.custom_edit_text_font_size));
    }
}
