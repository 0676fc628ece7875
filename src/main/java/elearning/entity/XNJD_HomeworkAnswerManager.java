/*
 * Loads a student's submitted-answer history for one homework with a GET to the history URL built
 * from the course and homework ids. If the response is not OK, it uses whatever the base class's
 * getResponseString supplies instead. parse treats the text as a JSON array and reads only its
 * first element: id, name, an "exNum" data value, and questions built by XNJD_QuestionParser.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import elearning.conn.XNJDHormworkUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.ResponseInfo;
import elearning.util.ParserJSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class XNJD_HomeworkAnswerManager extends BaseHomeworkAnswerManager {
    public XNJD_HomeworkAnswerManager(Context context, String courseId, String homeworkId) {
        super(context, courseId, homeworkId);
    }

    @Override
    protected String getResponseString(Bundle args) {
        ResponseInfo  responseInfo = CSInteraction.getInstance().get(
                XNJDHormworkUrlHelper.getHomeworkHistoryRequestUrl(courseId, homeworkId), null);
        return responseInfo.isResponseOK() ? responseInfo.responseString : super.getResponseString(args);
    }

    @Override
    protected BaseHomeworkAnswer parse(String responseString) {
        BaseHomeworkAnswer examContent = new BaseHomeworkAnswer();
        try {
            JSONArray array = new JSONArray(responseString);
            // Only the first element is used. An empty array makes getJSONObject throw, and parse
            // then returns null.
            JSONObject dataObject = array.getJSONObject(0);
            examContent.id = ParserJSONUtil.getString("id", dataObject);
            examContent.title = ParserJSONUtil.getString("name", dataObject);
            examContent.setData("exNum", ParserJSONUtil.getString("exNum", dataObject));
            examContent.questions =  new XNJD_QuestionParser().parse(dataObject);

        } catch (Exception e) {
            // Unlike the other managers, this catch logs nothing; every failure simply yields
            // null.
            examContent = null;
        }
        return examContent;
    }


}
