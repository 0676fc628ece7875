/*
 * Fetches and parses the content of one exam. It mirrors the exercise content manager but posts
 * ExamId to the exam detail URL. parse reads only Id, Name and the question groups, so latestScore
 * and hasCompleted stay as BaseHomeworkContent sets them.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.conn.QSXT_HomeworkUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class QSXT_QMKS_HomeworkContentManager extends
		BaseHomeworkContentManager {
	public QSXT_QMKS_HomeworkContentManager(Context context, String courseId,
			String homeworkId) {
		super(context, courseId, homeworkId, null);
	}

	@Override
	protected String getResponseString(Bundle params) {
		String responseString = null;

		List<BasicNameValuePair> listValuePairs = new ArrayList<BasicNameValuePair>();
		listValuePairs.add(new BasicNameValuePair("SessionKey",
				App.user.getUFSSesstionKey()));
		listValuePairs.add(new BasicNameValuePair("ExamId", homeworkId));
		listValuePairs.add(new BasicNameValuePair("CourseId", courseId));
		ResponseInfo responseInfo = CSInteraction.getInstance().post(
				QSXT_HomeworkUrlHelper.getExamDetailUrl(),
				new CSParams(CSParams.ParamType.JSON, listValuePairs));
		// A non-OK response returns null, with no fallback.
		if (responseInfo.isResponseOK()) {
			responseString = responseInfo.responseString;
		}
		return responseString;
	}

	@Override
	protected BaseHomeworkContent parse(String responseString) {
		BaseHomeworkContent examContent = new BaseHomeworkContent();
		try {
			JSONObject dataObject = new JSONObject(responseString)
					.getJSONObject("Data");
			examContent.id = ParserJSONUtil.getString("Id", dataObject);
			examContent.title = ParserJSONUtil.getString("Name", dataObject);
			// Question groups are optional; a missing or null entry leaves the question list
			// untouched.
			if (dataObject.has("QuestionGroups")
					&& !dataObject.isNull("QuestionGroups")) {
				QSXT_QuestionParser parser = new QSXT_QuestionParser();
				examContent.questions = parser.parseQuestionGroups(dataObject
						.getJSONArray("QuestionGroups"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as a missing Data object or a missing SubQuestions array inside
			// a group, gives null content.
			examContent = null;
		}
		return examContent;
	}

}
