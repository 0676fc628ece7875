/*
 * Gets one course's e-book list by posting the user's UFS session key and the course id, then
 * parses it with the inherited parse.
 */
package ebook.entity;

import android.content.Context;
import android.os.Bundle;

import ebook.conn.EBookUrlHelper;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 电子书管理类
 */
public class EBookManager extends AbstractEBookManager {

	private String courseId;

	public EBookManager(Context context, String courseId) {
		// The save tag includes the course id, so course "7" uses "EBookManager_7" and each course
		// gets its own tag.
		super(context, EBookManager.class.getSimpleName() + "_" + courseId);
		this.courseId = courseId;
	}

	@Override
	protected String getResponseString(Bundle params) {
		List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
		valuePairs.add(new BasicNameValuePair("SessionKey", App.user.getUFSSesstionKey()));
		valuePairs.add(new BasicNameValuePair("CourseId", courseId));
		ResponseInfo responseInfo = CSInteraction.getInstance().post(EBookUrlHelper.getEBookByCourseId(), new CSParams(CSParams.ParamType.JSON, valuePairs));
		// A failed response falls back to AbstractManager's getResponseString.
		return responseInfo.isResponseOK() ? responseInfo.responseString : super.getResponseString(params);
	}

	@Override
	protected List<EBook> parse(String responseString) {
		return super.parse(responseString);
	}
}
