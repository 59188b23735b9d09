/*
 * Wraps the changed item as is; its checked flag tells receivers whether the source is now on.
 */
package us.elrotro.conferenceapp2.module.news;

/**
 * A news source switched on or off in the filter drawer.
 */
public class NewsFilterChangeEvent {

    private NewsFilterItem item;

    public NewsFilterChangeEvent(NewsFilterItem item) {
        this.item = item;
    }

    public NewsFilterItem getItem() {
        return item;
    }
}
