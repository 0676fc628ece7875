/*
 * Asks the user, through a two-button dialog, whether downloads may use mobile data, and shows a
 * toast while such a download runs. The positive button passes the dialog to the caller's
 * listener, then turns off the wifi-only download setting, then closes the dialog. Cancel passes
 * the dialog to the caller's listener and closes it, leaving the setting unchanged.
 */
package elearning.util.download.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import elearning.entity.SettingManager;
import elearning.util.DialogListener;
import elearning.util.DialogUtil;
import elearning.util.ToastUtil;

public class NetworkTips {
	public static final String TITLE_DEFAULT = "下载文件会消耗流量，选择“允许下载”，表示您同意在青书中使用流量下载，选择“否”，表示不同意(您稍后可以在更多->设置中更改相关设置）。";
	public static final String TITLE_DOWNLOAD_COURSE = "下载课程目录会消耗少量流量，选择“允许下载”，表示您同意在青书中使用流量下载，选择“否”，表示不同意(您稍后可以在更多->设置中更改相关设置）。";
	private static final String TITLE_COMPONENT = "选择“允许下载”，表示您同意在青书中使用流量下载，选择“否”，表示不同意(您稍后可以在更多->设置中更改相关设置）。";

	public static void showMobileDialog(String title, final Activity context,final DialogListener dialogListener) {
 
		DialogUtil dialogUtil = new DialogUtil(context);
		// A null title falls back to TITLE_DEFAULT, so callers can pass null to get the generic
		// prompt.
		dialogUtil.setMessage(title != null ? title : TITLE_DEFAULT);
		dialogUtil.setPositiveButton("允许下载");
		dialogUtil.setCancelButton("否");
		dialogUtil.setDialogListener(new DialogListener() {
			@Override
			public void positive(Dialog dialog) {
				// The caller's listener runs before the setting is written, so code in it still
				// reads the old wifi-only value.
				dialogListener.positive(dialog);
				SettingManager.getIntance(context).setDownloadFileOnlyWifi(false);
				dialog.cancel();
			}

			@Override
			public void cancel(Dialog dialog) {
				dialogListener.cancel(dialog);
				dialog.cancel();
			}
		});
		dialogUtil.showDialog();
	}

	/**
	 * Same as passing a null title, so TITLE_DEFAULT is shown.
	 */
	public static void showMobileDialog(Activity context, DialogListener listener) {
		showMobileDialog(null, context, listener);
	}

	public static void showMobileToast(Context context) {
		ToastUtil.toast(context, "您正在使用流量下载文件");
	}
}
