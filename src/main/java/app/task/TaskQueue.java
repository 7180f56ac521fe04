/*
 * A static map from a key to a list of permission tasks. enqueue locks the list it is given, while
 * clear locks the map. Nothing here runs or removes a queued task.
 */
package app.task;

import java.util.HashMap;
import java.util.LinkedList;

import app.permission.PermissionRequestTask;

// Permission requests waiting under a key until they may run.
public final class TaskQueue {
    public static final TaskQueue instance = new TaskQueue();
    public final HashMap<String, LinkedList<PermissionRequestTask>> queues = new HashMap<>();

    /**
     * Callers must pass the same list object for the lock to protect it. A task already in the
     * list, compared by identity, is not added again.
     */
    public static void enqueue(LinkedList<PermissionRequestTask> queue, PermissionRequestTask task) {
        synchronized (queue) {
            if (!queue.contains(task)) {
                queue.add(task);
            }
        }
    }

    /**
     * Removes every key under the map's lock. Lists that callers already hold keep their tasks.
     */
    public static void clear() {
        synchronized (instance.queues) {
            instance.queues.clear();
        }
    }
}
