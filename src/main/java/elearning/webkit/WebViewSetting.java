/*
 * Applies one fixed setup to a WebView: gesture zoom with hidden on-screen controls, JavaScript,
 * file and content access, plugins, app cache and UTF-8 default text. Overview mode depends on the
 * school type, and then the view requests focus.
 */
package elearning.webkit;

import android.webkit.WebSettings;
import android.webkit.WebView;

import elearning.App;

public class WebViewSetting {

	public static void set(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);

		settings.setDefaultTextEncodingName("UTF-8");
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);
		settings.setPluginsEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		settings.setSupportZoom(true);
		settings.setAllowContentAccess(true);
		settings.setDisplayZoomControls(false);
		settings.setUseWideViewPort(false);
		// Any exception while choosing overview mode is ignored, and the rest of the setup still
		// runs.
		try {
			if (App.schoolType == App.SchoolType.SXSF)
				settings.setLoadWithOverviewMode(false);
			else
				settings.setLoadWithOverviewMode(true);
		} catch (Exception e) {

		}

		webView.requestFocus();
		webView.requestFocusFromTouch();
		webView.setScrollbarFadingEnabled(true);
	}
}
