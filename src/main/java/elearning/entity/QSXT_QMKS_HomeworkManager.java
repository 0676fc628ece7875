/*
 * Loads one page of a course's exam list and turns each element of the reply's Data array into a
 * QSXT_QMKS_Homework. The request mirrors the exercise list but goes to the exam list URL, again
 * with a page size of 10 and a fallback to the base class on failure. parse stores the integer
 * Status, which drives the homework's availability checks, and derives the displayed score text
 * from it.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.conn.QSXT_HomeworkUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.util.DateUtil;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class QSXT_QMKS_HomeworkManager extends BaseHomeworkManager {

	public QSXT_QMKS_HomeworkManager(Context context, String courseId) {
		super(context, courseId, null);
	}

	@Override
	protected String getResponseString(Bundle params) {
		String responseString = null;

		List<BasicNameValuePair> listValuePairs = new ArrayList<BasicNameValuePair>();
		listValuePairs.add(new BasicNameValuePair("SessionKey",
				App.user.getUFSSesstionKey()));
		listValuePairs.add(new BasicNameValuePair("CourseId", courseId));
		// Bundle.getInt yields 0 for a missing PageIndex.
		listValuePairs.add(new BasicNameValuePair("PageIndex", ""
				+ params.getInt("PageIndex")));
		listValuePairs.add(new BasicNameValuePair("PageSize", "10"));
		ResponseInfo responseInfo = CSInteraction.getInstance().post(
				QSXT_HomeworkUrlHelper.getExamListUrl(),
				new CSParams(CSParams.ParamType.JSON, listValuePairs));

		if (responseInfo.isResponseOK()) {
			responseString = responseInfo.responseString;
		} else {
			responseString = super.getResponseString(params);
		}
		return responseString;
	}

	@Override
	protected List<BaseHomework> parse(String responseString) {
		List<BaseHomework> homeworkLists = new ArrayList<BaseHomework>();
		try {
			JSONArray dataArray = new JSONObject(responseString)
					.getJSONArray("Data");
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject object = dataArray.getJSONObject(i);
				QSXT_QMKS_Homework homework = new QSXT_QMKS_Homework();
				homework.id = ParserJSONUtil.getString("ExamId", object);
				homework.title = ParserJSONUtil.getString("ExamName", object);
				homework.totalScore = ParserJSONUtil.getInt("TotalScore", object);
				homework.timeSpend = ParserJSONUtil.getInt("TimeSpend", object) ;
				// Status -1, 0 and 1 each get a fixed label in place of a score. Any other value
				// shows StudentScore followed by a unit character, so status 2 with a score of 90
				// gives "90分".
				homework.status = ParserJSONUtil.getInt("Status", object) ;
				if(homework.status == -1){
					homework.tokenScore = "尚未答题" ;
				}else if(homework.status == 0){
					homework.tokenScore = "未提交" ;
				}else if(homework.status == 1){
					homework.tokenScore = "老师未批改" ;
				}else{
					homework.tokenScore = ParserJSONUtil.getInt("StudentScore", object) + "分" ;
				}
				
				// Each server time string is converted to a long by DateUtil.transServerData2Long.
				homework.endTime = DateUtil.transServerData2Long(ParserJSONUtil
						.getString("EndTime", object));
				homework.startTime = DateUtil
						.transServerData2Long(ParserJSONUtil.getString(
								"StartTime", object));
				// createTime takes the server's MarkTime value.
				homework.createTime = DateUtil
						.transServerData2Long(ParserJSONUtil.getString(
								"MarkTime", object));
				homework.submitTime = DateUtil
						.transServerData2Long(ParserJSONUtil.getString(
								"SubmitTime", object));
				homework.restrictedTime = ParserJSONUtil.getInt("Duration",
						object);
				homework.timeSpend = ParserJSONUtil.getInt("TimeSpend",
						object);
				homeworkLists.add(homework);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null instead of a partial list.
			homeworkLists = null;
		}
		return homeworkLists;
	}
}
