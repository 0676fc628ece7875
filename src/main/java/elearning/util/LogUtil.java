/*
 * Forwards error, info and warning messages to android.util.Log only when AppBuildConfig.CAN_LOG
 * is true; otherwise each call does nothing.
 */
package elearning.util;

import android.util.Log;

import elearning.config.AppBuildConfig;

public class LogUtil {

	public static void e(String tag, String msg) {
		if (AppBuildConfig.CAN_LOG)
			Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (AppBuildConfig.CAN_LOG)
			Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (AppBuildConfig.CAN_LOG)
			Log.w(tag, msg);
	}
}
