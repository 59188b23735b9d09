/*
 * Leaves onClick abstract for each link to supply and only changes how the link text is painted.
 */
package us.elrotro.conferenceapp2.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable link drawn underlined in the given colour instead of the theme's link colour.
 */
public abstract class CustomClickableSpan extends ClickableSpan {

    private final int color;

    public CustomClickableSpan(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Overrides the link colour that the base ClickableSpan would set, and keeps the underline
        // explicitly.
        ds.setColor(color);
        ds.setUnderlineText(true);
    }
}
