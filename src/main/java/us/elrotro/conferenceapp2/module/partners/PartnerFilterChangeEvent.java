/*
 * Holds the PartnerFilterItem object itself, so its checked flag can still be changed through
 * setChecked after posting.
 */
package us.elrotro.conferenceapp2.module.partners;

/**
 * A partner category switched on or off in the filter drawer.
 */
public class PartnerFilterChangeEvent {

    private PartnerFilterItem item;

    public PartnerFilterChangeEvent(PartnerFilterItem item) {
        this.item = item;
    }

    public PartnerFilterItem getItem() {
        return item;
    }
}
