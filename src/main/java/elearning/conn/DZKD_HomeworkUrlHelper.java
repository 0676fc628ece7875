package elearning.conn;

import elearning.http.UrlHelper;

/**
 * DZKD exams on the college server; the student id and sid go in the query.
 */
public class DZKD_HomeworkUrlHelper {

	/**
	 * courseId goes into the query as it is, without URL encoding.
	 */
	public static String getHomeworkInfosRequestUrl(String courseId) {
		return UrlHelper.HOST + "/exam/Exam_getExamInfos.action?courseId=" + courseId
				+ UrlHelper.getSidParam();
	}

	public static String getHomeworkContentRequestUrl(String homeworkId) {
		return UrlHelper.HOST + "/exam/Exam_getExamItems.action?examId=" + homeworkId
				+ UrlHelper.getSidParam();
	}

	/**
	 * type is written as a decimal number after examId.
	 */
	public static String getSaveScoreRequestUrl(String homeworkId, int type) {
		return UrlHelper.HOST + "/exam/Exam_saveScore.action?examId=" + homeworkId + "&type=" + type
				+ UrlHelper.getSidParam();
	}
}
