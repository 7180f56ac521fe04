/*
 * Robolectric tests that drive the browser activity's file handling on both the system WebView and
 * the SDK-backed x5WebView. They cover chooser results reaching the page callback, the
 * denied-permission dialog, the long-press image menu, download listeners, failed downloads, data
 * URLs saved through the JavaScript bridge, and extension sniffing from a file's first bytes. Each
 * test gets a fresh loopback HTTP server from serve() that echoes the request path as the body, so
 * a saved file's content proves which URL was fetched. Work that finishes later is awaited with
 * waitFor, which idles the main looper between polls. reset() stops the server and restores static
 * Config and AppUtils fields, which outlive a single test in the same JVM.
 */
package app.web2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.config.Config;
import app.startup.BrowserActivity;
import app.startup.R;
import app.startup.StartTest;
import app.task.DownloadRequest;
import app.task.FileExtensionResolver;
import app.task.TaskListHolder;
import app.toast.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * Twelve leading bytes that the resolver test expects to be named "png"; the data-URL tests
     * also use them as the payload whose saved copy is compared byte for byte.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13};
    /**
     * Every value the page-side chooser callbacks receive, in call order, so index 0 is the first
     * chooser's answer and index 1 the second; a cancelled pick shows up as a null entry.
     */
    private final List<Object> received = new ArrayList<>();
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the OS choose a free port, which url() reads back, and a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Echoes the request path, so a request for /report.txt returns the 11 bytes
            // "/report.txt"; the download tests compare saved files with that text.
            byte[] body = exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
            boolean found = !exchange.getRequestURI().getPath().contains("missing");
            // Any path containing "missing" gets a 404, and a length of -1 tells HttpServer that
            // no body follows, which is why the write is skipped in that case.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            // Closing ends the exchange and releases its streams, for both the 200 and the 404
            // paths.
            exchange.close();
        });
        server.start();
    }

    @After
    public void reset() {
        // Stops with no delay for exchanges still open.
        server.stop(0);
        // Tests that start the system view change this flag, so it is set back to true, the value
        // StartTest.start() runs with in this file; toast and preferences are cleared so nothing
        // made for this test's activity carries into the next one.
        Config.useX5Engine = true;
        AppUtils.toast = null;
        AppUtils.preferences = null;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Polls up to 200 times with a 50 ms sleep, about 10 seconds in all, and idles the main looper
     * each round so posted callbacks run. The condition is tested before each sleep, and the final
     * assertTrue fails the test if it never became true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Clicks the given row of the most recent dialog, then runs StartTest.idle(10) before the test
     * inspects what the click caused.
     */
    private static void chooseFromMenu(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        StartTest.idle(10);
    }

    @Test
    public void systemFileChooserHandsThePickedFileToThePage() {
        BrowserActivity activity = StartTest.startSystem();
        // The file chooser params argument is null here, yet the client must still show its
        // three-row menu.
        shadowOf(activity.systemWebView).getWebChromeClient().onShowFileChooser(activity.systemWebView, received::add, null);
        // Row 2 must launch a picker for result with request code 10000; feeding back RESULT_OK
        // with a data Uri must hand the page a one-element array holding that Uri.
        assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        chooseFromMenu(2);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10000, started.requestCode);
        Uri picked = Uri.parse("content://files/picked");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, (Uri[]) received.get(0));

        // The second round picks row 1 and cancels it; the callback must receive null, which lands
        // at index 1 of received.
        shadowOf(activity.systemWebView).getWebChromeClient().onShowFileChooser(activity.systemWebView, received::add, null);
        chooseFromMenu(1);
        started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertNull(received.get(1));
    }

    @Test
    public void sdkCameraUploadUsesFileProviderAndCancelHandsNull() {
        BrowserActivity activity = StartTest.start();
        com.tencent.smtt.sdk.WebChromeClient chrome = activity.x5WebView.getWebChromeClient();
        chrome.onShowFileChooser(activity.x5WebView, received::add, null);
        // Row 0 is the camera path: it must launch request code 11 and prepare activity.photoUri
        // under the app.startup authority before any result arrives.
        chooseFromMenu(0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11, started.requestCode);
        assertEquals("app.startup", activity.photoUri.getAuthority());
        // The camera result carries no data Intent, so the page must be handed the prepared
        // photoUri itself.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{activity.photoUri}, (Uri[]) received.get(0));

        // The older openFileChooser entry with an image accept type shows the menu too; cancelling
        // the dialog without a choice must give the callback null, and the total of two entries
        // shows that no extra answer was sent.
        chrome.openFileChooser(received::add, "image/*", "");
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        StartTest.idle(10);
        assertEquals(2, received.size());
        assertNull(received.get(1));
    }

    @Test
    public void deniedPermissionDialogOpensSettingsOrAsksAgain() {
        BrowserActivity activity = StartTest.start();
        // Request code 1 with grant result -1 (PERMISSION_DENIED) shows a dialog whose positive
        // button must start an activity, whose action the test then checks.
        activity.onRequestPermissionsResult(1, new String[]{"p"}, new int[]{-1});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartTest.idle(10);
        assertEquals("", shadowOf(activity).getNextStartedActivity().getAction());
        // The same denial again, answered with the negative button, must request
        // BrowserActivity.retryPermissions once more.
        activity.onRequestPermissionsResult(1, new String[]{"p"}, new int[]{-1});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        StartTest.idle(10);
        assertArrayEquals(BrowserActivity.retryPermissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void longPressMenuSharesTheLinkOnTheSystemView() throws Exception {
        BrowserActivity activity = StartTest.startSystem();
        // An image hit-test result pointing at the local server makes the long press look like one
        // on a picture; onLongClick must return true and show the option menu titled
        // download_choose_option.
        shadowOf(activity.systemWebView).setHitTestResult(
                org.robolectric.shadows.ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url("/shared.png")));
        assertTrue(shadowOf(activity.systemWebView).getOnLongClickListener().onLongClick(activity.systemWebView));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.download_choose_option), shadowOf(menu).getTitle().toString());
        // Row 2 shares the link. Sharing may start several activities, so the poll drains started
        // activities until one with ACTION_CHOOSER appears, keeping it in a one-element array
        // because the lambda can only capture effectively final locals.
        chooseFromMenu(2);
        Intent[] chooser = {null};
        waitFor(() -> {
            for (Intent next; chooser[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_CHOOSER.equals(next.getAction())) {
                    chooser[0] = next;
                }
            }
            return chooser[0] != null;
        });
        // The chooser wraps the send Intent in EXTRA_INTENT, and that Intent's EXTRA_TEXT must be
        // the image URL.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url("/shared.png"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void longPressMenuDownloadsTheImageOnTheSdkView() throws Exception {
        BrowserActivity activity = StartTest.start();
        // On the SDK engine the hit test and the long click are set up on the inner platform
        // WebView returned by getView().
        WebView inner = (WebView) activity.x5WebView.getView();
        shadowOf(inner).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, url("/image.png")));
        assertTrue(shadowOf(inner).getOnLongClickListener().onLongClick(inner));
        // Row 0 downloads the image into the app's external Pictures folder, named by the URL's
        // last path segment. File and dialog are polled together so the content check runs only
        // once the private-file dialog has appeared.
        chooseFromMenu(0);
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.png");
        waitFor(() -> saved.isFile() && ShadowAlertDialog.getLatestAlertDialog() != null
                && activity.getString(R.string.file_manager_private_dialog_title).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // The body is the echoed path, so the saved copy must read "/image.png".
        assertEquals("/image.png", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadLinksOfBothEnginesAreFetchedAndShowTheFileDialog() throws Exception {
        BrowserActivity activity = StartTest.startSystem();
        // Arguments are URL, user agent, content disposition, MIME type and length; 11 is exactly
        // the length of the echoed body "/report.txt".
        shadowOf(activity.systemWebView).getDownloadListener().onDownloadStart(url("/report.txt"), "", "", "text/plain", 11);
        File report = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "report.txt");
        String title = activity.getString(R.string.file_manager_private_dialog_title);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's context is a wrapper whose base is this activity, so the dialog belongs to
        // the activity and not to the application.
        assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
        // The message is file_manager_private_dialog_message formatted with the saved File in the
        // external Downloads folder.
        assertEquals(activity.getString(R.string.file_manager_private_dialog_message, report), shadowOf(dialog).getMessage().toString());
        assertEquals("/report.txt", new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        StartTest.idle(10);
        assertFalse(dialog.isShowing());

        // reset() runs only after the test, so the flag is set back by hand before starting the
        // SDK activity, and ShadowAlertDialog.reset() drops the dialogs of the first activity.
        Config.useX5Engine = true;
        ShadowAlertDialog.reset();
        BrowserActivity sdk = StartTest.start();
        // The length 10 matches the echoed body "/notes.txt"; for this engine only the file's
        // arrival is awaited.
        shadowOf((WebView) sdk.x5WebView.getView()).getDownloadListener().onDownloadStart(url("/notes.txt"), "", "", "text/plain", 10);
        File notes = new File(sdk.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "notes.txt");
        waitFor(notes::isFile);
    }

    @Test
    public void failedDownloadReachesDispatchError() throws Exception {
        BrowserActivity activity = StartTest.startSystem();
        // The path contains "missing", so the server answers 404 and the download must end up in
        // TaskListHolder's error map.
        String missing = url("/missing.bin");
        shadowOf(activity.systemWebView).getDownloadListener().onDownloadStart(missing, "", "", "application/octet-stream", 1);
        waitFor(() -> {
            // The error keys are walked while holding the monitor of TaskListHolder.instance, and
            // a request counts only if its url equals the requested string exactly.
            synchronized (TaskListHolder.instance) {
                for (DownloadRequest request : TaskListHolder.instance.errors.keySet()) {
                    if (request.url.equals(missing)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Builds a base64 data URL; for example, mime "text/plain" and bytes {1, 2, 3} give
     * "data:text/plain;base64,AQID".
     */
    private static String dataUrl(String mime, byte[] bytes) {
        return "data:" + mime + ";base64," + Base64.getEncoder().encodeToString(bytes);
    }

    @Test
    public void savedDataUrlIsWrittenTypedAndAnnounced() throws Exception {
        BrowserActivity activity = StartTest.start();
        // The bridge object is taken from the inner WebView of the SDK view and called directly
        // with a data URL and a file name.
        JsBridge bridge = (JsBridge) shadowOf((WebView) activity.x5WebView.getView()).getJavascriptInterface("");
        bridge.down(dataUrl("image/png", PNG), "pic.png");
        String toast = ShadowToast.getTextOfLatestToast();
        // The prefix is saved_to formatted without a path, and whatever follows it in the toast is
        // read as the saved file's location.
        String prefix = activity.getString(R.string.saved_to, "");
        assertTrue(toast, toast.startsWith(prefix));
        File saved = new File(toast.substring(prefix.length()));
        try {
            // The file must hold exactly the decoded bytes and end in .png; it is deleted in
            // finally so a failed assertion leaves nothing behind.
            assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));
            assertTrue(saved.getName().endsWith(".png"));
        } finally {
            saved.delete();
        }
    }

    @Test
    public void savedDataUrlRefusesUnknownTypeNamesWithoutDotAndPathsOutside() throws Exception {
        BrowserActivity activity = StartTest.start();
        JsBridge bridge = (JsBridge) shadowOf((WebView) activity.x5WebView.getView()).getJavascriptInterface("");
        // Three inputs must each be refused: a MIME type with no known extension, a name without a
        // dot, and a name that climbs out with "../". ShadowToast.reset() between them makes each
        // check see only its own toast, and the exists() checks look for stray files relative to
        // the working directory.
        bridge.down(dataUrl("foo/unknown", PNG), "");
        assertEquals("", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        bridge.down(dataUrl("image/png", PNG), "noext");
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertFalse(new File("noext").exists());
        ShadowToast.reset();
        bridge.down(dataUrl("image/png", PNG), "../outside.png");
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertFalse(new File("../outside.png").exists());
    }

    @Test
    public void extensionIsResolvedFromTheFirstBytes() throws Exception {
        // One temp file is overwritten for each case, and Files.write truncates by default, so
        // only the new head is read. The expected answers are png for PNG, jpg for the second
        // head, webp for the RIFF text and bin for anything unmatched.
        File file = File.createTempFile("head", ".tmp");
        try {
            Files.write(file.toPath(), PNG);
            assertEquals("png", FileExtensionResolver.resolveExtension(file));
            Files.write(file.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, 0});
            assertEquals("jpg", FileExtensionResolver.resolveExtension(file));
            Files.write(file.toPath(), "RIFF0000WEBPVP8".getBytes(StandardCharsets.ISO_8859_1));
            assertEquals("webp", FileExtensionResolver.resolveExtension(file));
            Files.write(file.toPath(), "plain text".getBytes(StandardCharsets.ISO_8859_1));
            assertEquals("bin", FileExtensionResolver.resolveExtension(file));
        } finally {
            file.delete();
        }
        // After deletion the path no longer exists, and the resolver must still answer "bin"
        // rather than throw.
        assertEquals("bin", FileExtensionResolver.resolveExtension(file));
    }
}
