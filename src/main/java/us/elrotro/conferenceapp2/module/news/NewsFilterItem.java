/*
 * Only the checked flag can change after construction; id, name and label stay fixed. setChecked
 * alters this object in place, so every holder of the same item sees the new state.
 */
package us.elrotro.conferenceapp2.module.news;

/**
 * One source of the news filter drawer. The name is the source type ("news", "facebook",
 * "twitter"...), which keys its icons and its stored on/off state; the label is the source's own
 * name shown beside the checkbox.
 */
public class NewsFilterItem {

    private String id;
    private String name;
    private String label;
    private boolean checked;

    public NewsFilterItem(String id, String name, String label, boolean checked) {
        this.id = id;
        this.name = name;
        this.label = label;
        this.checked = checked;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
