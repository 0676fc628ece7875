/*
 * Builds, shows and returns an indeterminate ProgressDialog whose title and message come from
 * string resources; callers keep the returned dialog so they can dismiss it later.
 */
package elearning.util;

import android.app.ProgressDialog;
import android.content.Context;

public class Util {

	/**
	 * 功能：显示进度对话框
	 */
	public static ProgressDialog progressShow(Context context, int titleID,
			int messageID) {
		ProgressDialog mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setTitle(context.getResources().getString(titleID));
		mProgressDialog.setMessage(context.getResources().getString(messageID));
		mProgressDialog.setIndeterminate(true);
		// The user cannot cancel this dialog, so it stays open until code dismisses it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		return mProgressDialog;
	}

	/**
	 * 功能：显示进度对话框
	 */
	public static ProgressDialog progressShow(Context context, int titleID,
                                              int messageID, int THEME_HOLO_LIGHT) {
		// The fourth argument is passed as the dialog's theme, and unlike the three-argument form
		// this dialog can be cancelled by the user.
		ProgressDialog mProgressDialog = new ProgressDialog(context,THEME_HOLO_LIGHT);
		mProgressDialog.setTitle(context.getResources().getString(titleID));
		mProgressDialog.setMessage(context.getResources().getString(messageID));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
		return mProgressDialog;
	}
	
	
	
}
