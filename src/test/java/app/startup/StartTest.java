/*
 * Covers startup on both engines, the agreement overlay, progress handling and title passing.
 * start, startSystem and idle are also the shared helpers that other test classes use to build the
 * browser and advance time. Config.useX5Engine is static, so any test that changes it relies on
 * resetEngine to restore it.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.config.Config;
import app.toast.AppUtils;
import app.toast.PrefsCache;
import app.web.PageClient;
import app.web2.CustomChromeClient;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Builds the activity through setup with whichever engine Config currently selects. The clock
     * doesn't advance, so the splash is still showing.
     */
    public static BrowserActivity start() {
        return Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    /**
     * Selects the system engine, then waits 4 s so the splash has ended and the start page has
     * loaded before the caller continues.
     */
    public static BrowserActivity startSystem() {
        Config.useX5Engine = false;
        BrowserActivity activity = start();
        idle(4000);
        return activity;
    }

    public static void idle(long millis) {
        // Advances the main looper's clock and runs every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @After
    public void resetEngine() {
        // The SDK engine is the default and is restored here so the next test doesn't start on the
        // system view.
        Config.useX5Engine = true;
        // the agreement and the text zoom share the preference key "" while the app's strings are hidden
        AppUtils.preferences = null;
    }

    @Test
    public void splashCountsDownThenLoadsStartPageOnSdkEngine() {
        BrowserActivity activity = start();
        assertTrue(MainApplication.appContext instanceof MainApplication);
        assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
        // 1.1 s into the countdown the skip label shows 1. Three more seconds put the total past 4
        // s, by which time the splash is gone.
        idle(1100);
        assertEquals("1", activity.skipView.getText().toString());
        idle(3000);
        assertEquals(View.GONE, activity.splashLayout.getVisibility());
        // The SDK view must be the container and must have loaded Config.startUrl, which the
        // activity also keeps as currentUrl.
        assertSame(activity.x5WebView, activity.webContainer);
        assertEquals(Config.startUrl, activity.x5WebView.getUrl());
        assertEquals(Config.startUrl, activity.currentUrl);
        // The SDK view's settings must never allow mixed content.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.x5WebView.getSettings().getMixedContentMode());
    }

    @Test
    public void systemEngineSettingStartsTheSystemView() {
        Config.useX5Engine = false;
        BrowserActivity activity = start();
        idle(4000);
        // With the system engine, the system view is the container and carries PageClient and
        // CustomChromeClient.
        assertSame(activity.systemWebView, activity.webContainer);
        assertEquals(Config.startUrl, shadowOf(activity.systemWebView).getLastLoadedUrl());
        assertTrue(shadowOf(activity.systemWebView).getWebViewClient() instanceof PageClient);
        assertTrue(shadowOf(activity.systemWebView).getWebChromeClient() instanceof CustomChromeClient);
    }

    @Test
    public void agreementOverlayOpensClosesAndAgreeLoadsStartPage() {
        BrowserActivity activity = start();
        // The terms and privacy buttons both open the same overlay, and the close button hides it.
        activity.findViewById(R.id.terms_button).performClick();
        assertEquals(View.VISIBLE, activity.overlayLayout.getVisibility());
        assertEquals("", shadowOf(activity.webView).getLastLoadedUrl());
        activity.findViewById(R.id.close_overlay_button).performClick();
        assertEquals(View.GONE, activity.overlayLayout.getVisibility());
        activity.findViewById(R.id.privacy_button).performClick();
        assertEquals(View.VISIBLE, activity.overlayLayout.getVisibility());

        // Agreeing doesn't wait for the countdown: the splash goes at once, and the answer is
        // stored in both PrefsCache and shared preferences. The start page then loads and a
        // permission request is made.
        activity.findViewById(R.id.agree_button).performClick();
        assertEquals(View.GONE, activity.splashLayout.getVisibility());
        assertTrue(PrefsCache.values.containsKey(""));
        assertTrue(activity.getSharedPreferences("", 0).contains(""));
        assertEquals(Config.startUrl, activity.x5WebView.getUrl());
        assertTrue(shadowOf(activity).getLastRequestedPermission() != null);
    }

    @Test
    public void sdkProgressAnimatesHidesAndTitleReachesActivity() {
        BrowserActivity activity = start();
        idle(4000);
        // A web URL stays in the view and shows the bar; after 500 ms the 400 ms animation has
        // stopped at 95.
        assertFalse(activity.x5WebView.getWebViewClient().shouldOverrideUrlLoading(activity.x5WebView, "https://example.com/a"));
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        idle(500);
        assertEquals(95, activity.webPage.progress);
        // A progress of 100 from the chrome client takes the bar to 100 and, once that animation
        // ends, hides it.
        activity.x5WebView.getWebChromeClient().onProgressChanged(activity.x5WebView, 100);
        idle(500);
        assertEquals(100, activity.progressBar.getProgress());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // The received title becomes the activity's title.
        activity.x5WebView.getWebChromeClient().onReceivedTitle(activity.x5WebView, "Page title");
        assertEquals("Page title", activity.getTitle().toString());
    }

    @Test
    public void systemProgressAnimatesHidesAndTitleReachesActivity() {
        Config.useX5Engine = false;
        BrowserActivity activity = start();
        idle(4000);
        android.webkit.WebViewClient client = shadowOf(activity.systemWebView).getWebViewClient();
        // Follows the same path on the system view through BrowserHolder, with the page finish
        // sent before the title.
        assertFalse(client.shouldOverrideUrlLoading(activity.systemWebView, "https://example.com/a"));
        idle(500);
        assertEquals(95, activity.browserHolder.progress);
        shadowOf(activity.systemWebView).getWebChromeClient().onProgressChanged(activity.systemWebView, 100);
        idle(500);
        assertEquals(100, activity.progressBar.getProgress());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        client.onPageFinished(activity.systemWebView, "https://example.com/a");
        shadowOf(activity.systemWebView).getWebChromeClient().onReceivedTitle(activity.systemWebView, "System title");
        assertEquals("System title", activity.getTitle().toString());
    }

    @Test
    public void scriptUtilsHandsStringsOnUnchanged() {
        // decode returns its input unchanged, null included.
        assertEquals("", ScriptUtils.decode(""));
        assertEquals("abc", ScriptUtils.decode("abc"));
        assertNull(ScriptUtils.decode(null));
    }
}
