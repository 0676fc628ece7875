package elearning.conn;

import elearning.config.AppBuildConfig;

/**
 * Addresses of the QingShu helper server (mock exams, wrong answers, materials, feedback). The base
 * is read on each call, after AppBuildConfig has loaded the build settings.
 */
public class QingShuHelperUrlHelper {

	/**
	 * Every address below is built from this, so changing the base moves all nine endpoints
	 * together.
	 */
	public static String getBaseUrl() {
		return AppBuildConfig.URL_QINGSHUHELPER;
	}

	public static String getExamListUrl() {
		return getBaseUrl() + "/Exam/GetExamList";
	}

	public static String getExamDetailUrl() {
		return getBaseUrl() + "/Exam/GetExamDetail";
	}

	public static String getExamAnswerUrl() {
		return getBaseUrl() + "/Exam/GetExamAnswer";
	}

	public static String getUploadExamAnswersUrl() {
		return getBaseUrl() + "/Exam/UploadExamAnswers";
	}

	/**
	 * Wrong-answer practice uses its own ErrorExam paths, separate from the mock-exam Exam paths
	 * above.
	 */
	public static String getErrorExamListUrl() {
		return getBaseUrl() + "/ErrorExam/GetErrorExamList";
	}

	public static String getErrorExamDetailUrl() {
		return getBaseUrl() + "/ErrorExam/GetErrorExamDetail";
	}

	public static String getUploadErrorExamAnswersUrl() {
		return getBaseUrl() + "/ErrorExam/UploadErrorExamAnswers";
	}

	public static String getMaterialListUrl() {
		return getBaseUrl() + "/Material/GetMaterialList";
	}

	public static String getUploadUserFeedbackUrl() {
		return getBaseUrl() + "/Feedback/UploadUserFeedback";
	}
}
