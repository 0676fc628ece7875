/*
 * Fetches the current user's exam list for one category and parses each entry into a
 * QSSIM_Homework. The category id is fixed at construction and sent with every request. It is also
 * appended to the name passed to the base class, for example QSSIM_HomeworkManager_1 for category
 * 1, so each category gets its own name.
 */
package elearning.entity.sim;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.conn.QingShuHelperUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.CSParams.ParamType;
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

public class QSSIM_HomeworkManager extends BaseHomeworkManager {

	private int categoryId;

	public QSSIM_HomeworkManager(Context context, String courseId, int categoryId) {
		super(context, courseId, QSSIM_HomeworkManager.class.getSimpleName()
				+ "_" + categoryId);
		this.categoryId = categoryId;
	}

	@Override
	protected String getResponseString(Bundle extra) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("UserId", App.qyffId + ""));
		params.add(new BasicNameValuePair("CategoryId", categoryId + ""));

		ResponseInfo response = CSInteraction.getInstance().post(
				QingShuHelperUrlHelper.getExamListUrl(),
				new CSParams(ParamType.JSON, params));

		// Both branches return the body, so the body of a failed request is also handed on to be
		// parsed.
		if (response.isResponseOK()) {
			return response.responseString;
		} else {
			return response.responseString;
		}
	}

	@Override
	protected List<BaseHomework> parse(String responseString) {
		List<BaseHomework> homeworks = new ArrayList<BaseHomework>();

		try {
			JSONObject jsonObject = new JSONObject(responseString);
			// Data must be an array; each element becomes one homework, in server order.
			JSONArray data = jsonObject.getJSONArray("Data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject object = data.getJSONObject(i);
				BaseHomework homeowrk = new QSSIM_Homework();
				homeowrk.id = ParserJSONUtil.getString("ExamId", object);
				homeowrk.title = ParserJSONUtil.getString("Title", object);
				// tokenScore keeps the raw TakenSubjectiveScore string, while totalScore reads
				// SubjectiveScore as an int, so both reflect only the subjective part.
				homeowrk.tokenScore = ParserJSONUtil.getString("TakenSubjectiveScore", object);
				homeowrk.totalScore = ParserJSONUtil.getInt("SubjectiveScore",object);
				// SubmitState is stored on the subclass so that hasCompleted and canShowAnswer can
				// read it.
				homeowrk.submitTime = DateUtil.transServerData2Long(ParserJSONUtil.getString("SubmitTime", object));
				((QSSIM_Homework)homeowrk).submitState = ParserJSONUtil.getInt("SubmitState", object);
				homeworks.add(homeowrk);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any error discards the entries parsed so far and returns null rather than an empty
			// list, while an empty Data array returns an empty list.
			homeworks = null;
		}

		return homeworks;
	}

}
