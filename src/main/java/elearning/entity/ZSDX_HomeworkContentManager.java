/*
 * Fetches one exercise's detail and turns it into ZSDX_HomeworkContent. getResponseString posts
 * the session key and exercise id as JSON and passes the body on only when the response is OK,
 * otherwise null. parse reads the Data object into id, title, latest score, completion flag, the
 * attempts text and the parsed question groups. The type given by the subclass affects only the
 * completion tip.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.conn.ZSDXHomeworkUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ZSDX_HomeworkContentManager extends BaseHomeworkContentManager
{
	private int type;

	public ZSDX_HomeworkContentManager(Context context, String bigId, String smallId, int type)
	{
		super(context, bigId, smallId);
		this.type = type;
	}

	@Override
	protected String getResponseString(Bundle savedInstanceState)
	{
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("SessionKey", App.user.getUFSSesstionKey()));
		params.add(new BasicNameValuePair("ExerciseId", homeworkId));
		ResponseInfo responseInfo = CSInteraction.getInstance().post(ZSDXHomeworkUrlHelper.getExamDetailUrl(), new CSParams(CSParams.ParamType.JSON, params));

		return responseInfo.isResponseOK() ? responseInfo.responseString : null;
	}

	@Override
	protected BaseHomeworkContent parse(String responseString)
	{
		ZSDX_HomeworkContent examContent = new ZSDX_HomeworkContent();

		try
		{
			JSONObject jsonObject = new JSONObject(responseString).getJSONObject("Data");

			examContent.id = ParserJSONUtil.getString("Id", jsonObject);
			examContent.title = ParserJSONUtil.getString("Name", jsonObject);
			examContent.latestScore = ParserJSONUtil.getString("LatestScore", jsonObject);

			examContent.hasCompleted = ParserJSONUtil.getBoolean("IsTestFinished", jsonObject);
			examContent.tryingTimesInfo = ParserJSONUtil.getString("TryingTimesInfo", jsonObject);

			// Type 3 gets a fixed completion tip; other types leave completedTips untouched.
			if (type == 3)
			{
				examContent.completedTips = "问卷调查已完成";
			}

			// questions stays unset when QuestionGroups is missing or JSON null.
			if (jsonObject.has("QuestionGroups") && !jsonObject.isNull("QuestionGroups"))
			{
				examContent.questions = new ZSDX_QuestionParser().parseQuestionGroups(jsonObject.getJSONArray("QuestionGroups"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();

			// Any parse error returns null rather than a partly filled content.
			return null;
		}

		return examContent;
	}
}
