/*
 * Checks a remote service for a newer app build and, when one exists, returns its download
 * details. getVersionUpdateInfo reads the installed version name and picks a release type from the
 * build config. It passes them to getUpdateInfoByVersion, which posts the request and turns the
 * JSON reply into an UpdateInfo through getUpdateInfo. needUpdate then compares the installed and
 * remote version strings part by part. Only a strictly newer remote version is reported to
 * EventManager and returned; in every other case the result is null.
 */
package elearning.entity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import elearning.config.AppBuildConfig;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.RequestUrl;
import elearning.connection.ResponseInfo;
import elearning.data.EventManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateInfoManager {

	private Context context;

	public static final String APK_FOLDER = "/APK/";
	/**
	 * Built once at class load from the external storage root plus APK_FOLDER; getUpdateInfo joins
	 * it with the file name taken from the download URL.
	 */
	public static String DOWNLOAD_APK_FOLDER = Environment.getExternalStorageDirectory() + APK_FOLDER;

	public UpdateInfoManager(Context context) {
		this.context = context;
	}

	public UpdateInfo getVersionUpdateInfo() {

		String versionName = "";
		int type;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (AppBuildConfig.isRelease) {
			type = 0;
		} else {
			type = 1;
		}

		String courseWareVersion = "2";
		String collegeId = context.getPackageName();
		// The package name doubles as the college id sent to the server; a null result here means
		// the request or the parsing failed.
		UpdateInfo updateInfo = getUpdateInfoByVersion(context, versionName, type, courseWareVersion, collegeId);
		if (updateInfo != null) {
			// Replaces the empty package name that getUpdateInfo sets.
			updateInfo.packageName = context.getPackageName();

			if (needUpdate(versionName, updateInfo.version)) {
				EventManager.getInstance(context).onAppUpdate(updateInfo.version);
				return updateInfo;
			}
		}

		return null;
	}

	/**
	 * Compares up to three dot-separated integer parts from left to right, and missing parts stay
	 * 0, so "2.1" against "2.1.0" yields false. Example: local "2.0.1" and remote "2.1.0" give
	 * [2,0,1] and [2,1,0]; index 0 ties, and at index 1 the remote 1 beats 0, so the result is
	 * true. Equal versions fall through all parts and return false. Each part must parse as an
	 * integer, and a string may have at most three parts.
	 */
	private static boolean needUpdate(String versionLocal, String versionRemote) {

		boolean result = false;
		String[] str1 = versionLocal.split("[.]");
		String[] str2 = versionRemote.split("[.]");
		int[] data1 = new int[3];
		int[] data2 = new int[3];
		for (int i = 0; i < str1.length; i++) {
			data1[i] = Integer.valueOf(str1[i]).intValue();
		}
		for (int i = 0; i < str2.length; i++) {
			data2[i] = Integer.valueOf(str2[i]).intValue();
		}

		for (int i = 0; i < data1.length; i++) {
			if (data2[i] > data1[i]) {
				result = true;
				break;
			} else if (data2[i] < data1[i]) {
				result = false;
				break;
			}
		}

		return result;
	}

	/**
	 * 获取更新信息
	 * 
	 * @param context
	 * @param clientVersion
	 *            如2.0.0
	 * @param type
	 *            发布类型 0 正式 1 测试
	 * @param courseWareVersion
	 *            课件版本
	 * @param collegeID
	 *            学校编号
	 * @return
	 */
	private UpdateInfo getUpdateInfoByVersion(Context context, String clientVersion, int type, String courseWareVersion,
			String collegeID) {
		UpdateInfo updateInfo = null;
		// Any failure in the post or in reading the reply, such as a missing ErrorMessage, Data,
		// Version, DownloadUrl, Description or ForceUpdate key, is caught and leaves the result
		// null.
		try {
			
			List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
			parameters.add(new BasicNameValuePair("CollegeId", collegeID));
			parameters.add(new BasicNameValuePair("ClientName", "android"));
			parameters.add(new BasicNameValuePair("ClientVersion", clientVersion));
			parameters.add(new BasicNameValuePair("ClientVersionType", String.valueOf(type)));
			parameters.add(new BasicNameValuePair("CourseWareVersion", courseWareVersion));
			parameters.add(new BasicNameValuePair("StudentId", ""));
			parameters.add(new BasicNameValuePair("DeviceModel", android.os.Build.MODEL));
			parameters.add(new BasicNameValuePair("Format", "1"));
			
			ResponseInfo responseInfo = CSInteraction.getInstance().post(RequestUrl.getNewVersionUpdateRequestUrl(),
					new CSParams(CSParams.ParamType.JSON, parameters));
			
			JSONObject jsonObject = new JSONObject(responseInfo.responseString);
			String errorMessage = jsonObject.getString("ErrorMessage");
			String version = jsonObject.getJSONObject("Data").getString("Version");
			String url = jsonObject.getJSONObject("Data").getString("DownloadUrl");
			String description = jsonObject.getJSONObject("Data").getString("Description");
			boolean forceUpdate = jsonObject.getJSONObject("Data").getBoolean("ForceUpdate");
			
			updateInfo = getUpdateInfo(url, forceUpdate, version, "", errorMessage, description);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return updateInfo;
	}

	/**
	 * The local path uses the text after the last slash of url, so "files/app.apk" gives
	 * DOWNLOAD_APK_FOLDER + "app.apk". A url with no slash is used whole, because lastIndexOf
	 * returns -1.
	 */
	public UpdateInfo getUpdateInfo(String url, boolean forceUpdate, String version, String packageName,
			String errorMessage, String description) {
		UpdateInfo updateInfo = new UpdateInfo();
		updateInfo.packageName = packageName;
		updateInfo.url = url;
		updateInfo.ForceUpdate = forceUpdate;
		updateInfo.version = version;
		updateInfo.ErrorMessage = errorMessage;
		updateInfo.description = description;
		String name = url.substring(url.lastIndexOf("/") + 1);
		updateInfo.path = DOWNLOAD_APK_FOLDER + name;
		return updateInfo;
	}

}
