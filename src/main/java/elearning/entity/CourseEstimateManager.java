/*
 * Loads the evaluation form for App.currentCourse from the server, or from a cached copy when the
 * request is skipped or fails. It then overlays the scores and memo kept in a second, history
 * preferences file. One file per course holds the raw response; the other holds each item's score
 * keyed by item id, plus "memo". submit posts the scores as JSON. Every method depends on App.user
 * and App.currentCourse being set.
 */
package elearning.entity;

import android.content.Context;
import android.content.SharedPreferences;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ufs.conn.UFSUrlHelper;

public class CourseEstimateManager {
	public static final String COURSE_ESTIMATE_TAG = "CourseEstimate";
	
	public static final String COURSE_ESTIMATE_HISTORY_TAG = "CourseEstimateHistory";
	
	public CourseEstimate get(Context context) {
		
		// This file holds only the raw server response; the history file opened by save and init
		// holds the scores.
		SharedPreferences sp = context.getSharedPreferences(COURSE_ESTIMATE_TAG + App.currentCourse.id, Context.MODE_PRIVATE);

		CourseEstimate courseEstimate = null;
		String responseString = getFromNetwork();

		if (responseString == null) {
			// The cache key is the literal string "COURSE_ESTIMATE_TAG", matching the write below.
			// With nothing cached the value is null, parse fails inside its catch and returns
			// null, and init passes that on.
			responseString = sp.getString("COURSE_ESTIMATE_TAG", null);
			
			courseEstimate = parse(responseString);
			
		} else {
			
			sp.edit().putString("COURSE_ESTIMATE_TAG", responseString).commit();
			
			courseEstimate = parse(responseString);
			// Writes each parsed item's score under its id, plus the memo, into the history file.
			save(context, courseEstimate);
		}
		
		return init(context, courseEstimate);
	}

	private String getFromNetwork() {
		// A logged-out user gets null without a request, so get falls back to the cache.
		if (App.isLogout())
			return null;

		Param param = new Param();
		param.add("SessionKey", App.user.getUFSSesstionKey());
		ResponseInfo responseInfo = CSInteraction.getInstance().post(
				UFSUrlHelper.getCourseEstimateUrl(),
				new CSParams(CSParams.ParamType.JSON, param.getParams()));

		if (responseInfo.isResponseOK()) {
			return responseInfo.responseString;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns true only for an OK response; when logged out it sends nothing and returns false.
	 */
	public boolean submit(CourseEstimate courseEstimate) {
		if (App.isLogout())
			return false;
		
		ResponseInfo responseInfo = CSInteraction.getInstance().post(
				UFSUrlHelper.getCommitCourseEstimate(), new CSParams(CSParams.ParamType.JSON,
						getSubmitJsonStr(courseEstimate)));

		if (responseInfo.isResponseOK()) {
			return true;
		}

		return false;
	}
	
	public void save(Context context, CourseEstimate courseEstimate) {
		// A missing form or item array writes nothing.
		if (courseEstimate == null || courseEstimate.courseEstimateItems == null) {
			return;
		}
		
		SharedPreferences sp = context.getSharedPreferences(COURSE_ESTIMATE_HISTORY_TAG + App.currentCourse.id, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sp.edit();
		for (int i = 0; i < courseEstimate.courseEstimateItems.length; i++) {
			CourseEstimateItem courseEstimateItem = courseEstimate.courseEstimateItems[i];
			editor.putInt(courseEstimateItem.id, courseEstimateItem.score);
		}
		editor.putString("memo", courseEstimate.memo);
		editor.commit();
	}
	
	private CourseEstimate init(Context context, CourseEstimate courseEstimate) {
		if (courseEstimate == null || courseEstimate.courseEstimateItems == null) {
			return null;
		}
		
		SharedPreferences sp = context.getSharedPreferences(COURSE_ESTIMATE_HISTORY_TAG + App.currentCourse.id, Context.MODE_PRIVATE);
		
		for (int i = 0; i < courseEstimate.courseEstimateItems.length; i++) {
			CourseEstimateItem courseEstimateItem = courseEstimate.courseEstimateItems[i];
			// -1 marks an id with no stored score, so the parsed score stays; a stored 4 replaces
			// the default 0.
			int score = sp.getInt(courseEstimateItem.id + "", -1);
			if (score != -1)
			courseEstimateItem.score = score;
		}
		// The memo always comes from history, and is "" when none is stored.
		courseEstimate.memo = sp.getString("memo", "");
		
		return courseEstimate;
	
	}
	
	/**
	 * Numbers scores from 1 in array order, so two items give courseEstimate.param1 and
	 * courseEstimate.param2.
	 */
	private List<BasicNameValuePair> getSubmitData(CourseEstimate courseEstimate) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("courseEstimate.courseId",App.currentCourse.id));
		params.add(new BasicNameValuePair("courseEstimate.userId",App.user.getLoginId()));
		
		for (int i = 0; i < courseEstimate.courseEstimateItems.length; i++) {
			params.add(new BasicNameValuePair("courseEstimate.param" + (i + 1), courseEstimate.courseEstimateItems[i].score + ""));
		}
		params.add(new BasicNameValuePair("courseEstimate.memo", courseEstimate.memo));

		return params;
	}
	
	/**
	 * Produces {"SessionKey", "CourseId", "Param": [{"Id", "Score", "Memo"}, ...]} with one entry
	 * per item in array order. A JSONException leaves only the fields added so far.
	 */
	private String getSubmitJsonStr(CourseEstimate courseEstimate) {
		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("SessionKey", App.user.getUFSSesstionKey());
			jsonObj.put("CourseId", App.currentCourse.id);

			JSONArray jsonArray = new JSONArray();
			CourseEstimateItem[] items = courseEstimate.courseEstimateItems;
			int i = 0;
			for (CourseEstimateItem item : items) {
				JSONObject itemJSONObj = new JSONObject();
				itemJSONObj.put("Id", item.id);
				itemJSONObj.put("Score", item.score);
				itemJSONObj.put("Memo", item.memo);
				jsonArray.put(i, itemJSONObj);
				i++;
			}
			jsonObj.put("Param", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObj.toString();
	}
	
	/**
	 * Any exception while reading, including a null or malformed string or a missing Data or
	 * EstimateList, is printed and stops the loop.
	 */
	private CourseEstimate parse(String responseString) {
		CourseEstimateItem[] courseEstimateItems = null;
		try {
			JSONObject jsonObj = new JSONObject(responseString);
			JSONObject dataObj = jsonObj.getJSONObject("Data");
			if (dataObj != null) {
				JSONArray jsonArray = dataObj.getJSONArray("EstimateList");
				courseEstimateItems = new CourseEstimateItem[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) { 
					CourseEstimateItem courseEstimateItem = new CourseEstimateItem();
					JSONObject o = jsonArray.getJSONObject(i);

					courseEstimateItem.id = o.getString("EntryId");
					courseEstimateItem.paramContent = o.getString("Content");
					courseEstimateItem.totalScore = o.getInt("TotalScore");
					
					courseEstimateItems[i] = courseEstimateItem;
					
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}


		// An empty or unread list gives null, so callers get either at least one item or nothing.
		if (courseEstimateItems == null || courseEstimateItems.length == 0) {
			return null;
		}

		CourseEstimate courseEstimate = new CourseEstimate();
		courseEstimate.courseEstimateItems = courseEstimateItems;
		// Items keep score 0 and memo "" from their defaults until init overlays saved values.
		courseEstimate.memo = "";
		return courseEstimate;
	}
	

}
