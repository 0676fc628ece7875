package elearning.conn;

import elearning.config.AppBuildConfig;

/**
 * XBGY exercise sets (XTJ) and chapter tests (ZJCS) on the UFS server; the base is read on each
 * call.
 */
public class XBGYHomeworkUrlHelper {

	/**
	 * All paths sit under /XBGY on the UFS base, and the only upload is for exams.
	 */
	public static String getExerciseListUrl() {
		return AppBuildConfig.URL_UFS + "/XBGY/GetExerciseList";
	}

	public static String getExerciseDetailUrl() {
		return AppBuildConfig.URL_UFS + "/XBGY/GetExerciseDetail";
	}

	public static String getExamListUrl() {
		return AppBuildConfig.URL_UFS + "/XBGY/GetExamList";
	}

	public static String getExamDetailUrl() {
		return AppBuildConfig.URL_UFS + "/XBGY/GetExamDetail";
	}

	public static String getUploadExamAnswersUrl() {
		return AppBuildConfig.URL_UFS + "/XBGY/UploadExamAnswers";
	}
}
