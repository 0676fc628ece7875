package elearning.conn;

import elearning.connection.RequestUrl;

/**
 * ZGDZ test papers (JDZY, ZHCS) on the ZGDZ college service (college session key in the body).
 */
public class ZGDZ_HomeworkUrlHelper {

	/**
	 * The base is RequestUrl.HOST_ZGDD, read on each call, and nothing goes in the query.
	 */
	public static String getExamListRequestUrl() {
		return RequestUrl.HOST_ZGDD + "/Exam/GetExamList";
	}

	public static String getExamContentRequestUrl() {
		return RequestUrl.HOST_ZGDD + "/Exam/GetExamContent";
	}

	public static String getExamSaveRequestUrl() {
		return RequestUrl.HOST_ZGDD + "/Exam/SaveExam";
	}
}
