package app.toast;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import app.config.Config;
import app.web2.ChoiceClickListener;
import app.startup.BrowserActivity;
import app.startup.R;
import app.startup.webview.SystemWebView;

/**
 * Same image long-press menu as WebViewLongClickListener, but for the platform SystemWebView and
 * android.webkit hit-test results, with choices routed to ChoiceClickListener. It needs
 * BrowserActivity's storage permission, shows a four-item single-choice dialog for plain or linked
 * images and returns false for everything else. decodeString uses its own separator, and getKey
 * and noOp do not affect results.
 */
public final class WebViewLongClickListenerAlt implements View.OnLongClickListener {

	public final Activity activity;
	public final SystemWebView webView;

	public WebViewLongClickListenerAlt(Activity activity, SystemWebView webView) {
		this.activity = activity;
		this.webView = webView;
		getKey();
	}

	public static String getKey() {
		return "rklkre8wp3ghm4t";
	}

	public static void noOp(String sensitiveString, String replacement) {
	}

	/**
	 * Base64-decodes, keeps the text after the separator, then restores quotes and newlines and
	 * removes \r escapes. Any exception returns the input unchanged.
	 */
	public static String decodeString(String input) {
		String decoded;
		try {
			String raw = new String(Base64.decode(input, Base64.DEFAULT));
			getKey();
			noOp("\u00fc\u01d4\u010f", "\u00fc\u01d4\u010f");
			decoded = raw.split("\u00fc\u01d4\u010f")[1];
		} catch (Exception e) {
			// not an encoded string, hand it back unchanged
			getKey();
			return input;
		}
		getKey();
		noOp("\\'", "\\'");
		getKey();
		decoded = decoded.replace("\\'", "'");
		getKey();
		getKey();
		decoded = decoded.replace("\\n", "\n");
		getKey();
		noOp("\\r", "\\r");
		getKey();
		decoded = decoded.replace("\\r", "");
		getKey();
		return decoded;
	}

	@Override
	public final boolean onLongClick(View v) {
		// A non-BrowserActivity activity fails this cast. Missing storage permission lets the
		// default long-press handling run.
		if (!((BrowserActivity) activity).requestStoragePermission()) {
			return false;
		}
		final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
		// only images, plain or linked, get the menu; everything else falls back to the default handling
		if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
				hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
			// Consumes the press with no dialog when the menu is turned off.
			if (!Config.menuEnabled) {
				return true;
			}
			AppUtils.requestPermissions(activity);
			// Item positions 0 to 3 are the indices the choice listener receives.
			String[] menuItemsDefined = new String[]{activity.getString(R.string.download_image), activity.getString(R.string.download_url), activity.getString(R.string.share_url), activity.getString(R.string.cancel)};
			AlertDialog dialog = new AlertDialog.Builder(activity)
					.setSingleChoiceItems(menuItemsDefined, 0, new ChoiceClickListener(this, 3, hitTestResult)).create();
			dialog.setCancelable(true);
			dialog.setTitle(activity.getString(R.string.download_choose_option));
			dialog.show();
			return true;
		}
		return false; // fallback to default.
	}
}
