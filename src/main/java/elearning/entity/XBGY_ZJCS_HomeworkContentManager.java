/*
 * Loads one quiz's detail for the ZJCS flavour: it posts the student's study number, the quiz id
 * and the course id, then parses the reply into a BaseHomeworkContent. getResponseString returns
 * null when the response is not OK. parse reads the lowercase data object's quizId, quizTitle and
 * updatedTime, and hands questionInfos to XBGY_QuestionParser.parseQuestions. Any exception yields
 * null.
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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class XBGY_ZJCS_HomeworkContentManager extends BaseHomeworkContentManager {


    public XBGY_ZJCS_HomeworkContentManager(Context context, String courseId, String homeworkId) {
        super(context, courseId, homeworkId);
    }

    @Override
    protected String getResponseString(Bundle args) {

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("StudentName", App.user.getStudyNumber()));
        params.add(new BasicNameValuePair("QuizId", homeworkId));
        params.add(new BasicNameValuePair("CourseId", courseId));

        ResponseInfo resopnseInfo = CSInteraction.getInstance()
                .post(XBGYHomeworkUrlHelper.getExamDetailUrl(), new CSParams(CSParams.ParamType.JSON, params));
        // Null marks a failed request, so no error body reaches parse.
        return resopnseInfo.isResponseOK() ? resopnseInfo.responseString : null;
    }

    @Override
    protected BaseHomeworkContent parse(String contentString) {
        BaseHomeworkContent examContent = new BaseHomeworkContent();
        try {
            JSONObject contentObject = new JSONObject(contentString);
            // This reply uses lowercase "data", unlike the XTJ reply's "Data"; getJSONObject
            // throws if the key is absent.
            JSONObject dataObject = contentObject.getJSONObject("data");
            examContent.id = ParserJSONUtil.getString("quizId", dataObject);
            examContent.title = ParserJSONUtil.getString("quizTitle", dataObject);
            examContent.submitTime = ParserJSONUtil.getLong("updatedTime", dataObject);
            // A missing or null questionInfos leaves questions unset; the cache manager's getCache
            // then fails on the null array and returns the content as is.
            if (dataObject.has("questionInfos") && !dataObject.isNull("questionInfos")){
                examContent.questions = new XBGY_QuestionParser().parseQuestions(dataObject.getJSONArray("questionInfos"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure returns null instead of partial content.
            examContent = null;
        }
        return examContent;
    }



}
