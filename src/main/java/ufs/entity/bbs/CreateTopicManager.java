/*
 * Creates a new topic on a board and reports whether the server accepted it. Both sendPost and
 * sendAnswer call postEvent, which posts the session key, title, content and board id as JSON.
 * They then pass its response to parseJson.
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

public class CreateTopicManager {

	public boolean sendPost(Context context, String title,
			String content, String BoardId) {
		return parseJson(postEvent(context, title, content, BoardId));
	}
	public boolean sendAnswer(Context context,  String title, String content, String BoardId) {
		return parseJson(postEvent(context, title, content, BoardId));
	}
	public String postEvent(Context context, String Title, String Content, String BoardId){
		String jsonString = null;
		// After logout no request is made and null is returned, the same as for a non-OK response.
		if (!App.isLogout()) {
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("SessionKey", App.user.getUFSSesstionKey()));
			params.add(new BasicNameValuePair("Title", Title));
			params.add(new BasicNameValuePair("Content", Content));
			params.add(new BasicNameValuePair("BoardId", BoardId));
			ResponseInfo responseInfo = CSInteraction.getInstance().post(
					UFSUrlHelper.getUploadTopicUrl(),
					new CSParams(CSParams.ParamType.JSON, params));

			if (responseInfo.isResponseOK()) {
				jsonString = responseInfo.responseString;
			}
		}
		return jsonString;
	}
	/**
	 * Returns the Data boolean. A null or malformed response, or one without a boolean Data, is
	 * caught and leaves false. The response is logged only after it parses.
	 */
	public boolean parseJson(String jsonResponse){
		boolean isOK = false;
		try{
			JSONObject json = new JSONObject(jsonResponse);
			  LogUtil.e(CreateTopicManager.class.getName(), jsonResponse);
				isOK = json.getBoolean("Data");
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return isOK;
	}
}
