/*
 * Builds e-book service endpoint URLs by adding fixed paths to AppBuildConfig.URL_UFS, which is
 * read again on every call.
 */
package ebook.conn;

import elearning.config.AppBuildConfig;

public class EBookUrlHelper {

	public static String baseUrl() {
		return AppBuildConfig.URL_UFS;
	}

	/**
	 * 获取电子书key设置地址
	 */
	public static String getCXKey() {
		return baseUrl() + "/Device/GetCXKey";
	}
	
	/**
	 * 获取课程电子书列表地址
	 */
	public static String getEBookByCourseId() {
		return baseUrl() + "/EBook/GetCXEBook";
	}
}
