/*
 * Handles a choice in the image long-press menu: for the first three entries (download image,
 * download URL, share URL) it starts a DownloadTask on a new thread with the hit-test URL, the
 * parent's activity and the chosen index. Every choice closes the dialog.
 */
package app.toast;

import android.app.Activity;
import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

public final class ImageMenuClickListener implements DialogInterface.OnClickListener  {

		public final WebView.HitTestResult hitTestResult;
		public final WebViewLongClickListener parentInstance;

		public ImageMenuClickListener(WebViewLongClickListener parentInstance, WebView.HitTestResult hitTestResult) {
			this.parentInstance = parentInstance;
            this.hitTestResult = hitTestResult;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			final String uri = hitTestResult.getExtra();
			// Index 3, the cancel entry, starts no task and only closes the dialog.
			if(which<3) {
                final Activity activity = parentInstance.activity;
				new Thread(new DownloadTask(uri, activity, which, 0)).start();
			}

			dialog.cancel();
		}
	}
