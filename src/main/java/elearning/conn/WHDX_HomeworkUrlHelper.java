package elearning.conn;

import elearning.http.UrlHelper;

/**
 * WHDX homework on the college service (college session key in the body).
 */
public class WHDX_HomeworkUrlHelper {

	/**
	 * Built on UrlHelper.HOST_URL, not HOST as the query-string helpers are, and no parameters go
	 * in the URL.
	 */
	public static String getExamListUrl() {
		return UrlHelper.HOST_URL + "/Homework/GetExamList";
	}

	public static String getExamDetailUrl() {
		return UrlHelper.HOST_URL + "/Homework/GetExamDetail";
	}

	public static String getUploadExamAnswersUrl() {
		return UrlHelper.HOST_URL + "/Homework/UploadExamAnswers";
	}
}
