/*
 * Requests one course's exercise list for a given exercise type and hands the raw body to the
 * parse step that subclasses supply. The identifier passed to the base class joins the simple name
 * of ZSDX_WJDC_HomeworkManager with the course id and type, giving each course and type pair its
 * own value.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.conn.ZSDXHomeworkUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ZSDX_HomeworkManager extends BaseHomeworkManager
{
	private int type;

	public ZSDX_HomeworkManager(Context context, String courseId, int type)
	{
		super(context, courseId, ZSDX_WJDC_HomeworkManager.class.getSimpleName() + "_" + courseId + "_" + type);

		this.type = type;
	}

	@Override
	protected String getResponseString(Bundle savedInstanceState)
	{
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("SessionKey", App.user.getUFSSesstionKey()));
		params.add(new BasicNameValuePair("CourseId", courseId));
		// The type is sent as ExerciseType; the body is returned whatever the response status.
		params.add(new BasicNameValuePair("ExerciseType", type + ""));
		ResponseInfo responseInfo = CSInteraction.getInstance().post(ZSDXHomeworkUrlHelper.getExamListUrl(), new CSParams(CSParams.ParamType.JSON, params));
		return responseInfo.responseString;
	}
}
