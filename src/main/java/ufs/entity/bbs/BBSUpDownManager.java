/*
 * Sends a vote on a reply and returns the resulting counts. getUpDownCount posts the session key,
 * the reply id and the UP value to the vote URL. parse then reads Up and Down from the Data
 * object.
 */
package ufs.entity.bbs;

import android.content.Context;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import ufs.conn.UFSUrlHelper;

public class BBSUpDownManager {

	/**
	 * Returns null after logout or a failed request, so callers must check before reading the
	 * counts.
	 */
	public BBSUpDownUFS getUpDownCount(Context context, String post_id, int up) {
		return parse(getFromNetWork(context, post_id, up));
	}

	private String getFromNetWork(Context context, String post_id, int up) {
		String response = null;
		if (!App.isLogout()) {
			ResponseInfo responseInfo = CSInteraction.getInstance().post(
					UFSUrlHelper.getVoteUrl(),
					new CSParams(CSParams.ParamType.JSON, generateParams(
							post_id, up)));
			if (responseInfo.isResponseOK()) {
				response = responseInfo.responseString;
			}
		}
		return response;
	}

	private static List<BasicNameValuePair> generateParams(String ReplyId, int UP) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		paramList.add(new BasicNameValuePair("SessionKey", App.user
				.getUFSSesstionKey()));
		paramList.add(new BasicNameValuePair("ReplyId", ReplyId));
		// The up argument is sent as text; 1 becomes "1".
		paramList.add(new BasicNameValuePair("UP", Integer.toString(UP)));
		return paramList;
	}

	private BBSUpDownUFS parse(String responseString) {
		BBSUpDownUFS dataUFS = new BBSUpDownUFS();
		// A null response gives null here, unlike the other parsers. A parse error is caught and
		// returns the counts object with whatever was set before it.
		if (responseString != null) {
			try {
				JSONObject jsonObject = new JSONObject(responseString);
				jsonObject = jsonObject.getJSONObject("Data");
				dataUFS.Up = ParserJSONUtil.getInt("Up", jsonObject);
				dataUFS.Down = ParserJSONUtil.getInt("Down", jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			dataUFS = null;
		}
		return dataUFS;
	}
}
