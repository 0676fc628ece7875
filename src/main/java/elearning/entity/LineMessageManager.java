/*
 * Polls the line service for notifications newer than the last one seen by the current qyff user.
 * The newest pushed time is kept both in lastDate and in a private SharedPreferences file keyed by
 * the user id; each request reads the larger of the two, and parse moves it forward to the newest
 * message. Polling is skipped when the user's push setting is off. LineMsgGetterManager reuses
 * parse, so paging through messages also advances this stored time.
 */
package elearning.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import elearning.App;
import elearning.config.AppBuildConfig;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.constants.Constant;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LineMessageManager extends
        AbstractManager<java.util.List<LineMessage>> {
    public static final String SP_FILE_NAME = "LINEMESSAGE_POLLING_TIME";
    private static final long DEFAULT_LAST_DATE = 0;
    public static String LINE_HOST = AppBuildConfig.URL_LINE;
    private static String POLL_URL = LINE_HOST
            + "/lineService/pollingUserNotification";

    /**
     * Preferences file holding one last-seen time per qyff user id.
     */
    private SharedPreferences mSharedPreferences;
    // 最新消息的时间戳
    private long lastDate = DEFAULT_LAST_DATE;

    public LineMessageManager(Context context) {
        super(context);
        // Loads the stored time at construction, so lastDate starts from what earlier instances
        // saved.
        getLastUpdateTime(context);
    }

    @Override
    public java.util.List<LineMessage> getDataFromServer(Bundle params) {

        if (!this.canPushMsg()) {
            Log.i("LineMessageManager", "Cannot push message.");
            return null;
        } else {
            return super.getDataFromServer(params);
        }
    }

    /**
     * Reads this user's flag from the Constant.PUSH_TAG preferences; with no stored value, pushing
     * is allowed.
     */
    protected boolean canPushMsg() {
        SharedPreferences sp = this.context.getSharedPreferences(Constant.PUSH_TAG,
                Context.MODE_PRIVATE);
        return sp.getBoolean("" + App.qyffId, true);
    }

    private void getLastUpdateTime(Context context) {
        this.mSharedPreferences = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        this.lastDate = getLastDateFromSp();
    }

    private long getLastDateFromSp() {
        return this.mSharedPreferences.getLong("" + App.qyffId, 0);
    }

    /**
     * Only moves the time forward and writes it with commit, so an older or equal value changes
     * nothing.
     */
    private void updateLastTime(long date) {
        if (date > lastDate) {
            this.lastDate = date;
            this.mSharedPreferences.edit().putLong("" + App.qyffId, date)
                    .commit();
        }
    }

    /**
     * Takes the larger of memory and preferences, since another instance sharing the file may have
     * saved a newer time.
     */
    private long getNewLastDate() {
        long lastDateFromSp = this.getLastDateFromSp();
        lastDate = Math.max(lastDateFromSp, lastDate);
        return lastDate;
    }

    @Override
    protected String getResponseString(Bundle params) {
        List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
        // qyff账号
        paramList.add(new BasicNameValuePair("qyffUserId", App.qyffId + ""));
        // 上次轮询时间
        long curLastDate = getNewLastDate();
        // A known time is sent 1000 higher, so 5000 is sent as 6000; 0 means nothing has been seen
        // yet and is sent as is.
        paramList
                .add(new BasicNameValuePair(
                        "lastPollingTime",
                        (curLastDate != 0 ? (curLastDate + 1000) : curLastDate)
                                + ""));
        ResponseInfo responseInfo = CSInteraction.getInstance().post(
                POLL_URL, new CSParams(CSParams.ParamType.JSON, paramList));
        if (responseInfo.isResponseOK()) {
            return responseInfo.responseString;
        } else {
            return super.getResponseString(params);
        }
    }

    @Override
    protected List<LineMessage> parse(String data) {
        java.util.List<LineMessage> messageList = new ArrayList<LineMessage>();
        try {
            JSONObject jo = new JSONObject(data);
            JSONArray dataArray = jo.getJSONArray("data");
            // 当前最新日期
            long curLatestDate = lastDate;

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject msgObject = dataArray.getJSONObject(i);
                LineMessage msg = new LineMessage();
                msg.id = ParserJSONUtil.getInt("id", msgObject);
                msg.type = ParserJSONUtil.getInt("typeId", msgObject);
                msg.typeName = ParserJSONUtil.getString("typeName", msgObject);
                msg.title = ParserJSONUtil.getString("title", msgObject);
                msg.content = ParserJSONUtil.getString("content", msgObject);
                msg.extraContent = ParserJSONUtil.getString("extraContent", msgObject);
                msg.publishedTime = ParserJSONUtil.getLong("pushedTime", msgObject);
                msg.hasRead = ParserJSONUtil.getBoolean("hasRead", msgObject);
                curLatestDate = Math.max(curLatestDate, msg.publishedTime);
                messageList.add(msg);
            }

            updateLastTime(curLatestDate);

        } catch (Exception e) {
            // On a parse error the messages read so far are dropped and the base class's parse
            // result is returned, with the stored time untouched.
            return super.parse(data);
        }
        return messageList;
    }
}
