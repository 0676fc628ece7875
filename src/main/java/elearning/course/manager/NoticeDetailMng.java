/*
 * Fetches one course notice's detail by course id and notice id and parses the reply into a
 * CourseNotice with only its title and content filled in. The request follows the same pattern as
 * CourseNoticeManager: the session key and bundle values are posted as JSON parameters. A non-OK
 * response defers to the superclass. parse returns null if the Data object is missing or
 * malformed.
 */
package elearning.course.manager;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.CSParams.ParamType;
import elearning.connection.ResponseInfo;
import elearning.course.contant.NoticeConstant.NoticeDetail;
import elearning.course.model.CourseNotice;
import elearning.entity.AbstractManager;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import ufs.conn.UFSUrlHelper;

/**
 * 课程通知详情
 * 
 *
 */
public class NoticeDetailMng extends  AbstractManager<CourseNotice> {
	
	private static final String TAG = "NoticeDetailMng";
	
	/**
	 * @param context
	 */
	public NoticeDetailMng(Context context) {
		super(context, TAG);
	}

	@Override
	protected String getResponseString(Bundle bundle) {
		// Expects OpenCourseId and NoticeId in the bundle; NoticeDetailPage fills them with the
		// current course id and the id of the notice selected in the list.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(NoticeDetail.SESSION_KEY, App.user.getUFSSesstionKey()));
		params.add(new BasicNameValuePair(NoticeDetail.OPEN_COURSE_ID, bundle.getString(NoticeDetail.OPEN_COURSE_ID)));
		params.add(new BasicNameValuePair(NoticeDetail.NOTICE_ID, bundle.getString(NoticeDetail.NOTICE_ID)));
		CSParams csParams = new CSParams(ParamType.JSON, params);
		
		ResponseInfo rspInfo = CSInteraction.getInstance().post(UFSUrlHelper.getCourseNoticeDetailUrl(), csParams);
		if (rspInfo.isResponseOK()) {
			return rspInfo.responseString;
		}
		return super.getResponseString(bundle);
	}
	
	@Override
	protected CourseNotice parse(String responseString) {
		CourseNotice result = null;
		try {
			JSONObject jsonResponse = new JSONObject(responseString);
			JSONObject jsonData = jsonResponse.getJSONObject(NoticeDetail.DATA);
			
			// Only title and content are set; id, publisher and publish time keep whatever
			// CourseNotice's constructor gives them.
			result = new CourseNotice();
			result.setTitle(ParserJSONUtil.getString(NoticeDetail.TITLE, jsonData));
			result.setContent(ParserJSONUtil.getString(NoticeDetail.CONTENT, jsonData));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
