/*
 * Loads the signed-in user's exam schedule: getResponseString posts the UFS session key with
 * Format 0 to the exam-plan URL, and parse turns the Data array into ExamPlan objects with server
 * dates reformatted through DateUtil.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.http.UrlHelper;
import elearning.util.DateUtil;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExamPlanManager extends AbstractManager<List<ExamPlan>> {

	public ExamPlanManager(Context context) {
		super(context);
	}

	@Override
	protected String getResponseString(Bundle params) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		paramList.add(new BasicNameValuePair("SessionKey", App.user
				.getUFSSesstionKey()));
		paramList.add(new BasicNameValuePair("Format", "0"));

		ResponseInfo responseInfo = CSInteraction.getInstance().post(
				UrlHelper.getExamPlanUrl(),
				new CSParams(CSParams.ParamType.JSON, paramList));
		// On a failed response the base class's getResponseString supplies the string instead.
		if (responseInfo.isResponseOK()) {
			return responseInfo.responseString;
		} else {
			return super.getResponseString(params);
		}
	}

	@Override
	protected List<ExamPlan> parse(String data) {
		// Stays null if the text is not JSON or has no Data array, so callers must tell null apart
		// from an empty list.
		List<ExamPlan> examPlanList = null;
		try {
			JSONObject jo = new JSONObject(data);
			JSONArray dataArray = jo.getJSONArray("Data");
			examPlanList = new ArrayList<ExamPlan>();
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject planJson = dataArray.getJSONObject(i);
				ExamPlan examPlan = new ExamPlan();
				examPlan.courseId = ParserJSONUtil.getString("CourseCode", planJson);
				examPlan.courseName = ParserJSONUtil.getString("CourseName", planJson);
				examPlan.examPlace = ParserJSONUtil.getString("ExamAddress", planJson);
				examPlan.examSession = ParserJSONUtil.getString("ExamSession", planJson);
				examPlan.examDate = DateUtil
						.getDateFromMillis(DateUtil.transServerData2Long(ParserJSONUtil.getString(
								"ExamDate", planJson)));
				// Start and end are formatted separately and joined as start - end in examTime.
				String startTime = DateUtil.getTimeFromMillis(DateUtil.transServerData2Long(ParserJSONUtil.getString(
						"StartTime", planJson)));
				String endTime = DateUtil.getTimeFromMillis(DateUtil.transServerData2Long(ParserJSONUtil.getString("EndTime", planJson)));
				examPlan.examTime = startTime + " - " + endTime;

				examPlanList.add(examPlan);
			}
		} catch (Exception e) {
			// An error partway through keeps the plans already added: if entry 2 of 5 fails, the
			// list holds entries 0 and 1.
			e.printStackTrace();
		}
		return examPlanList;
	}
}
