/*
 * Lists the exercises of one course for the XTJ flavour: it posts the course id and the session
 * key to the exercise-list URL and maps each entry of the reply's Data array to a homework item.
 * Only the id and name are read from each entry. Any JSON failure makes parse return null, which
 * differs from the empty list produced by an empty Data array.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.conn.XBGYHomeworkUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class XBGY_XTJ_HomeworkManager extends BaseHomeworkManager {


    public XBGY_XTJ_HomeworkManager(Context context, String courseId) {
        super(context, courseId);
    }

    @Override
    protected String getResponseString(Bundle args) {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("CourseId", courseId));
        params.add(new BasicNameValuePair("SessionKey", App.user.getUFSSesstionKey()));
        ResponseInfo responseInfo = CSInteraction.getInstance().post(
                XBGYHomeworkUrlHelper.getExerciseListUrl(),
                new CSParams(CSParams.ParamType.JSON, params));
        // The response is not checked with isResponseOK here, so a failed request's body still
        // reaches parse, where non-JSON text or a missing Data array leads to null.
        return responseInfo.responseString;
    }

    @Override
    protected List<BaseHomework> parse(String responseString) {
        List<BaseHomework> homeworks = new ArrayList<BaseHomework>();
        try {
            JSONObject responseObject = new JSONObject(responseString);
            JSONArray dataArray = responseObject.getJSONArray("Data");
            for(int i = 0 ; i < dataArray.length() ; i++){
                JSONObject homeworkObject = dataArray.getJSONObject(i);
                // List entries are built as XBGY_JDCS_Homework objects even in this XTJ manager.
                XBGY_JDCS_Homework homework = new XBGY_JDCS_Homework();
                homework.id = ParserJSONUtil.getString("ExerciseId",homeworkObject);
                homework.title = ParserJSONUtil.getString("ExerciseName",homeworkObject);
                // No status is read from the reply; every listed exercise gets status 1.
                homework.status =  1;
                homeworks.add(homework);
            }
            return homeworks;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so callers must tell null (parse failure) apart from an
        // empty list (no exercises).
        return null;
    }
}
