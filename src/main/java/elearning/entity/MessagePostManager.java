/*
 * Posts a message to a topic for the logged-in user. The request is a JSON body holding the
 * session key, the user's name and phone number, and a sex code taken from the stored gender. The
 * method returns true only when the user is logged in and the server reports success.
 */
package elearning.entity;

import android.content.Context;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.http.UrlHelper;

import org.json.JSONObject;

public class MessagePostManager {
	public boolean sendPost(Context context,int topicID,String content){
		return postMessage(context,topicID,content);
	}
	private boolean postMessage(Context context, int topicId, String content) {
        boolean result = false;
        // When the user is logged out, nothing is sent and the result is false.
        if (!App.isLogout()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("SessionKey", App.user.getCollegeSesstionKey());
                jsonObject.put("Format", "0");
                jsonObject.put("Name", App.user.getStringInfo("Name"));
                jsonObject.put("TopicId", topicId);
                jsonObject.put("Content", content);
                // A gender of 女 gives 0, and any other value gives 1.
                jsonObject.put("Sex", App.user.getStringInfo("Gender").equals("女") ? 0 : 1);
                jsonObject.put("Email", "");
                jsonObject.put("QQ", "");
                jsonObject.put("Phone", App.user.getStringInfo("phone"));
                jsonObject.put("Ip", "");
            } catch (Exception e) {
                // The request is still sent if building the JSON fails, carrying whatever fields
                // were set before the failure.
                e.printStackTrace();
            }
            CSInteraction interaction = CSInteraction.getInstance();
            ResponseInfo info = interaction.post(UrlHelper.getLeaveMessageUrl(),
                    new CSParams(CSParams.ParamType.JSON, jsonObject.toString()));
            if (info.isResponseOK()) {
                result = true;
            }
        }
        return result;
    }
}
