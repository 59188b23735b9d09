/*
 * A process-wide java.util.Observable that relays activity results to registered observers.
 * getInstance creates the single instance on first use, as initialize also does.
 */
package us.elrotro.conferenceapp2.utils;

import java.util.Observable;

public class OnActivityResultObserver extends Observable {


    private static OnActivityResultObserver instance;

    private OnActivityResultObserver(){
    }

    public static void initialize(){
        if(instance == null){
            instance = new OnActivityResultObserver();
        }
    }

    public static OnActivityResultObserver getInstance(){
        if(instance == null){
            instance = new OnActivityResultObserver();
        }
        return instance;
    }

    public static void setActivityResult(ActivityResult activityResult){


        // setChanged must come first, because Observable notifies no one unless the changed flag
        // is set, and it clears the flag after notifying.
        OnActivityResultObserver.getInstance().setChanged();
        OnActivityResultObserver.getInstance().notifyObservers(activityResult);


    }

}
