/*
 * Stand-in for the e-book reader SDK's entry class (com.ssreader.lib.sdk.SSAPI), which can't be had.
 * Only the calls the app makes: authorising accepts the key it is given, and opening a book or a
 * delivery view shows, instead of the reader, which book was asked for.
 */
package com.ssreader.lib.sdk;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

public class SSAPI {

	/** type 0 = read, 1 = delivery; true when a key was given */
	public static boolean ssAuthorizeAppWithCXKey(Context context, String cxKey, int type) {
		return cxKey != null && cxKey.length() > 0;
	}

	public static void ssOpenBook(Context context, Uri uri) {
		Toast.makeText(context, "打开电子书: " + uri.getLastPathSegment(), Toast.LENGTH_LONG).show();
	}

	public static void ssOpenBookDeliverView(Context context, String dxid, String bookKey) {
		Toast.makeText(context, "打开电子送审稿: " + dxid, Toast.LENGTH_LONG).show();
	}
}
