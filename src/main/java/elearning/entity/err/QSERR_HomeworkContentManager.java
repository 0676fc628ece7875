/*
 * Fetches and parses the details of one error-question group. getResponseString posts the user id
 * and group id as JSON and returns the body. parse reads such a body's Data object into a
 * QSERR_HomeworkContent, including its question sets.
 */
package elearning.entity.err;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.conn.QingShuHelperUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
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

public class QSERR_HomeworkContentManager extends BaseHomeworkContentManager {
	public QSERR_HomeworkContentManager(Context context, String courseId,
			String examId) {
		super(context, courseId, examId);
	}

	@Override
	protected String getResponseString(Bundle bundle) {
		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		// App.qyffId + "" converts the id to a string. homeworkId is inherited from the base class
		// and names the group to fetch.
		parameters.add(new BasicNameValuePair("UserId", App.qyffId + ""));
		parameters.add(new BasicNameValuePair("ErrorQuestionGroupId",
				homeworkId));
		CSInteraction connection = CSInteraction.getInstance();
		ResponseInfo responseInfo = connection.post(
				QingShuHelperUrlHelper.getErrorExamDetailUrl(), new CSParams(
						CSParams.ParamType.JSON, parameters));
		// On a failed post, the error body is not returned; the method defers to the inherited
		// getResponseString instead.
		if (responseInfo.isResponseOK()) {
			return responseInfo.responseString;
		}
		return super.getResponseString(bundle);
	}

	@Override
	protected QS_HomeworkContent parse(String stringResponse) {
		QSERR_HomeworkContent examContent = new QSERR_HomeworkContent();
		try {
			JSONObject resultJsonObject = new JSONObject(stringResponse)
					.getJSONObject("Data");
			examContent.id = ParserJSONUtil.getString("ErrorQuestionGroupId",
					resultJsonObject);
			examContent.title = ParserJSONUtil.getString("Name",
					resultJsonObject);
			examContent.submitTime = DateUtil
					.transServerData2Long(ParserJSONUtil.getString(
							"SubmitTime", resultJsonObject));
			examContent.questionNum = ParserJSONUtil.getInt("QuestionNum",
					resultJsonObject);
			// The Questions array is wrapped in a one-element array of {"Questions": [...]} to
			// match the input shape QS_QuestionSetParser.parse takes.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Questions",
					resultJsonObject.getJSONArray("Questions"));
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(jsonObject);
			examContent.questionSets = (new QS_QuestionSetParser())
					.parse(jsonArray);
		} catch (Exception e) {
			e.printStackTrace();
			examContent = null;
		}
		return examContent;
	}
}
