/*
 * Loads one homework's questions: getResponseString fetches them by homeworkId and falls back to
 * the base class's result when the response is not OK, and parse reads the data array through
 * DZKD_QuestionParser.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import elearning.conn.DZKD_HomeworkUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.ResponseInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DZKD_HomeworkContent内容管理. 
 */
public class DZKD_HomeworkContentManager extends BaseHomeworkContentManager {

    public DZKD_HomeworkContentManager(Context context, String courseId, String homeworkId) {
        super(context, courseId, homeworkId);
    }

    @Override
    protected String getResponseString(Bundle params) {
        String result = "";
        // The request has no parameters; the Bundle is passed only to the fallback.
        ResponseInfo info = CSInteraction.getInstance().get(DZKD_HomeworkUrlHelper.getHomeworkContentRequestUrl(homeworkId), null);
        if(info.isResponseOK()) result = info.responseString;
        else result = super.getResponseString(params);
        return result;
    }
    
    @Override
    protected BaseHomeworkContent parse(String responseString) {
        DZKD_HomeworkContent content = new DZKD_HomeworkContent();
        try {
            JSONArray parentJSON = new JSONObject(responseString).getJSONArray("data");
            DZKD_QuestionParser parser = new DZKD_QuestionParser();
            content.questions = parser.parse(parentJSON);
            // Null, not empty content, is returned when no questions were parsed or parsing threw,
            // including when the parser itself returns null.
            if(content.questions == null || content.questions.length == 0) content = null;
        } catch (Exception e) {
            e.printStackTrace();
            content = null;
        }
        return content;
    }
    
}
