/*
 * Loads the homework list for a course: the request is made by courseId, the base class's result
 * is used when the response is not OK, and parse maps each entry of the data array to a
 * DZKD_Homework.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import elearning.conn.DZKD_HomeworkUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.ResponseInfo;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DZKD_Homework信息管理. 
 */
public class DZKD_HomeworkManager extends BaseHomeworkManager {

    public DZKD_HomeworkManager(Context context, String courseId) {
        super(context, courseId);
    }

    @Override
    protected String getResponseString(Bundle params) {
        String result = "";
        ResponseInfo info = CSInteraction.getInstance().get(DZKD_HomeworkUrlHelper.getHomeworkInfosRequestUrl(courseId), null);
        if(info.isResponseOK()) result = info.responseString;
        else result = super.getResponseString(params);
        return result;
    }
    
    @Override
    protected List<BaseHomework> parse(String responseString) {
        List<BaseHomework> list = new ArrayList<BaseHomework>();
        try {
            JSONArray parentJSON = new JSONObject(responseString).getJSONArray("data");
            for (int i = 0; i < parentJSON.length(); i++) {
                JSONObject item = parentJSON.getJSONObject(i);
                DZKD_Homework homework = new DZKD_Homework();
                // Entries whose lessonStatus is locked are left out of the list.
                if(ParserJSONUtil.getString("lessonStatus", item).equals("locked")) continue;
                homework.id = ParserJSONUtil.getString("examId", item);
                homework.title = ParserJSONUtil.getString("examName", item);
                // Minutes become milliseconds, e.g. 45 gives 2,700,000.
                homework.restrictedTime = 60*1000*ParserJSONUtil.getInt("minutes", item);
                // finalScore is kept as a string.
                homework.tokenScore = ParserJSONUtil.getString("finalScore", item);
                list.add(homework);
            }
        } catch (Exception e) {
            // Any failure returns null and drops the entries already parsed.
            e.printStackTrace();
            return null;
        }
        return list;
    }
    
}
