/*
 * Exercises the task package's runnables and related pieces through their public state: the
 * permission queue, the download launcher, permission results, the hand-off to the tracker and the
 * spinner's dialog popup. Several of these use static singletons, so each test sets up or clears
 * the state it reads.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.LinkedList;

import alert.AlertDialogImpl;
import app.callback.Callback;
import app.permission.PermissionRequestTask;
import app.permission.TaskRunner;
import app.toast.TrialDialogListener;
import app.tracking.EventTracker;
import bridge.PermissionGrant;
import lifecycle.PermissionActivity;
import widget.SpinnerView;

@RunWith(RobolectricTestRunner.class)
public class RunnablesTest {
    @Test
    public void queueTakesEachRequestOnceAndOnlyWhereAQueueIsOpen() {
        // Starts from an empty map; with no queue registered, a run adds nothing and creates no
        // queue.
        TaskQueue.clear();
        PermissionRequestTask task = new PermissionRequestTask(null, new String[]{"p"});
        new TaskRunner(TaskQueue.instance, 0, task).run();
        assertTrue(TaskQueue.instance.queues.isEmpty());
        LinkedList<PermissionRequestTask> queue = new LinkedList<>();
        // Once a queue is registered, two runs of the same task add it only once.
        TaskQueue.instance.queues.put("", queue);
        new TaskRunner(TaskQueue.instance, 0, task).run();
        new TaskRunner(TaskQueue.instance, 0, task).run();
        assertEquals(1, queue.size());
        TaskQueue.clear();
        assertTrue(TaskQueue.instance.queues.isEmpty());
    }

    @Test
    public void launcherStartsOnlyReadyTasksAndSkipsFinishedFiles() throws Exception {
        // The shared static callback is set before any runnable runs.
        CallbackHolder.callback = new Callback(21, new ServiceConnector(RuntimeEnvironment.getApplication()));
        DownloadRequest busy = new DownloadRequest("http://127.0.0.1:1/busy", "/tmp/busy", false, "busy", 0);
        LaunchTask running = new LaunchTask(busy);
        // A task already at status 11 is not started, so its request never joins the task list.
        running.status = 11;
        new TaskRunnable(1, running).run();
        assertFalse(TaskListHolder.instance.tasks.contains(busy));

        // The target file already exists; the test name calls this a finished file.
        File done = File.createTempFile("done", ".bin");
        try {
            DownloadRequest request = new DownloadRequest("http://127.0.0.1:1/done", done.getPath(), false, done.getName(), 0);
            LaunchTask ready = new LaunchTask(request);
            TaskRunnable runnable = new TaskRunnable(1, ready);
            // The runnable compares equal to the task it wraps.
            assertTrue(runnable.equals(ready));
            runnable.run();
            // Running moves the ready task to status 11 and lists its request, but the monitor
            // never tracks it and no error is recorded.
            assertEquals(11, ready.status);
            assertTrue(TaskListHolder.instance.tasks.contains(request));
            assertFalse(DownloadManager.instance.getMonitor().isTracked(request));
            assertFalse(TaskListHolder.instance.errors.containsKey(request));
        } finally {
            // Deleted even when an assertion fails, so no temp file is left behind.
            done.delete();
        }
    }

    /**
     * Records the grant results the runner delivers so the test can read them.
     */
    public static class ResultActivity extends PermissionActivity {
        int[] results;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            results = grantResults;
        }
    }

    @Test
    public void permissionResultsReportWhatThePackageGrants() {
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
        // Mode 12 reports one result per permission, in request order: camera granted and contacts
        // denied for this test package.
        new TaskRunner(activity, 12, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS}).run();
        assertEquals(PackageManager.PERMISSION_GRANTED, activity.results[0]);
        assertEquals(PackageManager.PERMISSION_DENIED, activity.results[1]);
    }

    @Test
    public void grantIsHandedToTheTrackerOnce() {
        TaskRunner runner = new TaskRunner(EventTracker.getInstance());
        // One run hands the tracker a PermissionGrant with request code 11 as its latest event. A
        // second run throws, so each runner can run only once.
        runner.run();
        Object last = EventTracker.getInstance().events.get(EventTracker.getInstance().events.size() - 1);
        assertEquals(11, ((PermissionGrant) last).requestCode);
        assertThrows(IllegalStateException.class, runner::run);
    }

    @Test
    public void spinnerPopupListsItemsAndChoosingSelectsAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpinnerView spinner = new SpinnerView(activity);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, new String[]{"a", "b", "c"}));
        spinner.setPrompt("Pick one");
        // The popup is a TrialDialogListener, and its AlertDialogImpl is read only after the click
        // has shown it.
        TrialDialogListener popup = (TrialDialogListener) spinner.popup;
        spinner.performClick();
        AlertDialogImpl dialog = (AlertDialogImpl) popup.inputOrDialog;
        assertTrue(popup.isShowing());
        // The prompt is handed on as the same String instance.
        assertSame(popup.getHintText(), "Pick one");
        assertEquals(3, dialog.controller.listView.getCount());
        // Choosing position 2 selects it in the spinner and closes the popup.
        dialog.controller.listView.performItemClick(null, 2, 2);
        assertEquals(2, spinner.getSelectedItemPosition());
        assertFalse(popup.isShowing());
    }
}
