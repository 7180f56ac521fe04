/*
 * A shared list of pending requests plus a map from each request to its last error, with every
 * method synchronized on the TaskList. remove drops every request with the given id but keeps its
 * error entry. dispatchError replaces an earlier error for the same request and logs the event's
 * value.
 */
package app.task;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import views.ViewItem;

public final class TaskList {
    public final ArrayList<DownloadRequest> tasks = new ArrayList<>();
    public final HashMap<DownloadRequest, ViewItem> errors = new HashMap<>();

    public synchronized void add(DownloadRequest request) {
        tasks.add(request);
    }

    public synchronized void dispatchError(DownloadRequest request, ViewItem event) {
        errors.put(request, event);
        Log.e("TaskList", "download " + request.getId() + " failed: " + event.value);
    }

    public synchronized void remove(int id) {
        tasks.removeIf(request -> request.getId() == id);
    }
}
