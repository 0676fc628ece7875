/*
 * Fetches one page of a user's notifications of a given type, through a single shared instance. It
 * reuses LineMessageManager's parsing, and with it the update of the stored last-seen time, but
 * overrides canPushMsg so the user's push setting never blocks it.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class LineMsgGetterManager extends LineMessageManager {
    private static String GET_URL = LINE_HOST
            + "/lineService/getUserNotification";
    private static final int DEFAULT_PAGE_SIZE = 10;
    private static LineMsgGetterManager instance;

    private int pageSize = DEFAULT_PAGE_SIZE;

    private LineMsgGetterManager(Context context) {
        super(context);
    }

    /**
     * Synchronized so concurrent first calls build only one instance; the context passed first is
     * the one kept.
     */
    public synchronized static LineMsgGetterManager getInstance(Context context) {
        if (instance == null) {
            instance = new LineMsgGetterManager(context);
        }
        return instance;
    }

    @Override
    protected boolean canPushMsg() {
        return true;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    protected String getResponseString(Bundle params) {
        List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
        paramList.add(new BasicNameValuePair("qyffUserId", App.qyffId + ""));
        // TypeId and PageIndex come from the caller's Bundle; a missing key gives null.
        paramList.add(new BasicNameValuePair("typeId", params
                .getString("TypeId")));
        paramList.add(new BasicNameValuePair("pageSize", this.pageSize + ""));
        paramList.add(new BasicNameValuePair("pageIndex", params
                .getString("PageIndex")));
        ResponseInfo responseInfo = CSInteraction.getInstance().post(GET_URL,
                new CSParams(CSParams.ParamType.JSON, paramList));
        if (responseInfo.isResponseOK()) {
            return responseInfo.responseString;
        } else {
            // Returns null on failure instead of the base fallback used by the polling request.
            return null;
        }
    }

    @Override
    protected List<LineMessage> parse(String data) {
        return super.parse(data);
    }
}
