/*
 * Keeps one lazily created Observable for the whole app; update() is the way to notify the menu's
 * observers.
 */
package us.elrotro.conferenceapp2.module.menu;

import java.util.Observable;

/**
 * Singleton observable that tells the side menu to reload its rows and colours.
 */
public class MenuObserver extends Observable {
    private static MenuObserver instance;

    private MenuObserver() {
    }

    public static MenuObserver getInstance() {
        if (instance == null) {
            instance = new MenuObserver();
        }
        return instance;
    }

    public static void update() {
        // Observable ignores notifyObservers unless setChanged ran first, so the two calls must
        // stay in this order.
        MenuObserver.getInstance().setChanged();
        MenuObserver.getInstance().notifyObservers();
    }
}
