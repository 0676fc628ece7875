/*
 * Homework list manager that passes type code 3 to its base and parses the list response into
 * ZSDX_WJDC_Homework entries tagged with that same code.
 */
package elearning.entity;

import android.content.Context;

import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZSDX_WJDC_HomeworkManager extends ZSDX_HomeworkManager {

	public ZSDX_WJDC_HomeworkManager(Context context, String courseId) {
		super(context, courseId, 3);
	}

	/**
	 * Each element of the required "Data" array becomes one homework, with the "Url" value stored
	 * as its id. Any exception, such as invalid JSON or a missing "Data" array, prints the trace
	 * and returns null instead of a partial list. Callers must therefore tell null apart from an
	 * empty list.
	 */
	@Override
	protected List<BaseHomework> parse(String responseString) {
		List<BaseHomework> results = new ArrayList<BaseHomework>();
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			JSONArray jsonArray = jsonObject.getJSONArray("Data");
			for (int i = 0; i < jsonArray.length(); i++) {
				// The outer object is no longer needed, so the variable is reused for the current
				// entry.
				jsonObject = jsonArray.getJSONObject(i);
				ZSDX_WJDC_Homework homework = new ZSDX_WJDC_Homework();
				homework.exerciseId = ParserJSONUtil.getString("ExerciseId",
						jsonObject);
				homework.title = ParserJSONUtil.getString("ExerciseName",
						jsonObject);
				homework.illustration = ParserJSONUtil.getString(
						"Illustration", jsonObject);
				homework.id = ParserJSONUtil.getString("Url", jsonObject);
				homework.type = 3;
				results.add(homework);
			}
			return results;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
			}
		}
		return null;
	}

}
