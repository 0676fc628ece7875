/*
 * Lists a course's type 1 exercises, turning each element of the Data array into a
 * ZSDX_KCZY_Homework with its exercise id, title, illustration, id and type.
 */
package elearning.entity;

import android.content.Context;

import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZSDX_KCZY_HomeworkManager extends ZSDX_HomeworkManager
{
	public ZSDX_KCZY_HomeworkManager(Context context, String courseId)
	{
		super(context, courseId, 1);
	}

	@Override
	protected List<BaseHomework> parse(String responseString)
	{
		List<BaseHomework> results = new ArrayList<BaseHomework>();

		try
		{
			// A missing Data array or any malformed element returns null for the whole list, not a
			// partial one.
			JSONArray jsonArray = new JSONObject(responseString).getJSONArray("Data");

			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				ZSDX_KCZY_Homework homework = new ZSDX_KCZY_Homework();

				homework.exerciseId = ParserJSONUtil.getString("ExerciseId", jsonObject);
				homework.title = ParserJSONUtil.getString("ExerciseName", jsonObject);
				homework.illustration = ParserJSONUtil.getString("Illustration", jsonObject);
				// The id comes from the Url field, separate from exerciseId.
				homework.id = ParserJSONUtil.getString("Url", jsonObject);
				// Type is fixed at 1, the same ExerciseType this manager requests.
				homework.type = 1;

				results.add(homework);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();

			return null;
		}

		return results;
	}
}
