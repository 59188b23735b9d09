/*
 * Wraps one drawable and tints it with a colour filter whenever the state set holds pressed or
 * selected, instead of switching between drawables. isStateful returns true so that views pass
 * state changes on to it.
 */
package us.elrotro.conferenceapp2.utils.state_lists;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * One drawable that darkens while its view is pressed or selected.
 */
public class PressedEffectStateListDrawable extends StateListDrawable {

    /**
     * The shade is applied with SRC_ATOP, so it covers only the drawable's drawn pixels and
     * transparent areas stay clear.
     */
    private static final int PRESSED_SHADE = 0x40000000;

    public PressedEffectStateListDrawable(Drawable drawable) {
        addState(new int[]{}, drawable);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean pressed = false;
        for (int state : states) {
            if (state == android.R.attr.state_pressed || state == android.R.attr.state_selected) {
                pressed = true;
            }
        }
        if (pressed) {
            setColorFilter(PRESSED_SHADE, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
        // The base call still runs, so the state list keeps its own selection current.
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        return true;
    }
}
