/*
 * Builds the XNJD homework request URLs on the college host: list, single homework, history and
 * upload. Each one ends with the sid parameter from UrlHelper.
 */
package elearning.conn;

import elearning.http.UrlHelper;

/**
 * XNJD homework on the college server; the student id and sid go in the query.
 */
public class XNJDHormworkUrlHelper {

	/**
	 * The course id is appended as given, without URL encoding, so it must already be safe to put
	 * in a query.
	 */
	public static String getHomeworkListRequestUrl(String courseId) {
		return UrlHelper.HOST + "/homework/Homework_getHomeworkList.action?courseId=" + courseId
				+ UrlHelper.getSidParam();
	}

	public static String getHomeworkRequestUrl(String courseId, String homeworkId) {
		return UrlHelper.HOST + "/homework/Homework_getHomework.action?courseId=" + courseId
				+ "&homeworkId=" + homeworkId + UrlHelper.getSidParam();
	}

	public static String getHomeworkHistoryRequestUrl(String courseId, String homeworkId) {
		return UrlHelper.HOST + "/homework/Homework_getHomeworkHistory.action?courseId=" + courseId
				+ "&homeworkId=" + homeworkId + UrlHelper.getSidParam();
	}

	/**
	 * The upload URL carries no ids of its own; everything after '?' is what getSidParam returns.
	 */
	public static String getHomeworkUploadRequestUrl() {
		return UrlHelper.HOST + "/homework/Homework_saveHomework.action?" + UrlHelper.getSidParam();
	}
}
