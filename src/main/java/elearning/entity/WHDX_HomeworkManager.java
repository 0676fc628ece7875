/*
 * Lists a course's homework from the server. getResponseString posts the course id and the college
 * session key. parse turns each Data entry into a WHDX_Homework with its status, scores, teacher
 * review and dates.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.conn.WHDX_HomeworkUrlHelper;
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

public class WHDX_HomeworkManager extends BaseHomeworkManager {
	public WHDX_HomeworkManager(Context context,String courseId) {
		super(context,courseId);
	}

	@Override
	protected String getResponseString(Bundle parameters) {
		
		List<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
		postParameters.add(new BasicNameValuePair("CourseId", courseId));
		postParameters.add(new BasicNameValuePair("SessionKey", App.user.getCollegeSesstionKey()));
		
		ResponseInfo responseInfo = CSInteraction.getInstance().post(WHDX_HomeworkUrlHelper.getExamListUrl(), new CSParams(CSParams.ParamType.JSON, postParameters));
		// The body is returned whatever the response status; parse returns null for a body that is
		// not the expected JSON.
		return responseInfo.responseString;
	}

	@Override
	protected List<BaseHomework>  parse(String responseString) {
		List<BaseHomework> result = new ArrayList<BaseHomework>();
		
		try {
			JSONArray jsonArray = new JSONObject(responseString).getJSONArray("Data");
			//遍历数组
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				
				//初始化到列表中
				WHDX_Homework item = new WHDX_Homework();
				
				item.id = ParserJSONUtil.getString("TaskBatch", jsonObject);
				// The title joins course name and batch id with no separator, so "Math" and "12"
				// give "Math12".
				item.title = ParserJSONUtil.getString("CourseName", jsonObject) + item.id;
				item.status = ParserJSONUtil.getInt("State", jsonObject);
				// Question and completion counts are kept as strings in the item's data bag, not
				// as fields.
				item.setData("QuestionNum", ParserJSONUtil.getString("QuestionNum", jsonObject));
				item.setData("CompleteNum", ParserJSONUtil.getString("CompleteNum", jsonObject));
				item.tokenScore = ParserJSONUtil.getString("TakenScore", jsonObject);
				item.submitTime = DateUtil.transServerData2Long(ParserJSONUtil.getString("SubmitTime", jsonObject));
				item.startTime = DateUtil.transServerData2Long(ParserJSONUtil.getString("CreatedTime", jsonObject));
				item.endTime = DateUtil.transServerData2Long(ParserJSONUtil.getString("EndTime", jsonObject));
				item.teacher= ParserJSONUtil.getString("TeacherName", jsonObject);
				item.appraiseText = ParserJSONUtil.getString("AppraiseText", jsonObject);
				item.appraiseTime = DateUtil.transServerData2Long(ParserJSONUtil.getString("AppraiseTime", jsonObject));
				
				result.add(item);
			}
		} catch (Exception e) {
			// Any failure throws away the partial list and returns null, which differs from the
			// empty list returned when Data is empty.
			e.printStackTrace();
			return null;
		}
		
		return result;
	}

	
}
