/*
 * Builds and sends a device activation request. getActivateInfo gathers student details from the
 * logged-in user and device details from the system. checkActivateInfo turns them into JSON, posts
 * it, and decodes the reply into a two-element array of the server's Data and ErrorMessage values.
 * No TAG is given, so nothing is cached. getActivateInfo needs App.user to be set and a non-null
 * context.
 */
package elearning.entity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import elearning.App;
import elearning.NetworkReceiver;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.RequestUrl;
import elearning.connection.ResponseInfo;
import elearning.util.ParserJSONUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

public class ActivateInfoManager extends AbstractManager<String[]> {

	public ActivateInfoManager(Context context) {
		super(context);

	}

	/**
	 * Returns null when the response is not OK or cannot be parsed; otherwise index 0 holds Data
	 * and index 1 holds ErrorMessage. If building the JSON throws, the empty object created
	 * beforehand is posted instead.
	 */
	public String[] checkActivateInfo(ActivateInfo activateInfo) {

		String[] stringInfo = null;

		JSONObject jObject = new JSONObject();

		try {
			jObject = generateJSONObject(activateInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = RequestUrl.getDeviceActivateUrl();

		ResponseInfo responseInfo = CSInteraction.getInstance().post(url,
				new CSParams(CSParams.ParamType.JSON, jObject.toString()));


		if (responseInfo.isResponseOK()) {
			stringInfo = parse(responseInfo.responseString);
		}

		return stringInfo;
	}

	/**
	 * Reads capitalized keys, unlike the news responses. A malformed response prints the error and
	 * returns null.
	 */
	@Override
	protected String[] parse(String responseString) {
		String[] stringInfo = new String[2];
		try {
			JSONObject jObject = new JSONObject(responseString);

			stringInfo[0] = ParserJSONUtil.getString("Data", jObject);
			stringInfo[1] = ParserJSONUtil.getString("ErrorMessage", jObject);

		} catch (Exception e) {
			e.printStackTrace();
			stringInfo = null;
		}

		return stringInfo;

	}

	/**
	 * Copies every field under a key of the same name and adds a constant "Format" entry. The put
	 * method drops a key whose value is null, so the null ActivateCode set by getActivateInfo is
	 * left out.
	 */
	private JSONObject generateJSONObject(ActivateInfo activateInfo)
			throws Exception {
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("ActivateCode", activateInfo.ActivateCode);
		jsonObject.put("CollegeId", activateInfo.CollegeId);
		jsonObject.put("VersionName", activateInfo.VersionName);

		jsonObject.put("StudentName", activateInfo.StudentName);
		jsonObject.put("StudentId", activateInfo.StudentId);
		jsonObject.put("StudyCenter", activateInfo.StudyCenter);

		jsonObject.put("StudentContact", activateInfo.StudentContact);
		jsonObject.put("Grade", activateInfo.Grade);
		jsonObject.put("Major", activateInfo.Major);

		jsonObject.put("DeviceCpu", activateInfo.DeviceCpu);
		jsonObject.put("DeviceDensity", activateInfo.DeviceDensity);
		jsonObject.put("DeviceMAC", activateInfo.DeviceMAC);
		jsonObject.put("DeviceModel", activateInfo.DeviceModel);
		jsonObject.put("DeviceResolution", activateInfo.DeviceResolution);
		jsonObject.put("DeviceSid", activateInfo.DeviceSid);
		jsonObject.put("SDKVersion", activateInfo.SDKVersion);
		jsonObject.put("IPAddress", activateInfo.IPAddress);
		jsonObject.put("Format", "1");

		return jsonObject;

	}

	public ActivateInfo getActivateInfo() {
		ActivateInfo activateInfo = new ActivateInfo();

		activateInfo.ActivateCode = null;
		activateInfo.CollegeId = App.collegeUrl;
		activateInfo.VersionName = getVersionName();

		// Two school types send the user's id as StudentId; all others send the login id.
		if (App.schoolType == App.SchoolType.ZGDZ
				|| App.schoolType == App.SchoolType.HZSF) {
			activateInfo.StudentId = App.user.getId();
		} else {
			activateInfo.StudentId = App.user.getLoginId();
		}

		activateInfo.StudentName = App.user.getName();
		activateInfo.StudyCenter = App.user.getStringInfo("Center");
		// Falls back to the "Site" value when "Center" is empty.
		if (activateInfo.StudyCenter.equals("")) {
			activateInfo.StudyCenter = App.user.getStringInfo("Site");
		}

		activateInfo.StudentContact = App.user.getStringInfo("Phone");
		// Joins the major and the education type in parentheses, so "Math" and "Undergraduate"
		// give "Math(Undergraduate)".
		activateInfo.Major = App.user.getStringInfo("Major") + "("
				+ App.user.getStringInfo("EducationType") + ")";
		activateInfo.Grade = App.user.getStringInfo("Grade");

		activateInfo.DeviceSid = getDeviceSid();
		activateInfo.DeviceMAC = getDeviceMAC();
		activateInfo.DeviceModel = getDeviceModel();
		activateInfo.DeviceResolution = getDeviceResolution();
		activateInfo.DeviceDensity = getDeviceDensity();
		activateInfo.DeviceCpu = getDeviceCpu();
		activateInfo.SDKVersion = getSDKVersion();
		activateInfo.IPAddress = NetworkReceiver.IP;

		return activateInfo;
	}

	/**
	 * For example, "Processor\t: ARMv7" gives "ARMv7". The split needs at least one whitespace
	 * character after the colon, and the limit of 2 keeps any later colons in the value. A missing
	 * file or a read error gives an empty string.
	 */
	private String getDeviceCpu() {
		FileReader fRead = null;
		BufferedReader bReader = null;

		try {
			fRead = new FileReader("/proc/cpuinfo");
			bReader = new BufferedReader(fRead);

			// first line of /proc/cpuinfo is "name : value"; keep the value
			String[] array = bReader.readLine().split(":\\s+", 2);

			for (int i = 0; i < array.length; i++) {
			}
			return array[1];

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each reader is closed in its own try, so a failure closing one still lets the other
			// be attempted.
			if (fRead != null)
				try {
					fRead.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (bReader != null)
				try {
					bReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

		}
		return "";

	}

	/**
	 * Gives an empty string when the package lookup fails.
	 */
	private String getVersionName() {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();

			PackageInfo packageInfo = pm.getPackageInfo(
					context.getPackageName(), 0);

			versionName = packageInfo.versionName;

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Reads the telephony device id; a null id or any exception gives an empty string.
	 */
	private String getDeviceSid() {
		String DeviceSid = "";

		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			DeviceSid = tm.getDeviceId() == null ? "" : tm.getDeviceId();

		} catch (Exception e) {

		}

		return DeviceSid;
	}

	/**
	 * Gives the MAC from the Wi-Fi connection info, or an empty string when it is null or reading
	 * fails.
	 */
	private String getDeviceMAC() {
		String DeviceMAC = "";

		try {

			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();

			DeviceMAC = info.getMacAddress() == null ? "" : info
					.getMacAddress();
		} catch (Exception e) {

		}

		return DeviceMAC;
	}

	private String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * Joins width and height with "*", so 720 and 1280 give "720*1280".
	 */
	private String getDeviceResolution() {
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append(App.screenWidth);
		stringBuilder.append("*");
		stringBuilder.append(App.screenHeight);

		return stringBuilder.toString();
	}

	private String getDeviceDensity() {
		return App.density + "";
	}

	/**
	 * Build.VERSION.SDK is the API level as a string.
	 */
	private String getSDKVersion() {
		return android.os.Build.VERSION.SDK;
	}

}
