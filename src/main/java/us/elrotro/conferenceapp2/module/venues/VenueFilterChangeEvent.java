/*
 * Carries the category item itself, so a receiver reads its current checked state rather than a
 * copy.
 */
package us.elrotro.conferenceapp2.module.venues;

/**
 * A venue category switched on or off in the filter drawer.
 */
public class VenueFilterChangeEvent {

    private VenueCategoryItem item;

    public VenueFilterChangeEvent(VenueCategoryItem item) {
        this.item = item;
    }

    public VenueCategoryItem getItem() {
        return item;
    }
}
