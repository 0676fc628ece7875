/*
 * Posts a reply to an existing topic and reports whether the server accepted it. sendPost and
 * sendAnswer both call postEvent, which sends the session key, title, content, board id and topic
 * id as JSON to the reply URL. parseJson then reads the result.
 */
package ufs.entity.bbs;

import android.content.Context;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.util.LogUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import ufs.conn.UFSUrlHelper;

public class ReplyTopicManager {

	public boolean sendPost(Context context, String topicId, String title,
			String content, String BoardId) {
		return parseJson(postEvent(context, topicId, title, content, BoardId));
	}
	public boolean sendAnswer(Context context,  String topicId, String title, String content, String BoardId) {
		return parseJson(postEvent(context, topicId, title, content, BoardId));
	}
	public String postEvent(Context context, String topicId, String Title, String Content, String BoardId){
		String jsonString = null;
		// After logout no request is sent; null is returned here, as it is for a non-OK response.
		if (!App.isLogout()) {
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("SessionKey", App.user.getUFSSesstionKey()));
			params.add(new BasicNameValuePair("Title", Title));
			params.add(new BasicNameValuePair("Content", Content));
			params.add(new BasicNameValuePair("BoardId", BoardId));
			params.add(new BasicNameValuePair("TopicId", topicId));
			ResponseInfo responseInfo = CSInteraction.getInstance().post(
					UFSUrlHelper.getUploadReplyUrl(),
					new CSParams(CSParams.ParamType.JSON, params));

			if (responseInfo.isResponseOK()) {
				jsonString = responseInfo.responseString;
			}
		}
		return jsonString;
	}
	/**
	 * Returns true only when the response parses and its Data is true; null, malformed or mistyped
	 * input is caught and gives false. Logging happens after a successful parse.
	 */
	public boolean parseJson(String jsonResponse){
		boolean isOK = false;
		try{
			JSONObject json = new JSONObject(jsonResponse);
			  LogUtil.e(ReplyTopicManager.class.getName(), jsonResponse);
				isOK = json.getBoolean("Data");
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return isOK;
	}
}
