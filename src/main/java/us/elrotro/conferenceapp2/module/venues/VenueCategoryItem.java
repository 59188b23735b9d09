/*
 * Name, colour and type are fixed at construction, and checked is the only value that can change,
 * through setChecked. One instance can therefore be toggled in place and passed along in a
 * VenueFilterChangeEvent.
 */
package us.elrotro.conferenceapp2.module.venues;

/**
 * One venue category of the filter drawer, with its colour, icon type and whether it is shown.
 */
public class VenueCategoryItem {

    private String name;
    private String color;
    private String type;
    private boolean checked;

    public VenueCategoryItem(String name, String color, String type, boolean checked) {
        this.name = name;
        this.color = color;
        this.type = type;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public String getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
