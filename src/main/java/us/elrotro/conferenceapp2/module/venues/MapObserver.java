/*
 * Lazily creates one shared Observable on the first getInstance call. Each time canInitialize
 * fires, java.util.Observable runs the registered observers in the caller's thread.
 */
package us.elrotro.conferenceapp2.module.venues;

import java.util.Observable;

/**
 * Process-wide Observable that tells the venues map it may be created now: the activity calls
 * canInitialize when the menu drawer has closed, and the single-venue screen when it resumes.
 */
public class MapObserver extends Observable {

    /**
     * Null until the first getInstance call.
     */
    private static MapObserver instance;

    private MapObserver() {
    }

    public static MapObserver getInstance() {
        if (instance == null) {
            instance = new MapObserver();
        }
        return instance;
    }

    public static void canInitialize() {
        // setChanged must come first, or notifyObservers does nothing.
        getInstance().setChanged();
        getInstance().notifyObservers();
    }
}
