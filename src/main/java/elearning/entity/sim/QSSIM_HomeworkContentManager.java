/*
 * Loads one exam's detail for the current user and parses it into a QSSIM_HomeworkCotent holding
 * scores, submit state and question groups. getResponseString posts UserId and ExamId to the
 * exam-detail URL and returns the reply body only on success. parse expects a top-level Data
 * object and uses the same field mapping as QSSIM_HomeworkAnswerManager.
 */
package elearning.entity.sim;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.conn.QingShuHelperUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.CSParams.ParamType;
import elearning.connection.ResponseInfo;
import elearning.entity.BaseHomeworkContentManager;
import elearning.entity.QS_HomeworkContent;
import elearning.entity.question.QS_QuestionSetParser;
import elearning.util.DateUtil;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class QSSIM_HomeworkContentManager extends BaseHomeworkContentManager {

    public QSSIM_HomeworkContentManager(Context context, String courseId, String homeworkId) {
        super(context, courseId, homeworkId);
    }

    @Override
    protected String getResponseString(Bundle extra) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // UserId comes from the app-wide App.qyffId, so the request uses whichever user id is set
        // there at call time.
        params.add(new BasicNameValuePair("UserId", App.qyffId + ""));
        params.add(new BasicNameValuePair("ExamId", homeworkId));
        ResponseInfo response = CSInteraction.getInstance().post(QingShuHelperUrlHelper.getExamDetailUrl(), new CSParams(ParamType.JSON, params));
        if (response.isResponseOK()) {
            return response.responseString;
        } else {
            // Unlike the answer manager, a failed post yields null here instead of deferring to
            // the base class.
            return null;
        }
    }

    @Override
    protected QS_HomeworkContent parse(String responseString) {
        // Built as the subclass so the casts below can reach its score and submit-state fields.
        QS_HomeworkContent homeworkContent = new QSSIM_HomeworkCotent();
        
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            // A missing or non-object Data key throws, and the catch turns that into a null
            // result.
            JSONObject data = jsonObject.getJSONObject("Data");
            homeworkContent.id = ParserJSONUtil.getString("ExamId", data);
            homeworkContent.title = ParserJSONUtil.getString("Name", data);
            // DateUtil converts the server's SubmitTime text into the long stored in submitTime.
            homeworkContent.submitTime = DateUtil.transServerData2Long(ParserJSONUtil.getString("SubmitTime", data));
            ((QSSIM_HomeworkCotent) homeworkContent).submitState = ParserJSONUtil.getInt("SubmitState", data);
            ((QSSIM_HomeworkCotent) homeworkContent).score = ParserJSONUtil.getDouble("Score", data);
            ((QSSIM_HomeworkCotent) homeworkContent).scoreObjective = ParserJSONUtil.getDouble("ObjectiveScore", data);
            ((QSSIM_HomeworkCotent) homeworkContent).scoreSubjective = ParserJSONUtil.getDouble("SubjectiveScore", data);
            ((QSSIM_HomeworkCotent) homeworkContent).tokenScore = ParserJSONUtil.getDouble("TakenScore", data);
            ((QSSIM_HomeworkCotent) homeworkContent).tokenObjectiveScore = ParserJSONUtil.getDouble("ObjectiveTakenScore", data);
            ((QSSIM_HomeworkCotent) homeworkContent).tokenSubjectiveScore = ParserJSONUtil.getDouble("SubjectiveTakenScore", data);
            // An absent or JSON-null QuestionGroups leaves questionSets untouched, while a present
            // non-array value throws and makes the whole parse return null.
            if (data.has("QuestionGroups") && data.isNull("QuestionGroups") == false) {
                QS_QuestionSetParser questionGroupParser = new QS_QuestionSetParser();
                JSONArray questionGroups = data.getJSONArray("QuestionGroups");
                homeworkContent.questionSets = questionGroupParser.parse(questionGroups);
            }

            return homeworkContent;
        } catch (Exception e) {
            // Any exception prints its trace and returns null, so callers never receive partially
            // filled content.
            e.printStackTrace();
            return null;
        }
    }
}
