/*
 * Radio button whose constructors each apply a light font from the app's assets and a text size
 * read from an integer resource. The public setFont(Context, boolean) lets callers switch between
 * the medium and light faces later while reapplying the same size.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.meetingapplication.play.R;

public class CustomRadioButton extends RadioButton {

    public CustomRadioButton(Context context) {
        super(context);
        setFont(context);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    private void setFont(Context context) {
        // A new Typeface is loaded from the asset file on every call.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf"));
        // The one-argument setTextSize treats the resource integer as scaled pixels (sp).
        setTextSize(context.getResources().getInteger(R.integer.custom_radio_button_font_size));
    }

    /**
     * Passing true selects the medium face and false the light face; the text size is the same in
     * both cases.
     */
    public void setFont(Context context, boolean isMedium) {
    	if (isMedium)
    		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf"));
    	else
    		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf"));
        setTextSize(context.getResources().getInteger(R.integer.custom_radio_button_font_size));
    }
}
