package elearning.conn;

import elearning.config.AppBuildConfig;

/**
 * QSXT exercises and exams (QMKS) on the UFS server; the base is read on each call.
 */
public class QSXT_HomeworkUrlHelper {

	/**
	 * All six addresses share AppBuildConfig.URL_UFS, read at call time, so they follow the build
	 * settings loaded by then.
	 */
	public static String getExerciseListUrl() {
		return AppBuildConfig.URL_UFS + "/Exercise/GetExerciseList";
	}

	public static String getExerciseDetailUrl() {
		return AppBuildConfig.URL_UFS + "/Exercise/GetExerciseDetail";
	}

	public static String getExerciseUploadUrl() {
		return AppBuildConfig.URL_UFS + "/Exercise/UploadExerciseAnswers";
	}

	public static String getExamListUrl() {
		return AppBuildConfig.URL_UFS + "/Exam/GetExamList";
	}

	public static String getExamDetailUrl() {
		return AppBuildConfig.URL_UFS + "/Exam/GetExamDetail";
	}

	public static String getExamUploadUrl() {
		return AppBuildConfig.URL_UFS + "/Exam/UploadExamAnswers";
	}
}
