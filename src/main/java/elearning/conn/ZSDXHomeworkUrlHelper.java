package elearning.conn;

import elearning.config.AppBuildConfig;

/**
 * ZSDX exercises (KCZY, ZJLX, WJDC) on the UFS server; the base is read on each call.
 */
public class ZSDXHomeworkUrlHelper {

	/**
	 * One list, detail and upload trio serves all the ZSDX exercise kinds under /ZSDX.
	 */
	public static String getExamListUrl() {
		return AppBuildConfig.URL_UFS + "/ZSDX/GetExamList";
	}

	public static String getExamDetailUrl() {
		return AppBuildConfig.URL_UFS + "/ZSDX/GetExamDetail";
	}

	public static String getUploadExamAnswersUrl() {
		return AppBuildConfig.URL_UFS + "/ZSDX/UploadExamAnswers";
	}
}
