/*
 * Fetches a course's homework list and turns each JSON element into an XNJD_Homework. The base
 * class supplies the text when the request fails. Extra fields are kept in each item's data map.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import elearning.conn.XNJDHormworkUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XNJD_HomeworkManager extends BaseHomeworkManager {

	public XNJD_HomeworkManager(Context context, String courseId) {
		super(context, courseId);
	}

	protected String getResponseString(Bundle bundle) {
		ResponseInfo responseInfo = CSInteraction.getInstance().get(
				XNJDHormworkUrlHelper.getHomeworkListRequestUrl(courseId), null);
		// If the request fails, the base class's getResponseString supplies the text.
		if (responseInfo.isResponseOK()) {
			return responseInfo.responseString;
		} else {
			return super.getResponseString(bundle);
		}
	}

	protected List<BaseHomework> parse(String jsonString) {
		try {

			JSONArray jsonArray = new JSONArray(jsonString);
			List<BaseHomework> list = new ArrayList<BaseHomework>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				XNJD_Homework work = new XNJD_Homework();
				work.id = jsonObject.getString("id");
				work.courseId = jsonObject.getString("courseId");
				work.kgtNum = jsonObject.getInt("kgtNum");
				work.totalNum = jsonObject.getInt("totalNum");
				// The title is built from setNum. For example, 3 gives "第3次作业".
				work.title = "第"+jsonObject.getInt("setNum")+"次作业";
				work.totalScore = jsonObject.getInt("totalScore");

				work.setData("memo", jsonObject.getString("memo"));
				// "type" is read back by the cache manager and sent as homework_type on upload.
				work.setData("type", jsonObject.getString("type"));
				work.setData("term", jsonObject.getString("term"));
				list.add(work);
			}
			return list;

		} catch (Exception e) {
			// A missing key or a bad element returns null for the whole list, not a partial list.
			e.printStackTrace();
			return null;
		}
	}

}
