/*
 * Looks up the enterprise user id for the current school and student. getResponseString posts
 * CollegeUrl and StudentId as JSON to the collection server's /User/GetUserId and returns the body
 * only for an OK response, otherwise null. parse reads UserId from that body and falls back to -1.
 */
package elearning.data;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import elearning.App;
import elearning.conn.CollectionUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.entity.AbstractManager;
import elearning.util.ParserJSONUtil;

/**
 * 企业用户id(qyffId): 按学校与学号向采集服务器查询, 缓存服务器的回答; 取不到时为 -1
 */
public class QyffIdfManager extends AbstractManager<Integer> {

	public QyffIdfManager(Context context) {
		super(context, "QyffId");
	}

	/**
	 * Only positive ids count, so the -1 fallback from parse and 0 both read as unavailable.
	 */
	public static boolean isAvailable(int qyffId) {
		return qyffId > 0;
	}

	@Override
	protected String getResponseString(Bundle bundle) {
		JSONObject json = new JSONObject();
		try {
			json.put("CollegeUrl", App.collegeUrl);
			json.put("StudentId", App.user.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseInfo responseInfo = CSInteraction.getInstance().post(CollectionUrlHelper.getBaseUrl() + "/User/GetUserId",
				new CSParams(CSParams.ParamType.JSON, json.toString()));
		return responseInfo.isResponseOK() ? responseInfo.responseString : null;
	}

	@Override
	protected Integer parse(String strResponse) {
		try {
			// A null or malformed response makes the JSONObject constructor throw, which ends in
			// -1.
			return ParserJSONUtil.getInt("UserId", new JSONObject(strResponse));
		} catch (Exception e) {
			return -1;
		}
	}
}
