/*
 * Intercepts no URL: every call returns false.
 */
package elearning.webkit;

import android.content.Context;
import android.webkit.WebView;

public class WebUrlLoadingHandler {
	
	public static boolean shouldOverrideUrlLoading(Context context, WebView webView, String url) {
		return false;
	}
}
