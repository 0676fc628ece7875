/*
 * Marks one notification as read for the current qyff user through a single shared instance:
 * getResponseString posts the notification id from the Bundle's id entry, and parse reports
 * success as a Boolean.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LineMsgUpdateManager extends AbstractManager<Boolean> {
    private static String UPDATE_URL = LineMessageManager.LINE_HOST
            + "/lineService/readUserNotification";
    private static LineMsgUpdateManager instance;

    private LineMsgUpdateManager(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy creation; later calls return the same instance whatever context they pass.
     */
    public synchronized static LineMsgUpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new LineMsgUpdateManager(context);
        }
        return instance;
    }

    @Override
    protected String getResponseString(Bundle params) {
        List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
        paramList.add(new BasicNameValuePair("qyffUserId", App.qyffId + ""));
        paramList.add(new BasicNameValuePair("notificationId", params
                .getString("id")));

        ResponseInfo responseInfo = CSInteraction.getInstance().post(
                UPDATE_URL, new CSParams(CSParams.ParamType.JSON, paramList));
        if (responseInfo.isResponseOK()) {
            return responseInfo.responseString;
        } else {
            // On a failed response the base class's getResponseString is used instead.
            return super.getResponseString(params);
        }
    }

    @Override
    protected Boolean parse(String data) {
        // Success means an hr field equal to 0: {"hr":0} gives true, {"hr":1} gives false, and
        // text that is not JSON gives false.
        Boolean success = false;
        try {
            JSONObject object = new JSONObject(data);
            int hr = ParserJSONUtil.getInt("hr", object);
            if (hr == 0) {
                success = true;
            } else {
                success = false;
            }
        } catch (Exception e) {
            success = false;
        }
        return success;
    }
}
