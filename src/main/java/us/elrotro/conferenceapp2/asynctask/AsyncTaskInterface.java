/*
 * Declares what a queued task offers its manager: four boolean state flags with setters, plus
 * hooks to start it, cancel it and attach a completion listener.
 */
package us.elrotro.conferenceapp2.asynctask;

/**
 * What AsyncTaskManager needs of a task: its state flags, a way to start it when it leaves the
 * queue, and a way to cancel it.
 */
public interface AsyncTaskInterface {

    void onMove();

    void cancelTask();

    boolean executeWhenFinished(AsyncTaskListener listener);

    boolean isRegistered();

    void setRegistered(boolean isRegistered);

    boolean isWaiting();

    void setWaiting(boolean isWaiting);

    boolean isRunning();

    void setRunning(boolean isRunning);

    boolean isFinished();

    void setFinished(boolean isFinished);
}
