/*
 * Builds the same state table as PressedEffectDoubleStateListDrawable: pressed, focused or
 * selected shows the pressed drawable.
 */
package us.elrotro.conferenceapp2.utils.state_lists;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A view's background: the normal drawable, and the pressed one while the view is pressed,
 * focused or selected.
 */
public class PressedEffectViewStateListDrawable extends StateListDrawable {

    public PressedEffectViewStateListDrawable(Drawable normal, Drawable pressed) {
        // The first match wins, so the catch-all empty set must stay last.
        addState(new int[]{android.R.attr.state_pressed}, pressed);
        addState(new int[]{android.R.attr.state_focused}, pressed);
        addState(new int[]{android.R.attr.state_selected}, pressed);
        addState(new int[]{}, normal);
    }
}
