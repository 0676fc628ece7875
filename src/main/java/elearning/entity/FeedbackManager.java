/*
 * Sends user feedback: sendPost posts the qyff user id, the feedback type as TypeId and the text
 * as Title to the feedback upload URL, and returns whether the server response was OK.
 */
package elearning.entity;

import elearning.App;
import elearning.conn.QingShuHelperUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FeedbackManager
{

    public static boolean sendPost(String feedback, int feedbackType)
    {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("UserId", App.qyffId + ""));
        params.add(new BasicNameValuePair("TypeId", feedbackType + ""));
        // The feedback text goes in the Title field; no separate body field is sent.
        params.add(new BasicNameValuePair("Title", feedback));
        ResponseInfo responseInfo = CSInteraction.getInstance().post(QingShuHelperUrlHelper.getUploadUserFeedbackUrl(),
                                                                     new CSParams(CSParams.ParamType.JSON, params));
        return responseInfo.isResponseOK();
    }
}
