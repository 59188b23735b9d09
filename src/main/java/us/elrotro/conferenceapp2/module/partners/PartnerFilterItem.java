/*
 * Name and colour are fixed at construction, while checked is the only mutable field, changed
 * through setChecked; the colour stays the string it was given and is never parsed here.
 */
package us.elrotro.conferenceapp2.module.partners;

/**
 * One partner category of the filter drawer, with its colour and whether it is shown.
 */
public class PartnerFilterItem {

    private String name;
    private String color;
    private boolean checked;

    public PartnerFilterItem(String name, String color, boolean checked) {
        this.name = name;
        this.color = color;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
