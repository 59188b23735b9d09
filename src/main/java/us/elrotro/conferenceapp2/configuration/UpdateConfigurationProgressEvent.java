/*
 * Immutable carrier of configuration-processing progress: the total item count and the number
 * processed so far, which both screens turn into wheel degrees and a percentage.
 */
package us.elrotro.conferenceapp2.configuration;

/**
 * Event carrying the progress of configuration processing.
 */
public class UpdateConfigurationProgressEvent {
    private int allItemsCount;
    private int itemsCounter;

    public UpdateConfigurationProgressEvent(int allItemsCount, int itemsCounter) {
        this.allItemsCount = allItemsCount;
        this.itemsCounter = itemsCounter;
    }

    public int getAllItemsCount() {
        return allItemsCount;
    }

    public int getItemsCounter() {
        return itemsCounter;
    }
}
