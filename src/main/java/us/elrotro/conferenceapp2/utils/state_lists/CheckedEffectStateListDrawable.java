/*
 * Builds a two-state drawable from the two drawables it is given.
 */
package us.elrotro.conferenceapp2.utils.state_lists;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A check box's button: the unchecked drawable, and the checked one while it is checked.
 */
public class CheckedEffectStateListDrawable extends StateListDrawable {

    public CheckedEffectStateListDrawable(Drawable unchecked, Drawable checked) {
        // The first matching entry wins and the empty state set matches everything, so the checked
        // entry must come first.
        addState(new int[]{android.R.attr.state_checked}, checked);
        addState(new int[]{}, unchecked);
    }
}
