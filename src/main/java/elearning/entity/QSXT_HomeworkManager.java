/*
 * Loads one page of a course's exercise list. getResponseString posts the session key, the course
 * id, the page index and a fixed page size of 10. If the post fails, it falls back to the base
 * class's response. parse then builds one QSXT_Homework for each element of the Data array.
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

public class QSXT_HomeworkManager extends BaseHomeworkManager {

	public QSXT_HomeworkManager(Context context, String courseId) {
		super(context, courseId);
	}

	@Override
	protected String getResponseString(Bundle params) {
		String responseString = null ;
		
		List<BasicNameValuePair> listValuePairs = new ArrayList<BasicNameValuePair>( );
		listValuePairs.add(new BasicNameValuePair("SessionKey", App.user.getUFSSesstionKey())) ;
		listValuePairs.add(new BasicNameValuePair("CourseId", courseId)) ;
		// Bundle.getInt returns 0 when PageIndex is absent, so a missing key requests page 0.
		listValuePairs.add(new BasicNameValuePair("PageIndex", ""+params.getInt("PageIndex"))) ;
		listValuePairs.add(new BasicNameValuePair("PageSize", "10")) ;
		ResponseInfo responseInfo = CSInteraction.getInstance().post(QSXT_HomeworkUrlHelper.getExerciseListUrl(), new CSParams(CSParams.ParamType.JSON , listValuePairs)) ;
		
		if (responseInfo.isResponseOK()) {
			responseString = responseInfo.responseString;
		}else{
			// Unlike the content managers, a failed post is not turned into null here; the base
			// class decides what to return.
			responseString = super.getResponseString(params);
		}
		return responseString ;
	}

	@Override
	protected List<BaseHomework> parse(String responseString) {
		List<BaseHomework> homeworkLists = new ArrayList<BaseHomework>();
		try {
			JSONArray dataArray = new JSONObject(responseString)
					.getJSONArray("Data");
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject object = dataArray.getJSONObject(i);
				QSXT_Homework homework = new QSXT_Homework();
				homework.id = ParserJSONUtil.getString("ExerciseId", object);
				homework.title = ParserJSONUtil.getString("ExerciseName", object);
				homework.totalScore = ParserJSONUtil.getInt("TotalScore", object);
				// The integer score is stored as text, so a StudentScore of 85 becomes "85".
				homework.tokenScore = ParserJSONUtil.getInt("StudentScore", object) + "" ;
				homework.submitTime = DateUtil.transServerData2Long(ParserJSONUtil.getString("SubmitTime", object)) ;
				homeworkLists.add(homework);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null, which callers can tell apart from the empty list produced
			// by an empty Data array.
			homeworkLists = null;
		}
		return homeworkLists;
	}

}
