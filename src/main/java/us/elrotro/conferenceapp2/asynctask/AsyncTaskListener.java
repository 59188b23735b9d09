/*
 * Declares the single callback that receives a finished task's result object.
 */
package us.elrotro.conferenceapp2.asynctask;

/**
 * Callback run on the main thread when an AsyncTaskBase task has finished; the result is the
 * task's own result object.
 */
public interface AsyncTaskListener {
    void onTaskFinished(Object result);
}
