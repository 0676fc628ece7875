/*
 * Times study sessions on course nodes and uploads them. createURecord opens a session in the
 * static currentURecord, saveURecord closes and stores it, and uploadURecords later posts stored
 * sessions one by one, marking each accepted one as uploaded. Calls must come in that order: a
 * save without a prior create does nothing. App's school type filters which courseware is tracked
 * and shapes the student id, guid and upload fields.
 */
package ufs.entity;

import android.content.Context;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;

import ufs.conn.UFSUrlHelper;
import ufs.db.DatabaseAction;

public class URecordManager {

	/**
	 * The one open session shared by all callers; null when none is open, and reset to null by
	 * saveURecord.
	 */
	public static URecord currentURecord;

	public static void createURecord(String courseWareType, String nid, String title) {
		try {
			if (nid == null || courseWareType == null) {
				return;
			}

			// For DZKD, DZKD_HC and SXSF only kcjs courseware is timed; XNJD skips jbxx.
			if ((App.schoolType == App.SchoolType.DZKD || App.schoolType == App.SchoolType.DZKD_HC || App.schoolType == App.SchoolType.SXSF)
					&& !courseWareType.equals("kcjs")) {
				return;
			}

			if (App.schoolType == App.SchoolType.XNJD && courseWareType.equals("jbxx")) {
				return;
			}

			// Reopening the node already being timed keeps its start time; a different node
			// replaces the open session without storing it, so callers must save before switching
			// nodes.
			if (currentURecord == null || !currentURecord.nid.equals(nid)) {
				// Requires App.currentCourse to be set; otherwise the exception is caught and
				// printed before the current session is replaced.
				String courseId = App.currentCourse.id;
				currentURecord = new URecord();
				currentURecord.courseId = courseId;
				currentURecord.courseWareType = courseWareType;

				currentURecord.nid = nid;

				if (App.user != null) {
					// ZGDZ and HZSF record the user's id, all other schools the login id; with no
					// user, studentId stays null.
					if (App.schoolType == App.SchoolType.ZGDZ || App.schoolType == App.SchoolType.HZSF) {
						currentURecord.studentId = App.user.getId();
					} else {
						currentURecord.studentId = App.user.getLoginId();
					}
				}
				currentURecord.title = title;
				currentURecord.startTime = new Date().getTime();
				// XNJD uses the start time in milliseconds as the guid; every other school type
				// uses a random UUID.
				if (App.schoolType == App.SchoolType.XNJD) {
					currentURecord.guid = currentURecord.startTime + "";
				} else {
					currentURecord.guid = UUID.randomUUID() + "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public static void saveURecord(Context context) {
		if (currentURecord == null || currentURecord.startTime == 0) {
			return;
		} else {
			currentURecord.endTime = new Date().getTime();
			// Sessions with no positive length are not stored, but the open session is cleared
			// either way.
			if (currentURecord.startTime < currentURecord.endTime) {
				DatabaseAction.getInstance(context).insertURecord(currentURecord);
			}
			currentURecord = null;
		}
	}

	public static int getNeedUploadNum(Context context) {
		return DatabaseAction.getInstance(context).getAllURecordNum();
	}

	/**
	 * A null courseId uploads every stored session, otherwise only that course's; returns true
	 * only if all succeed.
	 */
	public static boolean uploadURecords(Context context, String courseId) {
		List<URecord> uRecords = null;
		boolean result = true;

		if (courseId == null) {
			uRecords = DatabaseAction.getInstance(context).getAllURecords();
		} else {
			uRecords = DatabaseAction.getInstance(context).getURecordsByCouseId(courseId);
		}

		for (URecord uRecord : uRecords) {
			// After the first failure the remaining records are not sent, because the
			// short-circuit on result skips uploadURecord.
			if (!result || !uploadURecord(context, uRecord)) {
				result = false;
			}
		}

		return result;
	}

	private static boolean uploadURecord(Context context, URecord uRecord) {
		boolean result = false;

		// When logged out nothing is sent or marked, and the call counts as a failure.
		if (App.isLogout()) {
			return result;
		}

		List<BasicNameValuePair> params = generateParams(uRecord);

		if (params == null) {
			// invalid records are dropped locally and count as done
			DatabaseAction.getInstance(context).markURecordToUploaded(uRecord);
			result = true;
		} else {
			ResponseInfo responseInfo = CSInteraction.getInstance().post(UFSUrlHelper.getUploadRecordUrl(), new CSParams(CSParams.ParamType.JSON, params));

			// A record is marked uploaded only after an OK response, so failed ones stay unmarked
			// for the next attempt.
			if (responseInfo.isResponseOK()) {
				DatabaseAction.getInstance(context).markURecordToUploaded(uRecord);
				result = true;
			}
		}

		return result;
	}

	private static List<BasicNameValuePair> generateParams(URecord uRecord) {
		List<BasicNameValuePair> values = null;

		// Returning null makes the caller mark the record uploaded without sending it; the caller
		// does not reach here when logged out.
		if (uRecord.startTime >= uRecord.endTime || App.isLogout()) {
			return null;
		}

		values = new ArrayList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("SessionKey", App.user.getUFSSesstionKey()));
		values.add(new BasicNameValuePair("CourseCode", uRecord.courseId));
		values.add(new BasicNameValuePair("NodeId", uRecord.nid));
		values.add(new BasicNameValuePair("ClientType", uRecord.clientType));
		values.add(new BasicNameValuePair("StartTime", longToUploadDate(uRecord.startTime)));
		values.add(new BasicNameValuePair("EndTime", longToUploadDate(uRecord.endTime)));

		// JSKF uploads send only the six base fields; every other school type adds guid,
		// courseware type, network type and course version.
		if (App.schoolType != App.SchoolType.JSKF) {
			values.add(new BasicNameValuePair("GuidId", uRecord.guid));
			values.add(new BasicNameValuePair("CourseWareType", uRecord.courseWareType));
			values.add(new BasicNameValuePair("NetworkType", uRecord.networkType));
			values.add(new BasicNameValuePair("CourseVersion", uRecord.courseVersion));
		}

		return values;
	}

	private static String longToUploadDate(long longDatetime) {
		return DateUtil.getDateTimeFromMillis(longDatetime);
	}

	public static List<URecord> getURecords(Context context) {
		return DatabaseAction.getInstance(context).getAllURecords();
	}
}
