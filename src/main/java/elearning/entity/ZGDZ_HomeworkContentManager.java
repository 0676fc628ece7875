/*
 * Fetches the content of one homework from the exam server and parses it into a
 * ZGDZ_HomeworkContent. getResponseString posts the session key, a fixed format, the homework id
 * as ContentId and an IsTaking flag. It returns the body when the response is OK and otherwise
 * hands over to the base class. parse reads the "Data" object into ids, title, submit state and
 * scores, and has ZGDZ_QuestionSetParser build the question sets. The settingId,
 * testPaperContentId, type and questionSets filled here are the values ZGDZ_HomeworkCacheManager
 * later reads to build its upload body.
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

public class ZGDZ_HomeworkContentManager extends BaseHomeworkContentManager {

	public ZGDZ_HomeworkContentManager(Context context, String courseId, String homeworkId) {
		super(context, courseId, homeworkId);
	}

	@Override
	protected String getResponseString(Bundle bundle) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("SessionKey", App.user.getCollegeSesstionKey()));
		params.add(new BasicNameValuePair("Format", "0"));
		params.add(new BasicNameValuePair("ContentId", homeworkId));
		params.add(new BasicNameValuePair("IsTaking", "true"));
		ResponseInfo responseInfo = CSInteraction.getInstance().post(
              ZGDZ_HomeworkUrlHelper.getExamContentRequestUrl(), new CSParams(CSParams.ParamType.JSON, params));
		if (responseInfo.isResponseOK()) {
            return responseInfo.responseString;
        } else {
            // On any response that is not OK, the base class's version supplies the string
            // instead.
            return super.getResponseString(bundle);
        }
	}

	/**
	 * Any exception, including a missing "Data" object or a body that is not JSON, makes this
	 * return null rather than part of a content object. SubmitTime is converted only when the key
	 * is present.
	 */
	@Override
	protected BaseHomeworkContent parse(String responseString) {
		ZGDZ_HomeworkContent homeworkContent = new ZGDZ_HomeworkContent();
		try{
			JSONObject jobject = new JSONObject(responseString);
			jobject = jobject.getJSONObject("Data");
			homeworkContent.id = ParserJSONUtil.getString("Id", jobject);
			homeworkContent.settingId = ParserJSONUtil.getString("SettingId", jobject);
			homeworkContent.testPaperContentId = ParserJSONUtil.getString("TestPaperContentId", jobject);
			homeworkContent.title = ParserJSONUtil.getString("Name", jobject);
			homeworkContent.hasCompleted = ParserJSONUtil.getBoolean("IsSubmit", jobject);
			if(ParserJSONUtil.hasKey("SubmitTime", jobject))
				homeworkContent.submitTime = DateUtil.transServerData2Long(ParserJSONUtil.getString("SubmitTime", jobject));
			homeworkContent.score = ParserJSONUtil.getDouble("Score", jobject);
			homeworkContent.scoreObjective = ParserJSONUtil.getDouble("ObjectiveScore", jobject);
			homeworkContent.scoreSubjective = ParserJSONUtil.getDouble("SubjectiveScore", jobject);
			homeworkContent.tokenScore = ParserJSONUtil.getDouble("TakenScore", jobject);
			homeworkContent.tokenObjectiveScore = ParserJSONUtil.getDouble("ObjectiveTakenScore", jobject);
			homeworkContent.tokenSubjectiveScore = ParserJSONUtil.getDouble("SubjectiveTakenScore", jobject);
			// PaperType becomes the content's type, which the cache manager sends back as "Type"
			// on upload.
			homeworkContent.type = ParserJSONUtil.getInt("PaperType", jobject);
			// When QuestionGroups is absent or JSON null, questionSets stays null instead of
			// becoming an empty array.
			if (jobject.has("QuestionGroups") && !jobject.isNull("QuestionGroups")) {
				ZGDZ_QuestionSetParser questionSetParser = new ZGDZ_QuestionSetParser();
				homeworkContent.questionSets = questionSetParser.parse(jobject.getJSONArray("QuestionGroups"));
			}
		}catch(Exception e){
			e.printStackTrace();
			homeworkContent = null;
		}
		return homeworkContent;
	}
	
}
