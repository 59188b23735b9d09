/*
 * Wraps an Android Resources and forwards each plural lookup to it unchanged, so callers go
 * through this class rather than through Resources directly.
 */
package us.elrotro.conferenceapp2.plurals;

import android.content.res.Resources;

/**
 * Plural strings of the app's resources, the form picked by the quantity.
 */
public class PluralResources {

    private final Resources resources;

    public PluralResources(Resources resources) throws SecurityException, NoSuchMethodException {
        this.resources = resources;
    }

    /**
     * Android picks the plural form for the quantity by the current locale's rules, then fills the
     * string's placeholders with formatArgs.
     */
    public String getQuantityString(int id, int quantity, Object... formatArgs) {
        return resources.getQuantityString(id, quantity, formatArgs);
    }
}
