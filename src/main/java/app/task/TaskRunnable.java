/*
 * Each instance carries an integer kind fixed at construction and an untyped payload; run switches
 * on kind, casts the payload to the type that branch expects and performs one short action on it.
 * The actions include starting a queued download, finishing a pull-to-refresh, sending process
 * lifecycle events, decoding a QR code from an image file and stepping a list auto-scroll.
 * Branches share no state beyond the two final fields, so the caller must pair each kind with a
 * payload of the matching type or the cast throws ClassCastException. The static decodeText helper
 * turns Base64-packed strings into the log and error texts several branches use.
 */
package app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.Hashtable;

import app.startup.BrowserActivity;
import app.startup.R;
import app.startup.ScriptUtils;
import app.browser.core.camera.activity.CameraActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import app.callback.Callback;
import com.google.zxing.common.HybridBinarizer;
import compat.ViewPoster;
import drawable.StateDrawable;
import font.TypefaceHolder;
import host.HostActivity;
import views.ViewItem;
import com.google.zxing.qrcode.QRCodeReader;
import refresh.RefreshLayout;
import scan.BitmapLuminanceSource;
import schedule.DelayScheduler;
import scroll.ListAutoScroller;
import scroll.ListScrollCompat;
import scroll.RampScroller;
import app.toast.AppUtils;
import app.web.DownloadHandler;
import ui.RefreshHolder;
import ui.ViewBinder;
import util.Config;
import util.FileUtils;
import widget.ActionMenuPresenter;
import widget.DropDownListView;
import app.permission.TaskRunner;

