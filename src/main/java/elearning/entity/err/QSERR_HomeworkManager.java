/*
 * Loads the list of error-question groups for one category of a course. getResponseString posts
 * the user id and category id and returns the body, and parse turns a body like that into
 * QSERR_Homework entries. The subclasses QSERR_EN_HomeworkManager and QSERR_PC_HomeworkManager fix
 * the category to 0 and 1.
 */
package elearning.entity.err;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.conn.QingShuHelperUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.entity.BaseHomework;
import elearning.entity.BaseHomeworkManager;
import elearning.util.DateUtil;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class QSERR_HomeworkManager extends BaseHomeworkManager {

	/**
	 * Sent to the server as the CategoryId parameter.
	 */
	private int categoryId;

	public QSERR_HomeworkManager(Context context, String courseId,
			int categoryId) {
		// The third argument combines the literal base class name with the category. For category
		// 1 it is "QSERR_HomeworkManager_1", so subclasses with different categories get different
		// values.
		super(context, courseId, QSERR_HomeworkManager.class.getSimpleName()
				+ "_" + categoryId);
		this.categoryId = categoryId;
	}

	@Override
	protected String getResponseString(Bundle bundle) {
		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		parameters.add(new BasicNameValuePair("UserId", App.qyffId + ""));
		parameters.add(new BasicNameValuePair("CategoryId", categoryId + ""));

		CSInteraction connection = CSInteraction.getInstance();
		ResponseInfo responseInfo = connection.post(
				QingShuHelperUrlHelper.getErrorExamListUrl(), new CSParams(
						CSParams.ParamType.JSON, parameters));
		// Both branches return the body, so an error reply still goes on to parse. There, any body
		// without a Data array makes the result null.
		if (responseInfo.isResponseOK()) {
			return responseInfo.responseString;
		} else {
			return responseInfo.responseString;
		}
	}

	@Override
	protected List<BaseHomework> parse(String notAllHomeworkStringResponse) {
		List<BaseHomework> notAllHomeworkArray = new ArrayList<BaseHomework>();
		try {
			// Each element of Data becomes one QSERR_Homework. The list reads its title from
			// "Title", while the detail parser reads "Name".
			JSONArray hwJsonArray = new JSONObject(notAllHomeworkStringResponse).getJSONArray("Data");
			for (int i = 0; i < hwJsonArray.length(); i++) {
				JSONObject hwJsonObject = hwJsonArray.getJSONObject(i);
				QSERR_Homework notAll = new QSERR_Homework();
				notAll.id = ParserJSONUtil.getString(
						"ErrorQuestionGroupId", hwJsonObject);
				notAll.title = ParserJSONUtil.getString(
						"Title", hwJsonObject);
				notAll.submitTime = DateUtil.transServerData2Long(ParserJSONUtil.getString("SubmitTime", hwJsonObject));			
				notAll.questionNum = ParserJSONUtil.getInt("QuestionNum", hwJsonObject);
				notAllHomeworkArray.add(notAll);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure on any element discards the entries parsed so far and returns null rather
			// than an empty list.
			notAllHomeworkArray = null;
		}
		return notAllHomeworkArray;
	}
}
