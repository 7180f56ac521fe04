/*
 * Robolectric tests for how the browser activity answers what a page asks of it, on both the
 * system WebView and the SDK-backed x5WebView. They cover JavaScript alert and confirm, the
 * geolocation prompt, page permission requests, the runtime permission helper in AppUtils, toasts
 * from worker threads, and full-screen custom views. Fake results and callbacks append words to
 * the answers list, so each test checks which answers were given and in what order. Dialogs are
 * driven through clickLatest, which clicks a button of the newest dialog and idles. reset()
 * restores the static Config and AppUtils fields that the tests change.
 */
package app.web2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.callback.Callback;
import app.config.Config;
import app.startup.BrowserActivity;
import app.startup.R;
import app.startup.StartTest;
import app.toast.AppUtils;
import app.toast.EventRecord;
import app.tracking.EventTracker;

@RunWith(RobolectricTestRunner.class)
public class PageDialogsTest {
    /**
     * Log of what the fake results, geolocation callback, permission requests and custom-view
     * callbacks were told; JUnit makes a new instance for each test method, so every test starts
     * with an empty list.
     */
    private final List<String> answers = new ArrayList<>();

    @After
    public void reset() {
        Config.useX5Engine = true;
        Config.disableCustomView = false;
        AppUtils.preferences = null;
    }

    /**
     * A platform JsResult whose receiver does nothing; whether it was cancelled is read back from
     * Robolectric's shadow.
     */
    private static JsResult systemResult() {
        return new JsResult(result -> { });
    }

    /**
     * An SDK JsResult that logs "cancel" or "confirm", so a run of answers can be compared as one
     * list.
     */
    private com.tencent.smtt.export.external.interfaces.JsResult sdkResult() {
        return new com.tencent.smtt.export.external.interfaces.JsResult() {
            public void cancel() {
                answers.add("cancel");
            }

            public void confirm() {
                answers.add("confirm");
            }
        };
    }

    /**
     * Clicks a button of the newest dialog, runs StartTest.idle(10) and returns the dialog for
     * further checks.
     */
    private static AlertDialog clickLatest(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        StartTest.idle(10);
        return dialog;
    }

