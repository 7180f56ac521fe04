/*
 * Holds the one TaskList used by Callback.stop and others, created when the class loads.
 */
package app.task;

public final class TaskListHolder {
    public static final TaskList instance = new TaskList();

    private TaskListHolder() {
    }
}
