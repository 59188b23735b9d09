package us.elrotro.conferenceapp2.asynctask;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for tasks that register themselves by tag with AsyncTaskManager; a second task with the
 * same tag is either queued or left unregistered, depending on canWait.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> implements AsyncTaskInterface {
    private String tag; //tag used in AsyncTaskManager
    private Params[] params;
    private List<AsyncTaskListener> onPreExecuteTasks; //tasks to be executed on preExecute
    private List<AsyncTaskListener> onPostExecuteTasks = new ArrayList<>(); //tasks to be executed on postExecute
    private List<AsyncTaskListener> doProgressUpdateTasks; //tasks to be executed on doProgressUpdate
    private boolean isRegistrable = true; //is the task registrable in AsyncTaskManager
    private boolean isRegistered; //is the task registered in AsyncTaskManager
    private boolean canWait = false; //can the task wait in queue to be added
    private boolean isWaiting = false; //is the task in queue
    private boolean isReady = false; //is the task ready
    private boolean isRunning = false; //is the task running
    private boolean isFinished = false; //is the task finished

    /**
     * Constructor of the class.
     * Register task in AsyncTaskManager.
     *
     * @param tag tag of the task in AsyncTaskManager
     */
    public AsyncTaskBase(String tag) {
        this.tag = tag;
        // Registration happens before the manager is explicitly initialized, but getInstance
        // creates the singleton on demand, so the order still works.
        register(); //register the task in AsyncTaskManager
        AsyncTaskManager.initialize(); //initialize AsyncTaskManager if not already
    }

    /**
     * Constructor of the class.
     * Register task in AsyncTaskManager.
     *
     * @param tag            tag of the task in AsyncTaskManager
     * @param isRegistrable  true if async task is registrable, false if can not be register to AsyncTaskManager
     */
    public AsyncTaskBase(String tag, boolean isRegistrable) {
        this.tag = tag;
        // Only this and the three-argument constructor set isRegistrable; the one-argument
        // constructor keeps the default of true.
        this.setRegistrable(isRegistrable);
        if (isRegistrable) {
            register(); //register the task in AsyncTaskManager
        }
    }

    /**
     * Constructor of the class.
     * Register task in AsyncTaskManager.
     *
     * @param tag            tag of the task in AsyncTaskManager
     * @param isRegistrable  true if async task is registrable, false if can not be register to AsyncTaskManager
     * @param canWait        true if task can wait in queue to be executed, false if should not be executed
     */
    public AsyncTaskBase(String tag, boolean isRegistrable, boolean canWait) {
        this.tag = tag;
        this.setRegistrable(isRegistrable);
        // canWait must be set before register(), because register passes it to addTask to decide
        // between queueing and rejection.
        this.setCanWait(canWait);
        if (isRegistrable) {
            register(); //register the task in AsyncTaskManager
        }
    }

    @Override
    protected void onPreExecute() {
        this.setRunning(true);
        super.onPreExecute();
    }

    @Override
    protected abstract Result doInBackground(Params... params);

    @Override
    protected void onProgressUpdate(Progress... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Result result) {
        // Listeners run before the task is unregistered, so they see it still registered under its
        // tag.
        for (AsyncTaskListener listener : onPostExecuteTasks) {
            listener.onTaskFinished(result);
        }
        super.onPostExecute(result);
        this.setRunning(false);
        this.setFinished(true);
        // Unregistering here removes the tag and lets the manager start the next queued task with
        // the same tag.
        if (isRegistered) {
            unregister(); //unregister task from AsyncTaskManager
        }
    }

    /**
     * Execute task if is not waiting in queue.
     */
    public void executeTask(Params... params) {
        // Marks the parameters as stored, so a task that is currently queued can start later from
        // onMove.
        this.isReady = true;
        this.params = params;
        // A queued task must not run yet; it starts when the manager moves it into the main list.
        if (!this.isWaiting) {
            super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.params);
        }
    }

    /**
     * Executed if task will be move from AsyncTaskManager's queue to main task list.
     */
    @Override
    public void onMove() {
        // onMove can be called before executeTask; in that case nothing starts until params are
        // stored.
        if (this.isReady) {
            super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.params);
        }
    }

    /**
     * Cancel and delete the task.
     */
    @Override
    public void cancelTask() {
        cancel(true);
        // Removing the tag lets a queued task with the same tag take its place.
        if (this.isRegistered && !this.isWaiting) {
            AsyncTaskManager.getInstance().deleteTask(this.tag);
        }
    }

    /**
     * Register the task in AsyncTaskManager.
     */
    protected void register() {
        AsyncTaskManager.getInstance().addTask(this.tag, this, canWait);
    }

    /**
     * Unregister the task from AsyncTaskManager.
     */
    protected void unregister() {
        AsyncTaskManager.getInstance().deleteTask(this.tag);
    }

    /**
     * Methods that runs listener when task is finished.
     */
    @Override
    public boolean executeWhenFinished(AsyncTaskListener listener) {
        // After completion a listener would never run, so it is refused and false is returned.
        if (!isFinished) {
            onPostExecuteTasks.add(listener);
            return true;
        } else {
            return false;
        }
    }

    public final boolean isRegistrable() {
        return isRegistrable;
    }

    private void setRegistrable(boolean isRegistrable) {
        this.isRegistrable = isRegistrable;
    }

    @Override
    public final boolean isRegistered() {
        return isRegistered;
    }

    @Override
    public final void setRegistered(boolean isRegistered) {
        this.isRegistered = isRegistered;
    }

    public final boolean canWait() {
        return canWait;
    }

    public final void setCanWait(boolean canWait) {
        this.canWait = canWait;
    }

    @Override
    public final boolean isWaiting() {
        return isWaiting;
    }

    @Override
    public final void setWaiting(boolean isWaiting) {
        this.isWaiting = isWaiting;
    }

    public final boolean isReady() {
        return isReady;
    }

    public final void setReady(boolean isReady) {
        this.isReady = isReady;
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    @Override
    public boolean isFinished() {
        return isFinished;
    }

    @Override
    public void setFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    public interface TaskListener {

        /**
         * Called when task is finished.
         */
        void onTaskFinished();
    }
}
