/*
 * Text input styled with Roboto-Light whose Back key press is caught before the input method sees
 * it. That press hides the soft keyboard and drops focus instead of reaching the default back
 * handling.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.meetingapplication.play.R;

public class CustomBackEditText extends EditText {
    /**
     * Kept from construction so onKeyPreIme can look up the input method service.
     */
    private Context context;

    public CustomBackEditText(Context context) {
        super(context);
        this.context = context;
        setFont(context);
    }

    public CustomBackEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setFont(context);
    }

    public CustomBackEditText(Context context, AttributeSet attrs)  {
        super(context, attrs);
        this.context = context;
        setFont(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the key release is consumed; the Back key press goes to the superclass, so the
            // keyboard is hidden once per press-and-release.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
                imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                clearFocus();
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    private void setFont(Context context) {
        Typeface font = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/" + "Roboto-Light.ttf");
        setTypeface(font);
        // setTextSize(float) reads the integer resource as scaled pixels (sp).
        setTextSize(context.getResources().getInteger(R.integer.custom_edit_text_font_size));
    }
}
