/*
 * Fetches one homework's questions from the server and turns them into a BaseHomeworkContent.
 * getResponseString posts the session key, homework id and course id, and returns null unless the
 * response is OK. parse reads the Data array through WHDX_QuestioParser.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.conn.WHDX_HomeworkUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class WHDX_HomeworkContentManager extends BaseHomeworkContentManager {



	public WHDX_HomeworkContentManager(Context context, String courseId, String homeworkId) {
		super(context, courseId, homeworkId);
	}

	@Override
	protected String getResponseString(Bundle bundle) {
		
		ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		parameters.add(new BasicNameValuePair("SessionKey", App.user.getCollegeSesstionKey()));
		parameters.add(new BasicNameValuePair("TaskBatch", homeworkId));
		parameters.add(new BasicNameValuePair("CourseId", courseId));
		ResponseInfo responseInfo = CSInteraction.getInstance().post(WHDX_HomeworkUrlHelper.getExamDetailUrl(),
				new CSParams(CSParams.ParamType.JSON, parameters));
		return responseInfo.isResponseOK() ? responseInfo.responseString : null;
	}

	@Override
	protected BaseHomeworkContent parse(String responseString) {
		BaseHomeworkContent result = new BaseHomeworkContent();
		// The id is set before parsing, but any exception during parsing replaces the whole result
		// with null.
		result.id = homeworkId;
		
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			JSONArray jsonArray = jsonObject.getJSONArray("Data");
			WHDX_QuestioParser parser = new WHDX_QuestioParser();
			result.questions = parser.parseQuestions(jsonArray);
		} catch (Exception e) {
			result = null;
		}
		
		
		return result;
	}
	
}
