/*
 * Checks the browser screen's controls and link handling on both engines. It covers the toolbar
 * buttons against each WebView, exit, the first and second buttons with the task queue, URL entry,
 * the overlay view's link rules, scheme routing and download links. Tests change static Config and
 * AppUtils fields, so after each one reset restores the engine choice and the excluded URL parts
 * and drops the cached toast and preferences.
 */
package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedList;

import app.config.Config;
import app.permission.PermissionRequestTask;
import app.permission.TaskRunner;
import app.startup.BrowserActivity;
import app.startup.R;
import app.startup.StartTest;
import app.task.TaskQueue;
import app.toast.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @After
    public void reset() {
        Config.useX5Engine = true;
        Config.excludedUrlParts = "";
        AppUtils.toast = null;
        AppUtils.preferences = null;
    }

    private static void click(BrowserActivity activity, int id) {
        // Clicks a view by its ID in the activity's layout.
        activity.findViewById(id).performClick();
    }

    @Test
    public void toolbarControlsTheSystemView() {
        BrowserActivity activity = StartTest.startSystem();
        WebView view = activity.systemWebView;
        // Two history entries and a page finish enable the back button.
        shadowOf(view).pushEntryToHistory("https://example.com/1");
        shadowOf(view).pushEntryToHistory("https://example.com/2");
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://example.com/2");
        assertTrue(activity.backButton.isEnabled());
        click(activity, R.id.back_button);
        // Each toolbar button calls its WebView method exactly once.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        click(activity, R.id.forward_button);
        assertEquals(1, shadowOf(view).getGoForwardInvocations());
        click(activity, R.id.reload_button);
        assertEquals(1, shadowOf(view).getReloadInvocations());
        view.loadUrl("https://example.com/other");
        // Home loads Config.startUrl again after another page was loaded.
        click(activity, R.id.home_button);
        assertEquals(Config.startUrl, shadowOf(view).getLastLoadedUrl());
        click(activity, R.id.landscape_button);
        // Landscape and portrait request orientations 0 and 1, the platform's landscape and
        // portrait constants.
        assertEquals(0, activity.getRequestedOrientation());
        click(activity, R.id.portrait_button);
        assertEquals(1, activity.getRequestedOrientation());
    }

    @Test
    public void toolbarControlsTheSdkView() {
        BrowserActivity activity = StartTest.start();
        StartTest.idle(4000);
        // The SDK view wraps a system WebView under test, so that view's shadow counts the calls
        // the toolbar makes.
        WebView inner = (WebView) activity.x5WebView.getView();
        shadowOf(inner).pushEntryToHistory("https://example.com/1");
        shadowOf(inner).pushEntryToHistory("https://example.com/2");
        click(activity, R.id.back_button);
        assertEquals(1, shadowOf(inner).getGoBackInvocations());
        click(activity, R.id.reload_button);
        assertEquals(1, shadowOf(inner).getReloadInvocations());
    }

    @Test
    public void exitAsksThenFinishes() {
        BrowserActivity activity = StartTest.startSystem();
        click(activity, R.id.exit_button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Exit first asks the exit question; only the positive answer, followed by 10 ms, finishes
        // the activity.
        assertEquals(activity.getString(R.string.exit_question), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartTest.idle(10);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstAndSecondButtonsClearTheQueue() {
        BrowserActivity activity = StartTest.startSystem();
        // A queue is registered so the test can see second_button clear it.
        TaskQueue.instance.queues.put("", new LinkedList<PermissionRequestTask>());
        // second_button enables first_button, disables itself and shows the overlay view;
        // first_button then hides the overlay again.
        click(activity, R.id.second_button);
        assertTrue(activity.firstButton.isEnabled());
        assertFalse(activity.secondButton.isEnabled());
        assertEquals(View.VISIBLE, activity.overlayView.getVisibility());
        assertTrue(TaskQueue.instance.queues.isEmpty());
        click(activity, R.id.first_button);
        assertEquals(View.GONE, activity.overlayView.getVisibility());
    }

    @Test
    public void enterInAddressFieldAndTaskRunner3LoadTheUrl() {
        BrowserActivity activity = StartTest.startSystem();
        activity.urlInput.setText("https://example.org/typed");
        // Enter in the address field loads the typed text as it is.
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://example.org/typed", shadowOf(activity.systemWebView).getLastLoadedUrl());
        // TaskRunner mode 3 loads the URL it is given in the system view.
        new TaskRunner(activity, 3, "https://example.org/runner").run();
        assertEquals("https://example.org/runner", shadowOf(activity.systemWebView).getLastLoadedUrl());
    }

    @Test
    public void linkRulesKeepExcludedPartsInsideAndSendOthersOut() {
        BrowserActivity activity = StartTest.startSystem();
        // These rules belong to the client of activity.webView, the overlay view, not to the
        // system view.
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://example.com/any"));

        // Matching ignores case: Example.NET matches the listed EXAMPLE.net part and stays inside.
        // An unlisted host leaves through an ACTION_VIEW intent carrying the same URL.
        Config.excludedUrlParts = "example.com,EXAMPLE.net";
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://Example.NET/page"));
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://elsewhere.org/page"));
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://elsewhere.org/page", external.getDataString());

        // A tel: link is handed out, while the intent: URI that can't be opened gives the
        // cannot-open toast instead.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "tel:123"));
        assertEquals("tel:123", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "intent:#Intent;Q.x=1;end"));
        assertEquals(activity.getString(R.string.toast_cannot_open_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlayPageFinishedUpdatesButtonsAndRunsScripts() {
        BrowserActivity activity = StartTest.startSystem();
        shadowOf(activity.systemWebView).pushEntryToHistory("https://example.com/1");
        shadowOf(activity.systemWebView).pushEntryToHistory("https://example.com/2");
        // The bar is shown first so the 5 s wait can prove that the page finish hides it.
        activity.progressBar.setVisibility(View.VISIBLE);
        // A page finish in the overlay view refreshes the back button from the system view's
        // history and evaluates script in the system view.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, "https://example.com/");
        assertTrue(activity.backButton.isEnabled());
        assertEquals("", shadowOf(activity.systemWebView).getLastEvaluatedJavascript());
        StartTest.idle(5000);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void schemeRoutingOfBothHolders() {
        BrowserActivity activity = StartTest.startSystem();
        WebViewClient client = shadowOf(activity.systemWebView).getWebViewClient();
        // The system view's PageClient keeps a tel: link and starts the bar. The SDK client
        // differs: it sends tel: to an app and keeps https inside.
        assertFalse(client.shouldOverrideUrlLoading(activity.systemWebView, "tel:123"));
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());

        // startSystem turned the SDK engine off, so it is turned back on before the second
        // activity is built.
        Config.useX5Engine = true;
        BrowserActivity sdk = StartTest.start();
        com.tencent.smtt.sdk.WebViewClient sdkClient = sdk.x5WebView.getWebViewClient();
        assertTrue(sdkClient.shouldOverrideUrlLoading(sdk.x5WebView, "tel:123"));
        assertEquals("tel:123", shadowOf(sdk).getNextStartedActivity().getDataString());
        assertFalse(sdkClient.shouldOverrideUrlLoading(sdk.x5WebView, "https://example.com/"));
    }

    @Test
    public void downloadLinkWithOtherSchemeShowsToastOnBothEngines() {
        BrowserActivity activity = StartTest.startSystem();
        // An ftp download on the system engine shows the cannot-open toast.
        shadowOf(activity.systemWebView).getDownloadListener().onDownloadStart("ftp://example.com/f.zip", "", "", "application/zip", 1);
        StartTest.idle(10);
        assertEquals(activity.getString(R.string.toast_cannot_open_link), ShadowToast.getTextOfLatestToast());

        // Clearing both toast records means the second check passes only if the SDK engine shows
        // its own toast.
        ShadowToast.reset();
        AppUtils.toast = null;
        Config.useX5Engine = true;
        BrowserActivity sdk = StartTest.start();
        // The SDK view's download listener sits on the wrapped system WebView, so the blob: link
        // is sent through that view's shadow.
        shadowOf((WebView) sdk.x5WebView.getView()).getDownloadListener().onDownloadStart("blob:x", "", "", "", 1);
        StartTest.idle(10);
        assertEquals(sdk.getString(R.string.toast_cannot_open_link), ShadowToast.getTextOfLatestToast());
    }
}
