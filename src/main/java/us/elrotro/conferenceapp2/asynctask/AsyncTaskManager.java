package us.elrotro.conferenceapp2.asynctask;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * AsyncTaskManager is responsible with managing AsyncTasks.
 * This is a singleton class.
 */
public class AsyncTaskManager {
    /**
     * At most one task per tag is kept in the main list.
     */
    private Map<String, AsyncTaskInterface> tasks; //holds tasks and their specific tags
    /**
     * Per-tag waiting lists; addTaskToQueue creates the list for a tag when it is missing.
     */
    private Map<String, LinkedList<AsyncTaskInterface>> queue; //holds queue of tasks to be added
    private static AsyncTaskManager instance; //instance of the class

    public AsyncTaskManager() {
        //initialize tasks
        tasks = new HashMap<>();
        //initialize queue
        queue = new HashMap<>();
    }

    /**
     * Initialize (create) the instance of the class.
     *
     * @return true if not initialized yet, else return false.
     */
    public static Boolean initialize() {
        //verify if instance of the class was created
        if (instance == null) {
            instance = new AsyncTaskManager();
            return true;
        }
        return false;
    }

    /**
     * Get the instance of the class.
     *
     * @return instance of the class.
     */
    public static AsyncTaskManager getInstance() {
        if (instance == null) {
            AsyncTaskManager.initialize();
        }
        return instance;
    }

    /**
     * Add a new async task to the list. If tasks already contains a task with this tag and the new task
     * can wait, the new task is put in queue and true is returned; if it can't be queued, false is returned.
     * If tasks already contains a task with this tag and new task can't wait, return false.
     *
     * @param tag      tag of the task that is about to be added. This should be unique with the tasks list
     * @param task     task that is about to be added
     * @param canWait  true if new task can wait to be added if there is another task with the same tag,
     *                 else false if can't be waited
     * @return true if task is added successfully, else false
     */
    public synchronized boolean addTask(String tag, AsyncTaskInterface task, boolean canWait) {
        // This call dereferences task, so a null task still throws here even though a null tag is
        // rejected cleanly.
        if (task == null || tag == null) {
            updateTaskNotRegistered(task);
            return false;
        }
        //verify if a task with same tag already exists into tasks.
        if (tasks.containsKey(tag)) {
            // A duplicate tag goes to the queue only when the caller allows waiting; otherwise it
            // is rejected.
            if (canWait) {
                //verify if task was added successfully to queue
                if (addTaskToQueue(tag, task)) {
                    //update task to be registered and waiting
                    updateTaskQueued(task);
                    // There is already a task running and can wait to be added to tasks list.
                    return true;
                } else { //task wasn't added to queue due to error.
                    //update task to be not registered
                    updateTaskNotRegistered(task);
                    return false;
                }
            } else { //if can't wait to be executed then task should be stopped.
                //update task to be not registered
                updateTaskNotRegistered(task);
                return false;
            }
        }
        //task is added to tasks with tag tag
        else if (!tasks.containsValue(task)) {
            tasks.put(tag, task);
            //update task to be registered and not waiting
            updateTaskRegistered(task);
            return true;
        } else { //task wasn't added to tasks list due to error.
            //update task to be not registered
            updateTaskNotRegistered(task);
            return false;
        }
    }

    private synchronized boolean addTaskToQueue(String tag, AsyncTaskInterface task) {
        if (task == null || tag == null) {
            return false;
        }
        if (queue.get(tag) == null) {
            queue.put(tag, new LinkedList<AsyncTaskInterface>());
        }
        if (queue.get(tag).contains(task)) {
            return false;
        } else {
            queue.get(tag).add(task);
            return true;
        }
    }

    /**
     * Must run while deleteTask holds the lock; poll returns null for an empty list.
     */
    private void moveTask(String tag) {
        //add first item from queue to tasks
        addTask(tag, queue.get(tag).poll(), true);
    }

    private void updateTaskRegistered(AsyncTaskInterface task) {
        task.setRegistered(true);
        task.setWaiting(false);
    }

    private void updateTaskQueued(AsyncTaskInterface task) {
        task.setRegistered(true);
        task.setWaiting(true);
    }

    private void updateTaskNotRegistered(AsyncTaskInterface task) {
        task.setRegistered(false);
        task.setWaiting(false);
    }

    /**
     * Verify if task with tag tag is running.
     *
     * @param tag tag of the task
     * @return true if there is a task running with tag tag, else false
     */
    public boolean isInMainList(String tag) {
        // This and isInQueue read the maps without synchronization.
        return tasks.get(tag) != null;
    }

    /**
     * Verify if task's queue with tag tag is running.
     *
     * @param tag tag of the task
     * @return true if there is a task's queue with tag tag, else false
     */
    public boolean isInQueue(String tag) {
        return queue.get(tag) != null;
    }

    /**
     * Get task with tag tag.
     *
     * @param tag tag of the task
     * @return task with tag tag
     */
    public synchronized AsyncTaskInterface showTask(String tag) {
        return tasks.get(tag);
    }

    /**
     * Get task's queue with tag tag.
     *
     * @param tag tag of the task
     * @return task's queue with tag tag
     */
    public synchronized LinkedList<AsyncTaskInterface> showTasksFromQueue(String tag) {
        return queue.get(tag);
    }

    /**
     * Delete task with tag tag. And move a task from its queue to executed tasks list if exists.
     *
     * @param tag tag of the task that is about to be deleted
     */
    public synchronized void deleteTask(String tag) {
        //clear task from task list
        tasks.remove(tag);

        //verify if its queue has any task to be added
        if (queue.get(tag) != null && !queue.get(tag).isEmpty()) {
            // After moveTask registers the next task, onMove starts it if executeTask already
            // stored params.
            moveTask(tag);
            tasks.get(tag).onMove(); //signal the task that is about to be executed
        }
    }

    /**
     * Delete all tasks.
     */
    public synchronized void deleteTasks() {
        //clear tasks list
        tasks.clear();
    }

    /**
     * Delete queue.
     */
    public synchronized void deleteQueue() {
        //clear queue list
        queue.clear();
    }

    /**
     * Count tasks.
     *
     * @return number of tasks
     */
    public synchronized int countTasks() {
        return tasks.size();
    }
}