    @Test
    public void systemAlertAndConfirmAnswerThePageAsWritten() {
        BrowserActivity activity = StartTest.startSystem();
        WebChromeClient chrome = shadowOf(activity.systemWebView).getWebChromeClient();
        JsResult alertResult = systemResult();
        // onJsAlert must return true and show the page's message under the app_name title.
        assertTrue(chrome.onJsAlert(activity.systemWebView, "https://example.com/", "Hello", alertResult));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello", shadowOf(alert).getMessage().toString());
        assertEquals(activity.getString(R.string.app_name), shadowOf(alert).getTitle().toString());
        // The wasCancelled values expected from here on pin down which button of each dialog
        // cancels the page's result; confirm dialogs are titled txt_hint.
        clickLatest(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(alertResult).wasCancelled());

        JsResult kept = systemResult();
        assertTrue(chrome.onJsConfirm(activity.systemWebView, "https://example.com/", "Sure?", kept));
        assertEquals(activity.getString(R.string.txt_hint), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickLatest(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(shadowOf(kept).wasCancelled());
        // A fresh result keeps this check apart from the negative-button one above.
        JsResult dropped = systemResult();
        chrome.onJsConfirm(activity.systemWebView, "https://example.com/", "Sure?", dropped);
        clickLatest(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(dropped).wasCancelled());
    }

    @Test
    public void sdkAlertAndConfirmAnswerThePageAsWritten() {
        BrowserActivity activity = StartTest.start();
        com.tencent.smtt.sdk.WebChromeClient chrome = activity.x5WebView.getWebChromeClient();
        // Four dialogs answered negative, positive, negative, positive must log confirm, cancel,
        // confirm, cancel, so alert and confirm share one button mapping on this engine.
        chrome.onJsAlert(activity.x5WebView, "https://example.com/", "Hello", sdkResult());
        clickLatest(AlertDialog.BUTTON_NEGATIVE);
        chrome.onJsAlert(activity.x5WebView, "https://example.com/", "Hello", sdkResult());
        clickLatest(AlertDialog.BUTTON_POSITIVE);
        chrome.onJsConfirm(activity.x5WebView, "https://example.com/", "Sure?", sdkResult());
        clickLatest(AlertDialog.BUTTON_NEGATIVE);
        chrome.onJsConfirm(activity.x5WebView, "https://example.com/", "Sure?", sdkResult());
        clickLatest(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("confirm", "cancel", "confirm", "cancel"), answers);
    }

    @Test
    public void sdkGeolocationPromptAllowsTheOrigin() {
        BrowserActivity activity = StartTest.start();
        StartTest.idle(4000);
        activity.x5WebView.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com",
                (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows only the host "example.com", and its negative button must allow the
        // origin without retaining the choice.
        assertEquals("example.com", shadowOf(dialog).getMessage().toString());
        clickLatest(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("https://example.com true false", answers.get(answers.size() - 1));
    }

    private PermissionRequest systemRequest() {
        return new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse("https://example.com");
            }

            public String[] getResources() {
                return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE};
            }

            public void grant(String[] resources) {
                answers.add("grant " + resources[0]);
            }

            public void deny() {
                answers.add("deny");
            }
        };
    }

    @Test
    public void pagePermissionRequestIsDeniedWithoutTheUsersAnswerOnBothEngines() {
        BrowserActivity activity = StartTest.startSystem();
        // No dialog is answered, yet after idling only "deny" may be logged, so the request is
        // refused without asking the user.
        shadowOf(activity.systemWebView).getWebChromeClient().onPermissionRequest(systemRequest());
        StartTest.idle(10);
        assertEquals(List.of("deny"), answers);

        // The flag is set back by hand because reset() runs only after the test; the SDK request
        // has a null origin and must still be denied, giving the two-entry log.
        Config.useX5Engine = true;
        BrowserActivity sdk = StartTest.start();
        sdk.x5WebView.getWebChromeClient().onPermissionRequest(new com.tencent.smtt.export.external.interfaces.PermissionRequest() {
            public Uri getOrigin() {
                return null;
            }

            public String[] getResources() {
                return new String[]{"audio"};
            }

            public void grant(String[] resources) {
                answers.add("sdk grant " + resources[0]);
            }

            public void deny() {
                answers.add("sdk deny");
            }
        });
        StartTest.idle(10);
        assertEquals(List.of("deny", "sdk deny"), answers);
    }

    @Test
    public void permissionsWithCallbackAsksOnlyForMissingOnes() {
        BrowserActivity activity = StartTest.start();
        // CAMERA is not granted, so the helper must request it and leave the callback's flag
        // false.
        Callback missing = new Callback(17, (Object) null);
        AppUtils.requestPermissionsWithCallback(activity, missing, Manifest.permission.CAMERA);
        assertFalse(missing.flag);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // With RECORD_AUDIO granted, the helper must set the flag true without a new request,
        // which is why the last requested permission is still CAMERA; hasPermissions is false when
        // any one listed permission is missing.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Callback granted = new Callback(18, false);
        AppUtils.requestPermissionsWithCallback(activity, granted, Manifest.permission.RECORD_AUDIO);
        assertTrue(granted.flag);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(AppUtils.hasPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}));
    }

    @Test
    public void toastFromABackgroundThreadShowsOnTheMainThread() throws Exception {
        BrowserActivity activity = StartTest.start();
        // Clearing AppUtils.toast means no toast from earlier is reused; the 5000 ms join and the
        // isAlive check show that showToast returns on the worker, and the text is read after the
        // main looper has idled.
        AppUtils.toast = null;
        Thread worker = new Thread(() -> AppUtils.showToast(activity, "saved"));
        worker.start();
        worker.join(5000);
        assertFalse(worker.isAlive());
        StartTest.idle(10);
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Shared custom-view callback that logs "hidden" when the activity dismisses the view.
     */
    private final WebChromeClient.CustomViewCallback hidden = () -> answers.add("hidden");

    @Test
    public void systemFullScreenVideoShowsWithHintThenHides() {
        BrowserActivity activity = StartTest.startSystem();
        WebChromeClient chrome = shadowOf(activity.systemWebView).getWebChromeClient();
        View video = new View(activity);
        // The event count is taken first, so the record at that index is the one logged by
        // onShowCustomView, which must carry code 332341.
        int events = EventTracker.getInstance().events.size();
        chrome.onShowCustomView(video, hidden);
        assertEquals(332341, ((EventRecord) EventTracker.getInstance().events.get(events)).code);
        // Showing must attach the video, hide the system view, set FLAG_FULLSCREEN and show the
        // hint popup, which is gone after StartTest.idle(3100); requested orientation 0 is
        // landscape.
        assertNotNull(video.getParent());
        assertEquals(View.GONE, activity.systemWebView.getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(activity.popupWindow.isShowing());
        StartTest.idle(3100);
        assertFalse(activity.popupWindow.isShowing());
        assertEquals(0, activity.getRequestedOrientation());
        View loading = chrome.getVideoLoadingProgressView();
        // getVideoLoadingProgressView must return the same view on repeated calls.
        assertSame(loading, chrome.getVideoLoadingProgressView());

        // Hiding must detach the video, call its callback once and undo each change: orientation 1
        // (portrait), the system view visible again and FLAG_FULLSCREEN cleared.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(List.of("hidden"), answers);
        assertEquals(1, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.systemWebView.getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void sdkFullScreenVideoShowsThenHides() {
        BrowserActivity activity = StartTest.start();
        com.tencent.smtt.sdk.WebChromeClient chrome = activity.x5WebView.getWebChromeClient();
        View video = new View(activity);
        chrome.onShowCustomView(video, () -> answers.add("hidden"));
        // On the SDK engine the shown view is kept in activity.webPage.customView; hiding must
        // detach it and run its callback.
        assertSame(video, activity.webPage.customView);
        assertNotNull(video.getParent());
        assertNotNull(chrome.getVideoLoadingProgressView());
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(List.of("hidden"), answers);
    }

    @Test
    public void customViewDisabledOrAlreadyShownIsHiddenAtOnce() {
        BrowserActivity activity = StartTest.startSystem();
        WebChromeClient chrome = shadowOf(activity.systemWebView).getWebChromeClient();
        View first = new View(activity);
        chrome.onShowCustomView(first, hidden);
        // While one view is shown, a second show is refused at once: only the second callback
        // runs, and browserHolder.customView still holds the first. Hiding it afterwards lets the
        // next case test the disable flag alone.
        chrome.onShowCustomView(new View(activity), () -> answers.add("second hidden"));
        assertEquals(List.of("second hidden"), answers);
        assertSame(first, activity.browserHolder.customView);
        chrome.onHideCustomView();

        // With disableCustomView set, the view is never attached and its callback runs
        // immediately.
        Config.disableCustomView = true;
        View blocked = new View(activity);
        chrome.onShowCustomView(blocked, () -> answers.add("disabled"));
        assertNull(blocked.getParent());
        assertEquals("disabled", answers.get(answers.size() - 1));
    }
}
