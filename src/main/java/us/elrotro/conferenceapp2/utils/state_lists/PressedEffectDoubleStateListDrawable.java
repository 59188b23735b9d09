/*
 * Maps three view states onto one pressed drawable and falls back to the normal drawable
 * otherwise.
 */
package us.elrotro.conferenceapp2.utils.state_lists;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A button's image: the normal drawable, and the pressed one while the button is pressed,
 * focused or selected.
 */
public class PressedEffectDoubleStateListDrawable extends StateListDrawable {

    public PressedEffectDoubleStateListDrawable(Drawable normal, Drawable pressed) {
        // Entries are matched top down and the first match wins; the empty set at the end matches
        // any state, so it must stay last or the pressed look would never show.
        addState(new int[]{android.R.attr.state_pressed}, pressed);
        addState(new int[]{android.R.attr.state_focused}, pressed);
        addState(new int[]{android.R.attr.state_selected}, pressed);
        addState(new int[]{}, normal);
    }
}
