/*
 * Button that, in every constructor, sets the Roboto-Regular asset font and a text size taken from
 * an integer resource.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.meetingapplication.play.R;

public class CustomButton extends Button {

    public CustomButton(Context context) {
        super(context);
        setFont(context);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context);
    }

    public CustomButton(Context context, AttributeSet attrs)  {
        super(context, attrs);
        setFont(context);
    }

    private void setFont(Context context) {
        // The font file must exist under assets/fonts, or createFromAsset throws during
        // construction.
        Typeface font = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/" + "Roboto-Regular.ttf");
        setTypeface(font);
        // The integer resource is applied as scaled pixels (sp), the unit setTextSize(float) uses.
        setTextSize(context.getResources().getInteger(R.integer.custom_button_font_size));
    }
}
