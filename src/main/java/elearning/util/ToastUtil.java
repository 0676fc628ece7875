/*
 * Shows short on-screen tips through TipsViewManager, from either a string resource id resolved
 * via the context or literal text.
 */
package elearning.util;

import android.content.Context;

import elearning.view.TipsViewManager;

/**
 * @description Toast tool Class
 */
public class ToastUtil {

	
	public static void toast(Context context, int rid) {
		TipsViewManager.showShortTips(context, context.getResources().getString(rid));
	}
	
	public static void toast(Context context, String msg){
		TipsViewManager.showShortTips(context, msg);
	}
}
