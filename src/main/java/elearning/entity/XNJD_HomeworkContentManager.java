/*
 * Loads one homework's content and turns it into a BaseHomeworkContent. getResponseString falls
 * back to the base class when the request fails. parse first checks for a "completed" status
 * object, then reads the first element of a JSON array. Extra fields go into the data map, and the
 * questions come from XNJD_QuestionParser.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import elearning.conn.XNJDHormworkUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.ResponseInfo;
import elearning.util.ParserJSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class XNJD_HomeworkContentManager extends BaseHomeworkContentManager {

	public XNJD_HomeworkContentManager(Context context, String courseId,
			String homeworkId) {
		super(context, courseId, homeworkId);
	}

	protected String getResponseString(Bundle bundle) {
		ResponseInfo responseInfo = CSInteraction.getInstance().get(
				XNJDHormworkUrlHelper.getHomeworkRequestUrl(courseId,
						homeworkId), null);
		// If the request fails, the base class's getResponseString supplies the text.
		if (responseInfo.isResponseOK()) {
			return responseInfo.responseString;
		} else {
			return super.getResponseString(bundle);
		}
	}

	protected BaseHomeworkContent parse(String jsonString) {
		BaseHomeworkContent content = new BaseHomeworkContent();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// A completed reply returns content with only the flag and tips set. Any exception
			// here, such as the reply being an array, falls through to the array parse.
			if ("completed".equals(jsonObject.getString("status"))) {
				content.hasCompleted = true;
				content.completedTips = jsonObject.getString("info");
				return content;
			}
		} catch (Exception e) {
		}

		try {
			// Only the first element of the array is used.
			JSONObject jsonObject = (new JSONArray(jsonString))
					.getJSONObject(0);
			content.id = ParserJSONUtil.getString("id", jsonObject);
			content.title = ParserJSONUtil.getString("name", jsonObject);
			content.setData("exNum",
					ParserJSONUtil.getString("exNum", jsonObject));
			content.setData("repeatType",
					ParserJSONUtil.getString("repeatType", jsonObject));
			content.setData("courseUrl",
					ParserJSONUtil.getString("courseUrl", jsonObject));
			content.setData("all_ex",
					ParserJSONUtil.getString("includeExercise", jsonObject));
			content.setData("all_type",
					ParserJSONUtil.getString("allType", jsonObject));

			content.questions = (new XNJD_QuestionParser()).parse(jsonObject);
		} catch (Exception e) {
			// Any failure gives null rather than partly filled content.
			content = null;
		}
		return content;
	}

}
