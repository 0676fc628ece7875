/*
 * Sends discussion content to the server with the UFS session key: an image upload that returns
 * the server's Data string, and a topic or reply post that returns the server's Data flag. Both
 * return early when the user is logged out.
 */
package elearning.entity;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.http.UrlHelper;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DiscussSendManager {

    /**
     * Null when logged out, when the response is not OK or when its body cannot be parsed;
     * otherwise the Data value.
     */
    public static String getSendImagePostResult(String StrImg) {
        String obj = null;
        if (!App.isLogout()) {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("SessionKey", App.user.getUFSSesstionKey()));
            params.add(new BasicNameValuePair("StrImg", StrImg));

            CSInteraction csInteraction = CSInteraction.getInstance();
            String url = UrlHelper.getUploadImageUrl();
            CSParams csparams = new CSParams(CSParams.ParamType.JSON, params);
            ResponseInfo responseInfo = csInteraction.post(url, csparams);
            if (responseInfo.isResponseOK()) {
                try {
                    JSONObject json = new JSONObject(responseInfo.responseString);
                    obj = ParserJSONUtil.getString("Data", json);
                } catch (Exception e) {
                    obj = null;
                }
            }
        }
        return obj;
    }

    /**
     * The Boolean has three outcomes: false when logged out, when the response is not OK or when
     * building or sending throws; null when the response body cannot be parsed; otherwise the Data
     * flag.
     */
    public Boolean getSendPostResult(int curTag, String title, String content, ArrayList<String> tempList, String curPostInfoId) {
        Boolean obj = null;
        if (App.isLogout()) return false;
        try {
            JSONObject json = new JSONObject();
            json.put("SessionKey", App.user.getUFSSesstionKey());
            json.put("CourseId", App.currentCourse.id);
            json.put("Title", title);
            json.put("Content", content);
            // ImagePath is added only for a non-null, non-empty list, one array entry per string
            // in order.
            if (tempList != null && tempList.size() != 0) {
                JSONArray imageArr = new JSONArray();
                for (int i = 0; i < tempList.size(); i++) imageArr.put(tempList.get(i));
                json.put("ImagePath", imageArr);
            }

            ResponseInfo responseInfo = null;
            // curTag 0 creates a new topic; any other value posts a reply to curPostInfoId, which
            // is added as TopicId.
            if (curTag == 0) {
                CSInteraction csInteraction = CSInteraction.getInstance();
                String url = UrlHelper.getCreateTopicUrl();
                CSParams csparams = new CSParams(CSParams.ParamType.JSON, json.toString());
                responseInfo = csInteraction.post(url, csparams);
            } else {
                json.put("TopicId", curPostInfoId);
                CSInteraction csInteraction = CSInteraction.getInstance();
                String url = UrlHelper.getReplyTopicUrl();
                CSParams csparams = new CSParams(CSParams.ParamType.JSON, json.toString());
                responseInfo = csInteraction.post(url, csparams);
            }

            if (!responseInfo.isResponseOK()) obj = false;
            else {
                try {
                    JSONObject jobj = new JSONObject(responseInfo.responseString);
                    obj = ParserJSONUtil.getBoolean("Data", jobj);
                } catch (Exception e) {
                    // This inner catch keeps a parse failure at null instead of the outer catch's
                    // false.
                    obj = null;
                }
            }
        } catch (Exception e) {
            obj = false;
        }

        return obj;
    }

}
