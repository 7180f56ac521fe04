/*
 * Checks the scan feature end to end under Robolectric. The browser's scan button starts
 * CameraActivity, and the scan helper drives its pick-image path with a real QR code, a blank
 * image and a file that isn't an image. NATIVE graphics mode gives real bitmap pixels, so the PNG
 * written here can be decoded again.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.browser.core.camera.activity.CameraActivity;
import app.startup.BrowserActivity;
import app.startup.R;
import app.startup.StartTest;
import app.toast.AppUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
    @After
    public void reset() {
        // The cached preferences are static, so clearing them stops the next test from seeing this
        // test's values.
        AppUtils.preferences = null;
    }

    /**
     * Returns whatever the result view shows once it no longer holds the running text, or the
     * running text itself if the scan is still going after the wait.
     */
    private static String scan(Bitmap image) throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.scan_pick).performClick();
        // Clicking pick must start a GET_CONTENT request, and that intent is then answered with
        // the written file.
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File file = new File(camera.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A null image writes plain bytes, so the file can't be decoded.
            if (image == null) {
                out.write("not an image".getBytes());
            } else {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        String running = camera.getString(R.string.scan_running);
        // Polls up to 200 times with 50 ms sleeps, about 10 s in all, idling the main looper each
        // time so the scan's posted result reaches resultView.
        for (int i = 0; i < 200 && running.equals(camera.resultView.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return camera.resultView.getText().toString();
    }

    @Test
    public void scanButtonOpensScannerWhichReadsAPickedQrCode() throws Exception {
        BrowserActivity activity = StartTest.start();
        activity.findViewById(R.id.scan_button).performClick();
        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Encodes the QR code at 300 by 300 and copies it pixel by pixel into a bitmap, since the
        // writer only returns a bit matrix.
        BitMatrix matrix = new QRCodeWriter().encode("HTTP://EXAMPLE.COM/SCAN-42", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap qr = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                qr.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        assertEquals("HTTP://EXAMPLE.COM/SCAN-42", scan(qr));
    }

    @Test
    public void imageWithoutCodeOrUnreadableFileSaysNoneWasFound() throws Exception {
        Bitmap blank = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // Both the code-free image and the unreadable file must end in the same no-code message.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.scan_no_code), scan(blank));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.scan_no_code), scan(null));
    }
}
