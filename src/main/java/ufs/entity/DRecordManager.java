/*
 * Fetches a student's study records from the server, parses them into DRecord objects and stores
 * them through DatabaseAction, then reads them back per course. When the database holds none for a
 * course, records are built instead from the locally collected URecordColl rows, which carry only
 * node identity and duration. downloadDRecords depends on App.user being set, because the request
 * carries that user's UFS session key.
 */
package ufs.entity;

import android.content.Context;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import ufs.conn.UFSUrlHelper;
import ufs.db.DatabaseAction;

public class DRecordManager {

	/**
	 * Returns true only when a user is logged in, the POST gets an OK response and the body
	 * parses; a null courseId omits the CourseCode parameter.
	 */
	public static boolean downloadDRecords(Context context, String courseId) {

		if (App.user != null) {
			boolean result = false;
			List<BasicNameValuePair> params = generateParams(courseId);
			ResponseInfo responseInfo = CSInteraction.getInstance().post(UFSUrlHelper.getdownloadRecordUrl(),
					new CSParams(CSParams.ParamType.JSON, params));
			if (responseInfo.isResponseOK()) {
				List<DRecord> records = parse(responseInfo.responseString);
				// Records are inserted only when parsing succeeded.
				if (records != null) {
					DatabaseAction.getInstance(context).insertDRecords(records);
					result = true;
				}
			}
			return result;
		}
		return false;

	}

	/**
	 * Prefers records stored in the database; a null or empty result falls back to records derived
	 * from local collections, whose study counts and times stay at their defaults.
	 */
	public static List<DRecord> getDRecords(Context context, String courseId) {

		List<DRecord> records;
		records = new DatabaseAction(context).getDRecordsByCouseId(courseId);

		if (records == null || records.size() == 0) {
			records = getDRecordsFromLocal(context, courseId);
		}
		return records;
	}

	public static List<DRecord> getDRecordsFromLocal(Context context, String courseId) {
		return ChangeURecordColls2DRecords(new URecordCollManager().getUpdatedURecordColls(context, courseId));
	}

	/**
	 * Copies node id, title, course id, version, courseware type and duration; studyTimes,
	 * lastStudyTime, courseName and requiredTime keep their field defaults.
	 */
	private static List<DRecord> ChangeURecordColls2DRecords(List<URecordColl> recordList) {
		List<DRecord> dRecords = new ArrayList<DRecord>();
		for (URecordColl colls : recordList) {
			DRecord dRecord = new DRecord();
			dRecord.courseWareType = colls.courseWareType;
			dRecord.title = colls.title;
			dRecord.nid = colls.nid;
			dRecord.courseId = colls.courseId;
			dRecord.courseVersion = colls.courseVersion;
			dRecord.courseWareType = colls.courseWareType;
			dRecord.duration = colls.duration;

			dRecords.add(dRecord);
		}
		return dRecords;
	}

	public static int getStudyTimes(Context context, String courseId, String type) {
		return DatabaseAction.getInstance(context).getStudyTime(courseId, type);
	}

	/**
	 * Any JSON error is printed and null is returned, so a malformed body yields no records.
	 */
	private static List<DRecord> parse(String responeString) {
		List<DRecord> records = new ArrayList<DRecord>();

		try {
			JSONObject jsonObject = new JSONObject(responeString);
			// A missing or null Data member yields an empty list rather than null.
			if (!jsonObject.isNull("Data")) {
				JSONArray courseCenterArray = jsonObject.getJSONArray("Data");

				for (int j = 0; j < courseCenterArray.length(); j++) {
					JSONObject course = courseCenterArray.getJSONObject(j);

					// Data is an array of courses, each with a NodeRecordList; one record is made
					// per node, carrying its course's code, name and version, and any missing key
					// throws and discards the whole response.
					JSONArray courseWareGroupArr = course.getJSONArray("NodeRecordList");

					for (int i = 0; i < courseWareGroupArr.length(); i++) {
						JSONObject courseware = courseWareGroupArr.getJSONObject(i);

						String courseCode = course.getString("CourseCode");
						String courseName = course.getString("CourseName");
						String courseVersion = course.getString("CourseVersion");

						DRecord record = new DRecord();
						record.courseId = courseCode;
						record.courseName = courseName;
						record.courseVersion = courseVersion;
						record.courseWareType = courseware.getString("CourseWareType");
						record.lastStudyTime = DateUtil.transServerData2Long(courseware.getString("LastStudyTime"));
						record.duration = courseware.getInt("NodeDuration");
						record.studyTimes = courseware.getInt("NodeStudyTimes");

						record.nid = courseware.getString("NodeId");
						record.title = courseware.getString("NodeTitle");
						record.requiredTime = courseware.getInt("RequiredTime");
						records.add(record);

					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return records;
	}

	/**
	 * SessionKey is always sent; CourseCode is added only for a non-null courseId.
	 */
	private static List<BasicNameValuePair> generateParams(String courseId) {
		List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();

		values.add(new BasicNameValuePair("SessionKey", App.user.getUFSSesstionKey()));
		if (courseId != null) {
			values.add(new BasicNameValuePair("CourseCode", courseId));
		}
		return values;
	}
}
