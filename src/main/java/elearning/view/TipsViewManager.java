/*
 * Static helpers that display a message as an Android Toast on the given context.
 */
package elearning.view;

import android.content.Context;
import android.widget.Toast;

public class TipsViewManager {
	public static void showLongTips(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void showShortTips(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
