/*
 * Uploads answers for an error-question group and turns the server's reply into a graded content
 * object. upload posts the JSON built by the inherited initUploadJsonObject, keeps the response
 * body in a field, and calls clear() only after a successful post. getUploadResult reads that
 * stored body, so it must follow a successful upload on the same instance.
 */
package elearning.entity.err;

import android.content.Context;

import elearning.conn.QingShuHelperUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.entity.BaseHomework;
import elearning.entity.QS_HomeworkCacheManager;
import elearning.entity.QS_HomeworkContent;
import elearning.entity.question.QS_QuestionSetParser;
import elearning.util.DateUtil;
import elearning.util.ParserJSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class QSERR_HomeworkCacheManager extends QS_HomeworkCacheManager {
	/**
	 * Body of the latest successful upload. It is reset to null at the start of every upload, so a
	 * failed upload never leaves an older reply behind for getUploadResult.
	 */
	private String responseString;

	public QSERR_HomeworkCacheManager(Context context, String courseId,
			String categoryId) {
		super(context, courseId, categoryId);
	}

	@Override
	public boolean upload(BaseHomework homework) {
		responseString = null;
		QS_HomeworkContent content = (QS_HomeworkContent) homework.content;
		JSONObject jsonObject = initUploadJsonObject(content);
		// A null JSON object skips the network call entirely and the upload reports false.
		if (jsonObject != null) {
			CSInteraction connection = CSInteraction.getInstance();
			ResponseInfo responseInfo = connection.post(
					QingShuHelperUrlHelper.getUploadErrorExamAnswersUrl(),
					new CSParams(CSParams.ParamType.JSON, jsonObject.toString()));
			if (responseInfo.isResponseOK()) {
				responseString = responseInfo.responseString;
				clear();
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null, not a half-filled object, when no upload has succeeded (new JSONObject on a
	 * null body throws) or when the reply lacks the Data object or Questions array. Unlike the
	 * detail parser, it also reads the right-answer count and the comment.
	 */
	public QSERR_HomeworkContent getUploadResult() {
		QSERR_HomeworkContent examContent = new QSERR_HomeworkContent();
		try {
			JSONObject resultJsonObject = new JSONObject(responseString)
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
			examContent.rightQuestionNum = ParserJSONUtil.getInt(
					"RightAnswerNum", resultJsonObject);
			examContent.comment = ParserJSONUtil.getString("Comment",
					resultJsonObject);
			// The Questions array is wrapped as [{"Questions": [...]}] so that
			// QS_QuestionSetParser receives an array holding one object.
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
