/*
 * Static helpers that ask ConnectivityManager for the active network on every call and reduce it
 * to NONE, WIFI or MOBILE.
 */
package elearning;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络状态, 每次调用时向系统查询
 */
public class NetworkReceiver {
	public static final int NONE = 0, WIFI = 1, MOBILE = 2;
	public static String MAC = "";
	public static String IP = "";

	public static int getNetworkState() {
		ConnectivityManager cm = (ConnectivityManager) App.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NONE;
		}
		// Any connected type other than Wi-Fi, for example Ethernet, counts as MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
	}

	public static boolean isNetworkAvailable() {
		return getNetworkState() != NONE;
	}

	public static boolean isMobile() {
		return getNetworkState() == MOBILE;
	}
}
