/*
 * Lets the user pick an image, copies it into the app's cache, and hands this activity to a worker
 * thread as TaskRunnable kind 12. Results come back as messages to the main-thread handler.
 * imagePath is written before the worker starts, so the worker sees the copy (or null). A message
 * with what 101 carries text in obj, and any other code shows the no-code string.
 */
package app.browser.core.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.startup.R;
import app.task.TaskRunnable;

// The scan screen: a picked image is decoded off the UI thread (TaskRunnable 12).
public class CameraActivity extends Activity {
    /**
     * Path of the cached copy, or null when copying failed. It is set before the worker thread
     * starts.
     */
    public String imagePath;
    public TextView resultView;
    /**
     * Bound to the main looper, so setText runs on the UI thread whichever thread sends the
     * message.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), message -> {
        if (message.what == 101) {
            resultView.setText((String) message.obj);
        } else {
            resultView.setText(R.string.scan_no_code);
        }
        return true;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        resultView = findViewById(R.id.scan_result);
        findViewById(R.id.scan_pick).setOnClickListener(view -> {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            // Request code 1. onActivityResult does not check the code, so any result reaching it
            // is treated as a pick.
            startActivityForResult(pick, 1);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick returns here, and no worker starts.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        try {
            // The file name is fixed, so each pick overwrites the previous copy.
            File copy = new File(getCacheDir(), "scan.img");
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                // Copies in chunks of up to 8192 bytes until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            imagePath = copy.getPath();
        } catch (Exception e) {
            // Any failure leaves imagePath null, and the worker still starts below.
            imagePath = null;
        }
        resultView.setText(R.string.scan_running);
        // Runs on a plain new thread, not the UI thread.
        new Thread(new TaskRunnable(12, this)).start();
    }
}
