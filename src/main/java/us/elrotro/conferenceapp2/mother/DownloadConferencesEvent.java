/*
 * An immutable progress report: the constructor sets both counts once and they are only read
 * afterwards, so a listener can tell how far the list has got, for example item 3 of 12.
 */
package us.elrotro.conferenceapp2.mother;

/**
 * Posted for each conference read from the list: the total and this one's 1-based index.
 */
public class DownloadConferencesEvent {
    private int allItemsCount;
    private int itemIndex;

    public DownloadConferencesEvent(int allItemsCount, int itemIndex) {
        this.allItemsCount = allItemsCount;
        this.itemIndex = itemIndex;
    }

    public int getAllItemsCount() {
        return allItemsCount;
    }

    public int getItemIndex() {
        return itemIndex;
    }
}
