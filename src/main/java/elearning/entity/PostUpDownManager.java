/*
 * Sends an up or down vote on a topic with the session key. It returns true only when the server
 * reports success.
 */
package elearning.entity;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.http.UrlHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PostUpDownManager {
    /**
     * typeId goes out as TopicType and upDownTypeId as UP, both as decimal strings.
     */
    public Boolean getUpDownResult(int typeId, int upDownTypeId, String topicId) {
        Boolean result;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("SessionKey", App.user.getUFSSesstionKey()));
        // 话题类型
        params.add(new BasicNameValuePair("TopicType", typeId + ""));
        // 话题id
        params.add(new BasicNameValuePair("TopicId", topicId));
        // 顶或踩
        params.add(new BasicNameValuePair("UP", upDownTypeId + ""));
        CSInteraction interaction = CSInteraction.getInstance();
        ResponseInfo info = interaction.post(UrlHelper.getUpDownUrl(), new CSParams(CSParams.ParamType.JSON, params));
        // Any unsuccessful response gives false. The reply body is never read.
        if (info.isResponseOK()) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
