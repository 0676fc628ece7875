/*
 * Lists the quizzes of one course for the ZJCS flavour: it posts the course id and the student's
 * study number, and maps each element of the reply's data array to a homework item. Each item
 * carries scores, status and timing fields read with ParserJSONUtil. A JSON failure makes parse
 * return null, unlike the empty list produced by an empty array.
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

public class XBGY_ZJCS_HomeworkManager extends BaseHomeworkManager {


    public XBGY_ZJCS_HomeworkManager(Context context, String courseId) {
        super(context,courseId);
    }

    @Override
    protected String getResponseString(Bundle args) {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("CourseId", courseId));
        // This flavour identifies the user by study number rather than by the session key used in
        // the XTJ list request.
        params.add(new BasicNameValuePair("StudentName",App.user.getStudyNumber()));
        ResponseInfo responseInfo = CSInteraction.getInstance().post(
                XBGYHomeworkUrlHelper.getExamListUrl(),
                new CSParams(CSParams.ParamType.JSON, params));
        // The response status is not checked, so a failed request's body reaches parse, which
        // returns null if that body is not the expected JSON.
        return responseInfo.responseString;
    }

    @Override
    protected List<BaseHomework> parse(String responseString) {
        List<BaseHomework> examPapers = new ArrayList<BaseHomework>();
        try {
            JSONObject responseObject = new JSONObject(responseString);
            JSONArray dataArray = responseObject.getJSONArray("data");

            for(int i = 0 ; i < dataArray.length() ; i++){
                JSONObject examObject = dataArray.getJSONObject(i);
                // Entries are built as XBGY_JDCS_Homework, the same item class the XTJ list uses.
                XBGY_JDCS_Homework examPaper = new XBGY_JDCS_Homework();
                examPaper.id = ParserJSONUtil.getString("quizId",examObject);
                examPaper.title = ParserJSONUtil.getString("quizTitle",examObject);
                examPaper.totalScore = ParserJSONUtil.getInt("totalScore",examObject);
                // The student's score is kept as a string, while totalScore is read as an int.
                examPaper.tokenScore =  ParserJSONUtil.getString("studentScore", examObject);
                // Status comes from the reply here, whereas the XTJ list sets every status to 1.
                examPaper.status =  ParserJSONUtil.getInt("status", examObject);
                examPaper.submitTime = ParserJSONUtil.getLong("updatedTime" ,examObject);
                examPaper.startTime = ParserJSONUtil.getLong("startTime", examObject);
                examPaper.endTime = ParserJSONUtil.getLong("endTime", examObject);
                // The reply's totalTime is stored as restrictedTime.
                examPaper.restrictedTime = ParserJSONUtil.getInt("totalTime", examObject);
                examPapers.add(examPaper);
            }
            return examPapers;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so null means a parse failure and an empty list means
        // no quizzes.
        return null;
    }


}
