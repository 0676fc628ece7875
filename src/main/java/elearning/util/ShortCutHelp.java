/*
 * Puts a launcher shortcut to an activity on the home screen at most once. It first queries the
 * launcher's favorites provider, chosen by device model through Utiles.checkModel, for an entry
 * titled with the given string resource. Only if no such entry is found does it broadcast an
 * install-shortcut intent.
 */
package elearning.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

public class ShortCutHelp {


	/**
	 * 功能：添加快捷方式（判断是否存在快捷方式，只添加一次）<br/>
	 */
	public static void addShortCutIfUnExist(Context context, int resId,
                                            int iconResId, Class<?> cls) {
		if (!hasShortCut(context, resId)) {
			addShortCut(context, resId, iconResId, cls);
		}
	}

	/**
	 * 功能：判断是否存在快捷方式 <br/>
	 */
	private static boolean hasShortCut(Context context, int resId) {
		boolean isInstallShortcut = false;
		String AUTHORITY;
		if (Utiles.checkModel()){
			AUTHORITY = "content://com.android.qyfflauncher2.settings/favorites?notify=true";
		}else {
			AUTHORITY = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		final ContentResolver cr = context.getContentResolver();
		String appName = context.getResources().getString(resId);
		// A null cursor or an empty result counts as no shortcut, so the add goes ahead.
		Cursor c = cr.query(Uri.parse(AUTHORITY), null, "title=?", new String[] { appName }, null);
		if (c != null && c.moveToFirst()) {
			c.close();
			isInstallShortcut = true;
		}
		return isInstallShortcut;
	}

	private static void addShortCut(Context context, int resId, int iconResId, Class<?> cls) {
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcutintent.putExtra("android.intent.extra.shortcut.NAME", context.getResources().getString(resId));
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, iconResId);
		shortcutintent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconRes);
		// Also asks the launcher itself not to create a second shortcut with the same name.
		shortcutintent.putExtra("duplicate", false);
		Intent intent_ = new Intent("android.intent.action.MAIN");
		intent_.setFlags(0x200000);
		intent_.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intent_.addCategory("android.intent.category.LAUNCHER");
		// The launch intent targets cls within this app's package, so tapping the shortcut opens
		// that activity.
		intent_.setClassName(context, cls.getName());
		shortcutintent.putExtra("android.intent.extra.shortcut.INTENT", intent_);
		context.sendBroadcast(shortcutintent);
	}
}