/**
 * Both fields are final after construction, so the same instance can be reposted safely, as kind
 * 14 does with itself each animation frame.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run; any value outside 0 to 16 falls through to the default Toolbar
     * branch.
     */
    public final int kind;
    /**
     * Its runtime type must match kind, for example DeferredAction for 0, LaunchTask for 1,
     * CameraActivity for 12 and Toolbar for the default branch.
     */
    public final Object payload;

    public TaskRunnable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
        marker();
    }

    /**
     * Always builds kind 13; the int argument is not stored.
     */
    public TaskRunnable(TypefaceHolder typefaceHolder, int i) {
        this.kind = 13;
        this.payload = typefaceHolder;
        marker();
    }

    /**
     * Blocks the calling thread until the scheduler's nextDelay returns -1. A positive delay is in
     * nanoseconds and is split for Object.wait(millis, nanos). For example, 2,500,000 ns becomes
     * 2 ms and 500,000 ns. A delay of 0 loops again at once without waiting. Interrupts are
     * swallowed, so the loop keeps going.
     */
    private void drainDelayed() {
        while (true) {
            long delay = ((DelayScheduler) this.payload).nextDelay(System.nanoTime());
            if (delay == -1) {
                break;
            } else if (delay > 0) {
                long millis = delay / 1000000;
                // Subtracting the whole milliseconds leaves a remainder below 1,000,000, which
                // fits the int nanos argument and the 0 to 999,999 range that wait accepts.
                long nanos = delay - (1000000 * millis);
                DelayScheduler scheduler = (DelayScheduler) this.payload;
                // wait must be called while holding the scheduler's monitor or it throws
                // IllegalMonitorStateException; holding that same lock also lets a notify on the
                // scheduler from another thread end the wait early.
                synchronized (scheduler) {
                    try {
                        scheduler.wait(millis, (int) nanos);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        marker();
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Kind 0 only forwards to the deferred action; any exception it throws propagates
                // out of run.
                DeferredAction deferredAction = (DeferredAction) this.payload;
                deferredAction.perform();
                marker();
                return;
            case 1:
                LaunchTask launchTask = (LaunchTask) this.payload;
                launch:
                if (launchTask.status != 10) {
                    marker();
                    Config.log(launchTask, ScriptUtils.decode(decodeText("7p+Ix5bEhcWrZcSTeDVaanhJdGx4NWpFZzBocFoyZ2dZMjl1WTNWeWNtVnVkQ0JqWVhWelpTd2dkR2hwY3lCMFlYTnJJQ1ZrSUhkcGJHd2dibTkwSUhOMFlYSjBMQ0JpWldOaGRYTmxJSFJvWlNCdlppQnpkR0YwZFhNZ2FYTnVYQ2QwSUhSdlRHRjFibU5vVUc5dmJEb2dKV1JseDVqRWc4V3J4NWpFaXc9PcWrZcSTw7lixIc=")), launchTask.getId(), launchTask.status);
                } else {
                    DownloadRequest request = launchTask.request;
                    TaskMonitor monitor = DownloadManager.instance.getMonitor();
                    try {
                        // A request the monitor already tracks is skipped without logging, so a
                        // repeated launch does not start a second download.
                        if (!monitor.isTracked(request)) {
                            // The status is checked again under the task lock because another
                            // thread may have changed it since the unlocked check; setting 11
                            // inside the same block lets only one runner claim the task.
                            synchronized (launchTask.lock) {
                                if (launchTask.status != 10) {
                                    marker();
                                    Config.log(launchTask, ScriptUtils.decode(decodeText("ZGXEh8WrZcSTWk1PNnhJMWx4NWpFZzBocFoyZ2dZMjl1WTNWeWNtVnVkQ0JqWVhWelpTd2dkR2hwY3lCMFlYTnJJQ1ZrSUhkcGJHd2dibTkwSUhOMFlYSjBMQ0IwYUdVZ2MzUmhkSFZ6SUdOaGJsd25kQ0JoYzNOcFoyNGdkRzhnZEc5R2FXeGxSRzkzYm14dllXUlRaWEoyYVdObExDQmlaV05oZFhObElIUm9aU0J6ZEdGMGRYTWdhWE51WENkMElIUnZUR0YxYm1Ob1VHOXZiRG9nSldSbHg1akVnOGVheDViRWpRPT3Fq2XEk8O5w7nEiQ==")), launchTask.getId(), launchTask.status);
                                    break launch;
                                }
                                launchTask.status = 11;
                            }
                            TaskList taskList = TaskListHolder.instance;
                            taskList.add(request);
                            int id = request.getId();
                            String path = request.path;
                            boolean isDirectory = request.isDirectory;
                            String fileName = request.fileName;
                            // Example: path "/dl" marked as a directory with fileName "a.bin"
                            // gives the joined path; a directory without fileName, or a null path,
                            // leaves null; a non-directory path is used unchanged.
                            String targetPath = null;
                            if (path != null) {
                                if (isDirectory) {
                                    if (fileName != null) {
                                        targetPath = FileUtils.joinPath(path, fileName);
                                    }
                                } else {
                                    targetPath = path;
                                }
                            }
                            // When this check reports the request as handled, nothing is started,
                            // tracked or reported for it.
                            if (!Config.isAlreadyHandled(id, targetPath, false, true)) {
                                Callback callback = CallbackHolder.callback;
                                boolean started = ((ServiceConnector) callback.target).startDownload(request.url, request.path, request.isDirectory, request.priority);
                                // Status -2 seen after the start call means the task moved to that
                                // state meanwhile, so a download that did start is stopped again
                                // at once and the request is not tracked.
                                if (launchTask.status == -2) {
                                    marker();
                                    Config.log(launchTask, ScriptUtils.decode(decodeText("x5rHmsSJxatlxJNac081eEk5bHg1akVnMGhwWjJnZ1kyOXVZM1Z5Y21WdWRDQmpZWFZ6WlN3Z2RHaHBjeUIwWVhOcklDVmtJSGRwYkd3Z1ltVWdjR0YxYzJWa0xHSmxZMkYxYzJVZ2IyWWdkR2hsSUhOMFlYUjFjeUJwY3lCd1lYVnpaV1FzSUhOdklIUm9aU0J3WVhWelpTQmhZM1JwYjI0Z2JYVnpkQ0JpWlNCaGNIQnNhV1ZrWmNlWXhJTmx4NXpFanc9PcWrZcSTYmTEiw==")), launchTask.getId());
                                    if (started) {
                                        callback.stop(launchTask.getId());
                                    }
                                } else if (!started) {
                                    // A failed start is reported only if nothing else has begun
                                    // tracking the request in the meantime; the error event wraps
                                    // a RuntimeException with a fixed message.
                                    if (!monitor.isTracked(request)) {
                                        marker();
                                        String errorMessage = ScriptUtils.decode(decodeText("x5ZhxIvFq2XEkzdwK0lZOFNSWmNlWXhJTlBZMk4xY2lCVmJtdHViM2R1SUVWeWNtOXlMQ0IzYUdWdUlISmxjWFZsYzNRZ2RHOGdjM1JoY25RZ2JXRjVZbVVnYzI5dFpTQndjbTlpYkdWdElHbHVJR0pwYm1SbGNpd2diV0Y1WW1VZ2RHaGxJSEJ5YjJObGMzTWdkMkZ6SUd0cGJHeGxaQ0JwYmlCMWJtVjRjR1ZqZEdWa0xtWEhtTVNEdzdwbHhKRT3Fq2XEk8O8x5zEjQ=="));
                                        ViewItem errorEvent = launchTask.buildErrorEvent(new RuntimeException(errorMessage));
                                        ArrayList<DownloadRequest> tasks = taskList.tasks;
                                        boolean contained = false;
                                        if (!tasks.isEmpty() && tasks.contains(request)) {
                                            contained = true;
                                        }
                                        // The request is tracked and added again only when the
                                        // list's tasks do not already hold it, so the error is
                                        // dispatched for a request the list contains.
                                        if (!contained) {
                                            monitor.track(request);
                                            taskList.add(request);
                                        }
                                        taskList.dispatchError(request, errorEvent);
                                    }
                                } else {
                                    // Only a successful start with no -2 status leaves the request
                                    // tracked by the monitor.
                                    monitor.track(request);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // Any Throwable from the steps above, errors included, is printed and
                        // turned into an error event for the request instead of escaping run.
                        e.printStackTrace();
                        TaskListHolder.instance.dispatchError(request, launchTask.buildErrorEvent(e));
                    }
                }
                marker();
                return;
            case 2:
                RefreshLayout refreshLayout = (RefreshLayout) this.payload;
                // Status 4 is set before the check, so it holds even when completion is left to
                // the running scroll checker.
                refreshLayout.status = 4;
                // While an auto refresh is still being scrolled, completion is deferred; otherwise
                // listeners are told at once that the refresh finished.
                if (refreshLayout.scrollChecker.running && refreshLayout.isAutoRefresh()) {
                    marker();
                    return;
                } else {
                    refreshLayout.notifyRefreshComplete();
                    marker();
                    return;
                }
            case 3:
                try {
                    ((HostActivity) this.payload).onBackPressed();
                } catch (IllegalStateException e) {
                    // Only an IllegalStateException whose message equals one fixed text is
                    // swallowed; any other message is rethrown to the caller.
                    String message = e.getMessage();
                    marker();
                    String ignoredMessage = ScriptUtils.decode(decodeText("x5THlsSDxatlxJNaZTZmaU1TSlpjZVl4SU5EWVc0Z2JtOTBJSEJsY21admNtMGdkR2hwY3lCaFkzUnBiMjRnWVdaMFpYSWdiMjVUWVhabFNXNXpkR0Z1WTJWVGRHRjBaV1hIbU1TRHg1aGl4SWs9xatlxJPDuceWxIU="));
                    if (!TextUtils.equals(message, ignoredMessage)) {
                        throw e;
                    }
                }
                marker();
                return;
            case 4:
                ((FragmentManager) this.payload).execPendingActions(true);
                marker();
                return;
            case 5:
                ProcessLifecycleOwner processOwner = (ProcessLifecycleOwner) this.payload;
                LifecycleRegistry registry = processOwner.mRegistry;
                // ON_STOP requires mPauseSent, so with both counters at zero the branch sends
                // ON_PAUSE then ON_STOP in that order; with one resumed and none started, it sends
                // ON_STOP only if a pause was flagged earlier.
                if (processOwner.mResumedCounter == 0) {
                    processOwner.mPauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (processOwner.mStartedCounter == 0 && processOwner.mPauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    processOwner.mStopSent = true;
                }
                marker();
                return;
            case 6:
                drainDelayed();
                marker();
                return;
            case 7:
                ((ViewBinder) ((Callback) this.payload).target).holder.progressView.setVisibility(View.GONE);
                marker();
                return;
            case 8:
                RefreshHolder refreshHolder = (RefreshHolder) this.payload;
                PtrClassicFrameLayout ptrClassicFrameLayout = refreshHolder.ptrFrameLayout;
                // Time still owed to the minimum loading display. Example: a 500 ms minimum with
                // loading started 200 ms ago gives 300, so completion is reposted after 300 ms;
                // started 600 ms ago gives -100 and completes now.
                int delay = (int) (ptrClassicFrameLayout.mLoadingMinTime - (System.currentTimeMillis() - ptrClassicFrameLayout.mLoadingStartTime));
                if (delay <= 0) {
                    ptrClassicFrameLayout.mStatus = 4;
                    // The UI is told the refresh completed unless an auto refresh is still
                    // scrolling.
                    if (!ptrClassicFrameLayout.mScrollChecker.mIsRunning || !ptrClassicFrameLayout.isAutoRefresh()) {
                        ptrClassicFrameLayout.notifyUIRefreshComplete();
                    }
                } else {
                    ptrClassicFrameLayout.postDelayed(ptrClassicFrameLayout.mPerformRefreshCompleteDelay, (long) delay);
                }
                marker();
                return;
            case 9:
                // Same steps as kind 8, on the same holder type.
                RefreshHolder refreshHolder2 = (RefreshHolder) this.payload;
                PtrClassicFrameLayout ptrClassicFrameLayout2 = refreshHolder2.ptrFrameLayout;
                int delay2 = (int) (ptrClassicFrameLayout2.mLoadingMinTime - (System.currentTimeMillis() - ptrClassicFrameLayout2.mLoadingStartTime));
                if (delay2 <= 0) {
                    ptrClassicFrameLayout2.mStatus = 4;
                    if (!ptrClassicFrameLayout2.mScrollChecker.mIsRunning || !ptrClassicFrameLayout2.isAutoRefresh()) {
                        ptrClassicFrameLayout2.notifyUIRefreshComplete();
                    }
                } else {
                    ptrClassicFrameLayout2.postDelayed(ptrClassicFrameLayout2.mPerformRefreshCompleteDelay, (long) delay2);
                }
                marker();
                return;
            case 10:
                // Kinds 10 and 11 show the same cannot-open-link toast and differ only in where
                // they find the Context.
                Context context = ((BrowserActivity) ((Callback) ((TaskRunner) this.payload).first).target).context;
                AppUtils.showToast(context, context.getString(R.string.toast_cannot_open_link));
                marker();
                return;
            case 11:
                Context context2 = ((DownloadHandler) ((TaskRunner) this.payload).first).host.context;
                AppUtils.showToast(context2, context2.getString(R.string.toast_cannot_open_link));
                marker();
                return;
            case 12:
                CameraActivity cameraActivity = (CameraActivity) this.payload;
                String imagePath = cameraActivity.imagePath;
                Result result = null;
                if (!TextUtils.isEmpty(imagePath)) {
                    Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
                    // The character-set hint tells the QR reader how to turn the decoded bytes
                    // into text.
                    hints.put(DecodeHintType.CHARACTER_SET, ScriptUtils.decode(decodeText("x5ZmxIHFq2XEk3c3bG14SWRseDVqRWcxVlVSamhseDVqRWc4TzhaY1NIxatlxJPHnMO6xIM=")));
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first decode only fills in the image size without allocating pixels,
                    // which the sample size calculation needs.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imagePath, options);
                    options.inJustDecodeBounds = false;
                    // Scales so the decoded height lands near 200 pixels. Example: height 1000
                    // gives 5, height 150 gives 0, which is raised to 1; an unreadable file leaves
                    // a non-positive height that also ends at 1. The decoder may round the value
                    // down to a power of two.
                    int sampleSize = (int) (((float) options.outHeight) / 200.0f);
                    if (sampleSize <= 0) {
                        sampleSize = 1;
                    }
                    options.inSampleSize = sampleSize;
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                    try {
                        // A null bitmap from a missing or unreadable file skips decoding and
                        // leaves result null.
                        result = bitmap == null ? null : new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap))), hints);
                    } catch (NotFoundException e) {
                        e.printStackTrace();
                    } catch (ChecksumException e) {
                        e.printStackTrace();
                    } catch (FormatException e) {
                        e.printStackTrace();
                    }
                }
                // Message 101 carries the decoded text. Message 102 is sent for an empty path, an
                // unreadable image or when no code was found. Not-found, checksum and format errors
                // all fall through to 102.
                if (result != null) {
                    Message message = new Message();
                    message.what = 101;
                    message.obj = result.getText();
                    cameraActivity.handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = 102;
                    cameraActivity.handler.sendMessage(message);
                }
                marker();
                return;
            case 13:
                TypefaceHolder typefaceHolder = (TypefaceHolder) this.payload;
                Object typeface = typefaceHolder.typeface;
                marker();
                return;
            case 14:
                // One step of the auto-scroll animation; reposts itself while animating.
                ListAutoScroller scrollHelper = (ListAutoScroller) this.payload;
                if (scrollHelper.animating) {
                    RampScroller scroller = scrollHelper.scroller;
                    // A reset restarts the ramp: start and delta time become now, and stopTime -1
                    // marks the ramp as not yet stopping.
                    if (scrollHelper.needsReset) {
                        scrollHelper.needsReset = false;
                        long startTime = AnimationUtils.currentAnimationTimeMillis();
                        scroller.startTime = startTime;
                        scroller.stopTime = -1;
                        scroller.deltaTime = startTime;
                        scroller.stopValue = 0.5f;
                    }
                    // The animation ends once a stop was requested and its ramp-down time has also
                    // passed.
                    if (scroller.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration) {
                        scrollHelper.animating = false;
                        marker();
                        return;
                    } else if (scrollHelper.shouldAnimate()) {
                        View view = scrollHelper.target;
                        if (scrollHelper.needsCancel) {
                            scrollHelper.needsCancel = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            // The cancel is sent once so the target drops any touch gesture in
                            // progress before scrolling starts.
                            MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                            view.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                        // A deltaTime of 0 gives no start time to measure elapsed time from, so
                        // the step fails with a RuntimeException instead of scrolling.
                        if (scroller.deltaTime == 0) {
                            marker();
                            String failureMessage = ScriptUtils.decode(decodeText("ZMeWxJPFq2XEk1k4ZVd4SVZseDVqRWcwTmhibTV2ZENCamIyMXdkWFJsSUhOamNtOXNiQ0JrWld4MFlTQmlaV1p2Y21VZ1kyRnNiR2x1WnlCemRHRnlkQ2dwWmNlWXhJUEZxOGVjeElVPcWrZcSTZsO5xJU="));
                            throw new RuntimeException(failureMessage);
                        }
                        long now = AnimationUtils.currentAnimationTimeMillis();
                        float value = scroller.getValueAt(now);
                        long elapsed = now - scroller.deltaTime;
                        scroller.deltaTime = now;
                        // The factor 4v - 4v² peaks at 1 when v is 0.5 and is 0 at v of 0 or 1.
                        // Example: v 0.5, 16 ms elapsed and velocityY 2 give 32 pixels; v 0.25
                        // gives 0.75 and 24 pixels. The cast truncates toward zero.
                        int deltaY = (int) (elapsed * (value * 4.0f + -4.0f * value * value) * scroller.velocityY);
                        ListScrollCompat.scrollListBy(scrollHelper.listTarget, deltaY);
                        // Reposting this same runnable for the next frame keeps the animation
                        // going until one of the stop branches is reached.
                        ViewPoster.postOnAnimation(view, this);
                        marker();
                        return;
                    } else {
                        scrollHelper.animating = false;
                        marker();
                        return;
                    }
                } else {
                    marker();
                    return;
                }
            case 15:
                StateDrawable stateDrawable = (StateDrawable) this.payload;
                // The drawable is invalidated after the state change so it redraws with the new
                // state.
                stateDrawable.applyState(true);
                stateDrawable.invalidateSelf();
                marker();
                return;
            case 16:
                DropDownListView dropDownListView = (DropDownListView) this.payload;
                // The stored hover runnable is cleared first, so the list no longer holds this
                // pending step when its drawable state is recomputed.
                dropDownListView.mResolveHoverRunnable = null;
                dropDownListView.drawableStateChanged();
                marker();
                return;
            default:
                // Every kind not matched above lands here, so an unknown kind paired with a
                // non-Toolbar payload fails the cast.
                Toolbar toolbar = (Toolbar) this.payload;
                ActionMenuView actionMenuView = toolbar.mMenuView;
                // Nothing happens when the toolbar has no menu view yet or the menu view has no
                // presenter.
                if (actionMenuView != null) {
                    ActionMenuPresenter presenter = actionMenuView.mPresenter;
                    if (presenter != null) {
                        presenter.showOverflowMenu();
                    }
                }
                marker();
                return;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // For kind 1 the runnable also equals the exact LaunchTask it wraps, compared by identity;
        // every other kind keeps plain identity equality.
        if (this.kind != 1) {
            return super.equals(obj);
        }
        if (super.equals(obj) || obj == this.payload) {
            return true;
        }
        return false;
    }

    // Returns the second delimited section of a Base64 payload, or the input if that fails.
    public static String decodeText(String input) {
        try {
            // Uses the platform default charset; malformed Base64 throws IllegalArgumentException,
            // which the catch turns into returning the input.
            String decodedString = new String(Base64.decode(input, Base64.DEFAULT));

            String delimiter = "\u016be\u0113";

            marker();
            // split treats the delimiter as a regular expression; with fewer than two sections,
            // index 1 throws and the input is returned instead.
            String[] splitText = decodedString.split(delimiter);

            // Backslash-escaped quotes and newlines become real characters, and backslash-r
            // sequences are removed entirely.
            return splitText[1].replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
        } catch (Exception e) {
            marker();
        }
        return input;
    }

    public static void trace(String text, String expectedText) {
    }

    public static String marker() {
        return "vemp612r2jf9xm0qibe4dr74hqtcle3wt";
    }
}
