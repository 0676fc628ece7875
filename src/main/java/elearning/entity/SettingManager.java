/*
 * Holds two per-account Wi-Fi-only switches, one for course downloads and one for record sync. The
 * switches live in fields and are saved to SharedPreferences. getIntance returns one shared
 * instance. destory drops that instance, so the next call rebuilds it from the preference file of
 * whichever user is logged in then. The constructor loads both flags, and each setter updates the
 * field and then commits it to the same file.
 */
package elearning.entity;

import android.content.Context;
import android.content.SharedPreferences;

import elearning.App;

public class SettingManager {

	private Context context;

	// 是否只在wifi下同步记录，默认只在wifi下同步。
	private static final String KEY_SYNC_RECORD_ONLY_WIFI = "KEY_SYNC_RECORD_ONLY_WIFI";

	private static final String KEY_DOWNLOAD_FILE_ONLY_WIFI = "KEY_DOWNLOAD_FILE_ONLY_WIFI";

	private static SettingManager mIntance = null;

	public static SettingManager getIntance(Context context) {
		// The Context passed on the first call is kept, and contexts passed on later calls are
		// ignored until destory runs.
		if (mIntance == null) {
			mIntance = new SettingManager(context);
		}
		return mIntance;
	}

	public static void destory() {
		mIntance = null;
	}

	// 是否只在wifi状态下下载课件
	private boolean downloadFileOnlyWifi;

	// 是否只在wifi状态下同步记录
	private boolean syncRecordOnlyWifi;

	public SettingManager(Context context) {
		this.context = context;
		SharedPreferences sp = getSharedPreferences();
		// An absent key reads as true, so a new account defaults to Wi-Fi only for both settings.
		downloadFileOnlyWifi = sp.getBoolean(KEY_DOWNLOAD_FILE_ONLY_WIFI, true);
		syncRecordOnlyWifi = sp.getBoolean(KEY_SYNC_RECORD_ONLY_WIFI, true);
	}

	/**
	 * 清空当前账号保存的设置
	 */
	public void clear() {
		mIntance.getSharedPreferences().edit().clear().commit();
	}

	private SharedPreferences getSharedPreferences() {
		String saveTag = SettingManager.class.getSimpleName();
		if (App.user != null) {
			// The file name includes the login id. For example, with login id "42" it becomes
			// "SettingManager42_SettingManager", and with no user it stays "SettingManager".
			saveTag += App.user.getLoginId() + "_" + saveTag;
		}
		return context.getSharedPreferences(saveTag, Context.MODE_PRIVATE);
	}

	private void save(String key, boolean value) {
		getSharedPreferences().edit().putBoolean(key, value).commit();
	}

	public boolean isDownloadFileOnlyWifi() {
		return downloadFileOnlyWifi;
	}

	public void setDownloadFileOnlyWifi(boolean downloadFileOnlyWifi) {
		this.downloadFileOnlyWifi = downloadFileOnlyWifi;
		save(KEY_DOWNLOAD_FILE_ONLY_WIFI, this.downloadFileOnlyWifi);
	}

	public boolean isSyncRecordOnlyWifi() {
		return syncRecordOnlyWifi;
	}

	public void setSyncRecordOnlyWifi(boolean syncRecordOnlyWifi) {
		this.syncRecordOnlyWifi = syncRecordOnlyWifi;
		save(KEY_SYNC_RECORD_ONLY_WIFI, this.syncRecordOnlyWifi);
	}

}
