/*
 * Homework list manager that passes type code 2 to its base and parses the list response into
 * ZSDX_ZJLX_Homework entries tagged with that code. Each entry's illustration is folded into its
 * title.
 */
package elearning.entity;

import android.content.Context;

import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZSDX_ZJLX_HomeworkManager extends ZSDX_HomeworkManager {

	public ZSDX_ZJLX_HomeworkManager(Context context, String courseId) {
		super(context, courseId, 2);
	}

	/**
	 * Each element of the required "Data" array becomes one homework, with the "Url" value as its
	 * id. Any exception prints the trace and returns null, not a partial or empty list.
	 */
	@Override
	protected List<BaseHomework> parse(String responseString) {
		List<BaseHomework> results = new ArrayList<BaseHomework>();
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			JSONArray jsonArray = jsonObject.getJSONArray("Data");
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				ZSDX_ZJLX_Homework homework = new ZSDX_ZJLX_Homework();
				homework.exerciseId = ParserJSONUtil.getString("ExerciseId",
						jsonObject);
				homework.title = ParserJSONUtil.getString("ExerciseName",
						jsonObject);
				homework.illustration = ParserJSONUtil.getString(
						"Illustration", jsonObject);
				// The illustration is appended to the title with no separator, so "Chapter 1" and
				// "Intro" give "Chapter 1Intro". This must run before the next line clears the
				// illustration.
				homework.title = homework.title + homework.illustration;
				homework.illustration = null;
				homework.id = ParserJSONUtil.getString("Url", jsonObject);
				homework.type = 2;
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
