/*
 * Fetches a submitted paper with its scores and turns it into a ZGDZ_HomeworkContent.
 * getResponseString posts a JSON request with the user's session key and the content id, and falls
 * back to the base class on failure. parse reads the "Data" object into score and timing fields
 * and hands QuestionGroups to ZGDZ_QuestionSetParser.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.conn.ZGDZ_HomeworkUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.entity.question.ZGDZ_QuestionSetParser;
import elearning.util.DateUtil;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ZGDZ_HomeworkAnswerManager extends BaseHomeworkAnswerManager {

	public ZGDZ_HomeworkAnswerManager(Context context, String courseId,
			String workId) {
		super(context, courseId, workId);
	}

	protected String getResponseString(Bundle bundle) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("SessionKey", App.user
				.getCollegeSesstionKey()));
		params.add(new BasicNameValuePair("Format", "0"));
		params.add(new BasicNameValuePair("ContentId", homeworkId));
		// IsTaking is sent as false, with Format "0", for this request.
		params.add(new BasicNameValuePair("IsTaking", "false"));
		ResponseInfo responseInfo = CSInteraction.getInstance().post(
				ZGDZ_HomeworkUrlHelper.getExamContentRequestUrl(),
				new CSParams(CSParams.ParamType.JSON, params));
		// If the request fails, the base class's getResponseString supplies the text.
		if (responseInfo.isResponseOK()) {
			return responseInfo.responseString;
		} else {
			return super.getResponseString(bundle);
		}
	}

	protected BaseHomeworkAnswer parse(String jsonString) {
		ZGDZ_HomeworkContent content = new ZGDZ_HomeworkContent();
		try {
			// All fields are read from the nested "Data" object. A reply without it throws and
			// gives null.
			JSONObject jsonObject = (new JSONObject(jsonString))
					.getJSONObject("Data");

			content.id = ParserJSONUtil.getString("Id", jsonObject);
			content.settingId = ParserJSONUtil
					.getString("SettingId", jsonObject);
			content.testPaperContentId = ParserJSONUtil.getString(
					"TestPaperContentId", jsonObject);
			content.title = ParserJSONUtil.getString("Name", jsonObject);
			content.hasCompleted = ParserJSONUtil.getBoolean("IsSubmit",
					jsonObject);
			// submitTime is set only when the key is present. Otherwise it keeps its default.
			if (ParserJSONUtil.hasKey("SubmitTime", jsonObject)) {
				content.submitTime = DateUtil
						.transServerData2Long(ParserJSONUtil.getString(
								"SubmitTime", jsonObject));
			}
			content.score = ParserJSONUtil.getDouble("Score", jsonObject);
			content.scoreObjective = ParserJSONUtil.getDouble("ObjectiveScore",
					jsonObject);
			content.scoreSubjective = ParserJSONUtil.getDouble(
					"SubjectiveScore", jsonObject);
			content.tokenScore = ParserJSONUtil.getDouble("TakenScore",
					jsonObject);
			content.tokenObjectiveScore = ParserJSONUtil.getDouble(
					"ObjectiveTakenScore", jsonObject);
			content.tokenSubjectiveScore = ParserJSONUtil.getDouble(
					"SubjectiveTakenScore", jsonObject);

			content.type = ParserJSONUtil.getInt("PaperType", jsonObject);

			// Question groups are parsed only when the key exists and is not JSON null. Otherwise
			// questionSets stays unset.
			if (jsonObject.has("QuestionGroups")
					&& !jsonObject.isNull("QuestionGroups")) {
				content.questionSets = (new ZGDZ_QuestionSetParser()).parse(
						jsonObject.getJSONArray("QuestionGroups"));
			}

		} catch (Exception e) {
			// Any parse failure prints the stack trace and returns null, so callers get no partly
			// filled content.
			e.printStackTrace();
			return null;
		}
		return content;
	}
}
