/*
 * Converts between study-status date text and epoch milliseconds, formats millisecond durations as
 * day/hour/minute/second text, and downloads and parses per-course online activity score
 * statistics. Each download method fetches JSON with a GET through the shared CSInteraction
 * singleton. It then checks the transport state and the server's error envelope with hasError
 * before handing the body to parseOnlineScoreStat, and logs and returns null otherwise. Both
 * parsers catch every exception and return the items built before the failure. No instance fields
 * exist, so instances carry no state between calls.
 */
package elearning.entity;

import android.content.Context;
import android.util.Log;

import elearning.connection.CSInteraction;
import elearning.connection.ResponseInfo;
import elearning.http.UrlHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyStatusManager {

    public static final String VodStudyStatus_TAG = "VodStudyStatus";

    /**
     * 下载 学习状态 日期 格式 Oct 11, 2014 12:27:27 PM 转换为 long
     */
    public static long downloadDateToLong(String datetime) {
        // Stays 0 when the text does not match the pattern, so callers get the epoch instead of an
        // exception; a null argument makes parse throw NullPointerException, which this catch does
        // not handle.
        long longDate = 0;
        try {
            // A new formatter is built on every call because SimpleDateFormat is not thread-safe.
            // Locale.US lets the English month abbreviation and AM/PM marker parse whatever the
            // device language is. hh with a is a 12-hour clock, and the text is read in the
            // device's default time zone.
            SimpleDateFormat downloadDateFormator = new SimpleDateFormat("MMM d, yyyy hh:mm:ss a", Locale.US);
            Date date = downloadDateFormator.parse(datetime);
            longDate = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return longDate;
    }

    /**
     * long 转换为 课程状态拼接字符串
     */
    private static String longToUploadDate(long longDatetime) {
        // Produces a four-digit year, month and day, a hyphen, then 24-hour hours, minutes and
        // seconds, all zero-padded and in the default time zone.
        SimpleDateFormat uploadDateFromator = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
        Date d = new Date();
        d.setTime(longDatetime);
        Date d1 = new Date(longDatetime);
        return uploadDateFromator.format(d1);
    }

    /**
     * long 转换为 课程状态显示字符串
     */
    public static String longToLocalStartDate(long longDatetime) {
        // Locale.CHINA with literal year/month/day/hour/minute characters and a 24-hour clock;
        // seconds are dropped.
        SimpleDateFormat downloadDateFormator = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分", Locale.CHINA);
        Date d = new Date();
        d.setTime(longDatetime);
        Date d1 = new Date(longDatetime);
        return downloadDateFormator.format(d1);
    }

    /**
     * 解析失败时返回 0，避免抛出异常
     */
    public static int ParseToInt(String obj) {
        // Any text parseInt rejects, including null, surrounding spaces or a value beyond int
        // range, yields 0, so callers cannot tell a real 0 from bad input.
        Integer retVal;
        try {
            retVal = Integer.parseInt(obj);
        } catch (NumberFormatException e) {
            retVal = 0;
        }
        return retVal;
    }

    public static String longToTimeSpan(long diffInSeconds) {
        // The argument is treated as milliseconds and truncated to whole seconds before splitting
        // into units.
        diffInSeconds /= 1000;
        long[] diff = new long[4];
        // Each step keeps the remainder for its unit and feeds the quotient to the next. Example:
        // 93,784,000 ms gives 93784 s, so 4 s and 1563 min; that gives 3 min and 26 h; that gives
        // 2 h and 1 day, producing "1天 2小时 3分钟 4秒".
        diff[3] = (diffInSeconds >= 60 ? diffInSeconds % 60 : diffInSeconds);
        diff[2] = (diffInSeconds = (diffInSeconds / 60)) >= 60 ? diffInSeconds % 60 : diffInSeconds;
        diff[1] = (diffInSeconds = (diffInSeconds / 60)) >= 24 ? diffInSeconds % 24 : diffInSeconds;
        diff[0] = (diffInSeconds = (diffInSeconds / 24));
        String timeSpan = "";
        // Leading zero units are dropped, but smaller units are kept even when zero: 3,600,000 ms
        // gives "1小时 0分钟 0秒", and under one second gives "0秒".
        if (diff[0] != 0) {
            timeSpan = diff[0] + "天 "
                    + diff[1] + "小时 "
                    + diff[2] + "分钟 "
                    + diff[3] + "秒";
        } else if (diff[1] != 0) {
            timeSpan = diff[1] + "小时 "
                    + diff[2] + "分钟 "
                    + diff[3] + "秒";
        } else if (diff[2] != 0) {
            timeSpan = diff[2] + "分钟 "
                    + diff[3] + "秒";
        } else {
            timeSpan = diff[3] + "秒";
        }
        return timeSpan;
    }

    /**
     * Returns null on a non-OK response or an error envelope. A successful body that is not a JSON
     * array yields an empty list instead.
     */
    public List<OnlineScoreStat> downloadOnlineCurrentTermScoreStat(Context context, String term) {
        // 本学期在线学习统计
        List<OnlineScoreStat> statList = null;
        ResponseInfo responseInfo = CSInteraction.getInstance().get(UrlHelper.getOnlineActivityScoreStatCurrentTermUrl(term),
                null);
        // responseInfo is dereferenced directly, so get must return a non-null ResponseInfo.
        if (responseInfo.responseState == ResponseInfo.State.OK && !hasError(responseInfo.responseString)) {
            statList = parseOnlineScoreStat(responseInfo.responseString);
        } else {
            Log.e("downloadOnlineCurrentTermScoreStat", "responseInfo=" + responseInfo.responseString);
        }
        return statList;
    }

    /**
     * Same flow as the current-term download but without a term filter, returning an ArrayList.
     */
    public ArrayList<OnlineScoreStat> downloadOnlineFullTermScoreStat(Context context) {
        // 全学期在线学习统计
        ArrayList<OnlineScoreStat> statList = null;
        ResponseInfo responseInfo = CSInteraction.getInstance().get(UrlHelper.getOnlineActivityScoreStatAllTermUrl(), null);
        if (responseInfo.responseState == ResponseInfo.State.OK && !hasError(responseInfo.responseString)) {
            statList = parseOnlineScoreStat(responseInfo.responseString);
        } else {
            Log.e("downloadOnlineFullTermScoreStat", "responseInfo=" + responseInfo.responseString);
        }
        return statList;
    }

    /**
     * True only when the body is a JSON object whose "status" is exactly "error". A JSON array
     * body (the success shape the parser expects), non-JSON text, or an object without "status"
     * all land in the catch or fall through and count as no error.
     */
    private boolean hasError(String responseString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            //  if  failed,  return {"status":"error","error":{"errorType":"SYSTEM_ERROR","errorCode":"","errorMessage":"系统异常:future"}}
            String status = jsonObject.getString("status");
            if (status.equals("error")) {
                return true;
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Every element must carry all the keys read below; getInt and getString throw on a missing
     * key or a wrong type. That ends the loop, so if element index 2 lacks "score", only elements
     * 0 and 1 are returned.
     */
    private ArrayList<OnlineScoreStat> parseOnlineScoreStat(String responseString) {
        ArrayList<OnlineScoreStat> itemList = new ArrayList<OnlineScoreStat>();
        try {
            JSONArray jsonArray = new JSONArray(responseString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                OnlineScoreStat item = new OnlineScoreStat();
                item.onlineViewCourseNumber = jsonObject.getInt("onlineViewCourseNumber");
                item.onlineViewForumNumber = jsonObject.getInt("onlineViewForumNumber");
                item.onlineForumPostNumber = jsonObject.getInt("onlineForumPostNumber");
                item.score = jsonObject.getInt("score");
                item.totalScore = jsonObject.getInt("totalScore");
                item.courseName = jsonObject.getString("courseName");
                item.courseCode = jsonObject.getString("courseCode");
                item.term = jsonObject.getString("term");
                item.studyCenter = jsonObject.getString("studyCenter");
                item.centerCode = jsonObject.getString("centerCode");
                // id : {"studentId":"..."}
                item.studentId = jsonObject.getJSONObject("id").getString("studentId");
                itemList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemList;
    }

    /**
     * Each row is a positional array: index 1 is the course id, 2 and 3 the start and end text, 4
     * the type, 7 nid, 9 guid and 11 the title. Other indices are ignored.
     */
    private List<StudyStatus> parseVodStudyStatus(String responseString) {
        List<StudyStatus> itemList = new ArrayList<StudyStatus>();
        try {
            JSONArray jsonArray = new JSONArray(responseString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray jsonObject = jsonArray.getJSONArray(i);
                StudyStatus item = new StudyStatus();
                item.courseId = jsonObject.getInt(1);
                String startTime = jsonObject.getString(2);
                String endTime = jsonObject.getString(3);
                // Rows whose start or end is empty or the literal text "null" are skipped
                // entirely, so every returned item has both times set.
                if (!startTime.equals("null") && !"".equals(startTime) && !endTime.equals("null") && !"".equals(endTime)) {
                    item.startTime = downloadDateToLong(startTime);
                    item.endTime = downloadDateToLong(endTime);
                    item.courseType = jsonObject.getString(4);
                    item.nid = jsonObject.getInt(7);
                    item.guid = jsonObject.getLong(9);
                    item.title = jsonObject.getString(11) == null ? "" : jsonObject.getString(11);
                    item.uploaded = true; // current stat is uploaded.
                    itemList.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemList;
    }


}
