/*
 * Fetches one page of course notices and turns the JSON reply into a CourseNoticeList holding the
 * items and a server total. getResponseString posts the logged-in user's session key plus paging
 * values taken from the bundle. parse reads the Data object and its notice array. When the post is
 * not reported OK, the superclass's getResponseString supplies the string instead. Any exception
 * while parsing makes parse return null rather than a partial list.
 */
package elearning.course.manager;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.CSParams.ParamType;
import elearning.connection.ResponseInfo;
import elearning.course.contant.NoticeConstant.NoticeList;
import elearning.course.model.CourseNotice;
import elearning.course.model.CourseNoticeList;
import elearning.entity.AbstractManager;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import ufs.conn.UFSUrlHelper;

/**
 * 课程通知管理类
 *
 */
public class CourseNoticeManager extends AbstractManager<CourseNoticeList> {

	private static final String TAG = "CourseNoticeManager";

	/**
	 * @param context
	 */
	public CourseNoticeManager(Context context) {
		this(context, TAG);
	}

	/**
	 * @param context
	 * @param tag
	 */
	public CourseNoticeManager(Context context, String tag) {
		super(context, tag);
	}

	/**
	 * 获取响应字符串
	 * 
	 * @param bundle
	 * @return
	 */
	@Override
	protected String getResponseString(Bundle bundle) {
		// The bundle supplies CourseId, PageSize, PageIndex and SemesterId as strings; a key
		// absent from the bundle gives a null value in its pair.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(NoticeList.SESSION_KEY,
				App.user.getUFSSesstionKey()));
		params.add(new BasicNameValuePair(NoticeList.COURSE_ID, bundle
				.getString(NoticeList.COURSE_ID)));
		params.add(new BasicNameValuePair(NoticeList.PAGE_SIZE, bundle
				.getString(NoticeList.PAGE_SIZE)));
		params.add(new BasicNameValuePair(NoticeList.PAGE_INDEX, bundle
				.getString(NoticeList.PAGE_INDEX)));
		params.add(new BasicNameValuePair(NoticeList.SEMESTER_ID, bundle
				.getString(NoticeList.SEMESTER_ID)));
		CSParams csParams = new CSParams(ParamType.JSON, params);

		ResponseInfo rspInfo = CSInteraction.getInstance().post(
				UFSUrlHelper.getCourseNoticeListUrl(), csParams);
		// On a non-OK response the superclass's version decides what string is returned.
		if (rspInfo.isResponseOK()) {
			return rspInfo.responseString;
		}
		return super.getResponseString(bundle);
	}

	/**
	 * 解析JSON字符串
	 * 
	 */
	@Override
	protected CourseNoticeList parse(String responseString) {
		// Stays null if any step below throws, for example a missing Data object or an unparsable
		// time.
		CourseNoticeList result = null;
		try {
			JSONObject jsonResponse = new JSONObject(responseString);
			JSONObject jsonData = jsonResponse
					.getJSONObject(NoticeList.DATA);
			JSONArray jsonArray = jsonData.getJSONArray(NoticeList.NOTICE_LIST);
			List<CourseNotice> resultList = new ArrayList<CourseNotice>();

			// j holds the array length so it is read once.
			for (int i = 0, j = jsonArray.length(); i < j; i++) {
				CourseNotice item = new CourseNotice();
				JSONObject jo = jsonArray.getJSONObject(i);
				item.setId(ParserJSONUtil.getString(NoticeList.ID, jo));
				item.setTitle(ParserJSONUtil.getString(NoticeList.TITLE, jo));
				item.setPublisher(ParserJSONUtil.getString(NoticeList.PUBLISHER,
						jo));

				// A time that cannot be parsed throws here and discards the whole page, not just
				// this item.
				String time = ParserJSONUtil.getString(NoticeList.PUBLISH_TIME,
						jo);
				item.setPublishTime(parseTime(time));

				resultList.add(item);
			}

			result = new CourseNoticeList();
			result.setList(resultList);
			// Total is the server's count across all pages; BaseListPage compares the number of
			// loaded items against it to decide whether to request more.
			result.setTotal(ParserJSONUtil.getInt(NoticeList.TOTAL, jsonData));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Strips every non-digit and parses the rest as a long, so "a12b34" gives 1234. A minus sign
	 * is stripped too. A string with no digits leaves "" and throws NumberFormatException, as does
	 * one with more digits than a long can hold.
	 */
	private long parseTime(String date) {
		String temp = date.replaceAll("[^0-9]", "");
		return Long.parseLong(temp);
	}
}
