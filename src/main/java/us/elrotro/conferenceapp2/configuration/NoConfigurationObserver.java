/*
 * Shared Observable through which the no-configuration screen asks the application to retry.
 * notifyApplication sets the changed flag first because Observable only notifies while it is set.
 */
package us.elrotro.conferenceapp2.configuration;

import java.util.Observable;

public class NoConfigurationObserver extends Observable {
    private static NoConfigurationObserver instance;

    private NoConfigurationObserver() {
    }

    public static NoConfigurationObserver getInstance() {
        if (instance == null) {
            instance = new NoConfigurationObserver();
        }
        return instance;
    }

    public static void notifyApplication() {
        NoConfigurationObserver.getInstance().setChanged();
        NoConfigurationObserver.getInstance().notifyObservers();
    }
}
