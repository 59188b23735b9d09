/*
 * A single, lazily created Observable that all callers share through getInstance. setUpContent
 * calls setChanged before notifyObservers, because Observable.notifyObservers does nothing unless
 * the object is marked changed.
 */
package us.elrotro.conferenceapp2.module.login;

import java.util.Observable;

/**
 * Singleton observable that tells the authorisation module to set up its content once the user
 * has signed in.
 */
public class AuthorisationObserver extends Observable {
    private static AuthorisationObserver instance;

    private AuthorisationObserver() {
    }

    public static AuthorisationObserver getInstance() {
        if (instance == null) {
            instance = new AuthorisationObserver();
        }
        return instance;
    }

    /**
     * Observers receive a null argument, because notifyObservers is called without one.
     */
    public static void setUpContent() {
        AuthorisationObserver.getInstance().setChanged();
        AuthorisationObserver.getInstance().notifyObservers();
    }
}
