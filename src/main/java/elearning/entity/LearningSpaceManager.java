/*
 * Fetches the student's learning-space record: the college session key is posted with Format 0,
 * and the Data object's Batch, StudyKind, Subject and Term are copied into a LearningSpace.
 */
package elearning.entity;

import android.content.Context;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.http.UrlHelper;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LearningSpaceManager {
	private Context context;

	public LearningSpaceManager(Context context) {
		this.context = context;
	}

	public LearningSpace getLearningSpace() {
		return getLearningSpace(false);
	}

	/**
	 * Returns null when the user is logged out, the request fails or the reply cannot be parsed.
	 */
	public LearningSpace getLearningSpace(boolean isRefresh) {
		LearningSpace result = null;
		String data = getFromNetWork(false);
		if (data != null) {
			result = parser(data);
		}
		return result;
	}

	private String getFromNetWork(boolean isRefresh) {
		// Skips the request entirely once the user has logged out.
		if (App.isLogout()) {
			return null;
		}

		String data = null;
		ArrayList<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		paramList.add(new BasicNameValuePair("SessionKey", App.user
				.getCollegeSesstionKey()));
		paramList.add(new BasicNameValuePair("Format", "0"));
		ResponseInfo responseInfo = CSInteraction.getInstance().post(
				UrlHelper.getLearningSpaceURL(),
				new CSParams(CSParams.ParamType.JSON, paramList));
		if (responseInfo.isResponseOK()) {
			data = responseInfo.responseString;
		}
		return data;

	}

	private LearningSpace parser(String data) {
		LearningSpace result = null;
		// Any error, such as a missing Data object, resets the result to null instead of returning
		// a half-filled object.
		try {
			result = new LearningSpace();
			JSONObject json = new JSONObject(data).getJSONObject("Data");
			result.Batch = ParserJSONUtil.getString("Batch", json);
			result.StudyKind = ParserJSONUtil.getString("StudyKind", json);
			result.Subject = ParserJSONUtil.getString("Subject", json);
			result.Term = ParserJSONUtil.getString("Term", json);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}
}
