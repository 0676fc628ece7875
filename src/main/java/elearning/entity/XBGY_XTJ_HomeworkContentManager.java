/*
 * Loads one exercise's detail for the XTJ flavour: it posts the user's session key and the
 * exercise id, then turns the JSON reply into a BaseHomeworkContent. getResponseString returns the
 * raw text, or null when the response is not OK. parse reads the Data object's Id, Name and
 * QuestionGroups, and hands the groups to XBGY_XTJ_QuestionParser for flattening. Any failure
 * while parsing gives null, never a half-filled object.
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

public class XBGY_XTJ_HomeworkContentManager extends BaseHomeworkContentManager {


    public XBGY_XTJ_HomeworkContentManager(Context context, String courseId, String homeworkId) {
        super(context, courseId, homeworkId);
    }

    @Override
    protected String getResponseString(Bundle args) {

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("SessionKey", App.user.getUFSSesstionKey()));
        params.add(new BasicNameValuePair("ExerciseId", homeworkId));

        ResponseInfo resopnseInfo = CSInteraction.getInstance()
                .post(XBGYHomeworkUrlHelper.getExerciseDetailUrl(), new CSParams(CSParams.ParamType.JSON, params));
        // A failed request gives null, so an error body is never handed on as if it were exercise
        // JSON.
        return resopnseInfo.isResponseOK() ? resopnseInfo.responseString : null;
    }

    @Override
    protected BaseHomeworkContent parse(String contentString) {
        BaseHomeworkContent examContent = new BaseHomeworkContent();
        try {
            JSONObject contentObject = new JSONObject(contentString);
            JSONObject dataObject = contentObject.getJSONObject("Data");
            examContent.id = ParserJSONUtil.getString("Id", dataObject);
            examContent.title = ParserJSONUtil.getString("Name", dataObject);
            // If QuestionGroups is missing or JSON null, questions stays unset and the rest of the
            // content still parses.
            if (dataObject.has("QuestionGroups") && !dataObject.isNull("QuestionGroups")){
                examContent.questions = new XBGY_XTJ_QuestionParser().parseQuestionGroups(dataObject.getJSONArray("QuestionGroups"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception here yields null, including a missing Data object or a parser
            // exception from a malformed group.
            examContent = null;
        }
        return examContent;
    }


}
