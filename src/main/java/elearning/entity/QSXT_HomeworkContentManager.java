/*
 * Fetches and parses the content of one exercise. getResponseString posts the session key,
 * exercise id and course id to the exercise detail URL. parse then turns the reply's Data object
 * into a BaseHomeworkContent whose questions come from QSXT_QuestionParser.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.conn.QSXT_HomeworkUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class QSXT_HomeworkContentManager extends BaseHomeworkContentManager {

	public QSXT_HomeworkContentManager(Context context, String courseId,
			String homeworkId) {
		super(context, courseId, homeworkId);
	}

	@Override
	protected String getResponseString(Bundle params) {
		String responseString = null;
		
		List<BasicNameValuePair> listValuePairs = new ArrayList<BasicNameValuePair>( );
		listValuePairs.add(new BasicNameValuePair("SessionKey", App.user.getUFSSesstionKey())) ;
		listValuePairs.add(new BasicNameValuePair("ExerciseId", homeworkId)) ;
		listValuePairs.add(new BasicNameValuePair("CourseId", courseId)) ;
		ResponseInfo responseInfo = CSInteraction.getInstance().post(QSXT_HomeworkUrlHelper.getExerciseDetailUrl(), new CSParams(CSParams.ParamType.JSON , listValuePairs)) ;
		
		// A non-OK response yields null here, with no fallback to the base class.
		if (responseInfo.isResponseOK()) {
			responseString = responseInfo.responseString;
		}
		return responseString;
	}

	@Override
	protected BaseHomeworkContent parse(String responseString) {
		BaseHomeworkContent examContent = new BaseHomeworkContent();
		try {
			JSONObject dataObject = new JSONObject(responseString)
					.getJSONObject("Data");
			examContent.id = ParserJSONUtil.getString("Id", dataObject);
			examContent.title = ParserJSONUtil.getString("Name",
					dataObject);
			examContent.latestScore = ParserJSONUtil.getString("LatestScore",
					dataObject);
			examContent.hasCompleted = ParserJSONUtil.getBoolean("IsTestFinished", dataObject) ;
			// Without a non-null QuestionGroups entry, questions keeps whatever
			// BaseHomeworkContent starts with.
			if (dataObject.has("QuestionGroups") && !dataObject.isNull("QuestionGroups")) {
				QSXT_QuestionParser parser =  new QSXT_QuestionParser() ;
				examContent.questions = parser.parseQuestionGroups(dataObject.getJSONArray("QuestionGroups"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure, including one thrown while parsing a question group, discards the
			// partial content and returns null.
			examContent = null;
		}
		return examContent;
	}

}
