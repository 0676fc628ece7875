/*
 * Loads the current school's configuration and publishes its tab items, courseware buttons, "more"
 * buttons and QingShu helper buttons as static arrays. setConfigXmlInputStreamGetter must run
 * first. The constructor then asks that getter for the XML stream matching App.schoolType and
 * parses it with ConfigManager. It overwrites all four arrays.
 */
package elearning.config;

import android.content.Context;

import java.io.InputStream;

import elearning.App;
import elearning.entity.Config;
import elearning.entity.ConfigManager;
import elearning.entity.ImgTextBtnInfo;
import elearning.entity.TabItem;

/**
 * 当前学校的配置: 页签, 课程功能, 更多与青书助手的按钮
 */
public class AppConfig {

	public interface ConfigXmlInputStreamGetter {
		InputStream getConfigXmlInputStreamBySchoolType(Context context, App.SchoolType schoolType);
	}

	private static ConfigXmlInputStreamGetter configXmlInputStreamGetter;

	/**
	 * These arrays are static, so every construction replaces them and all readers see whichever
	 * configuration was loaded last.
	 */
	public static TabItem[] tabItems;
	public static ImgTextBtnInfo[] coursewares;
	public static ImgTextBtnInfo[] more;
	public static ImgTextBtnInfo[] qingShuHelper;

	/**
	 * Needs the getter to be set already. If it is not, configXmlInputStreamGetter is null and
	 * this call throws NullPointerException.
	 */
	public AppConfig(Context context) {
		Config config = new ConfigManager().init(
				configXmlInputStreamGetter.getConfigXmlInputStreamBySchoolType(context, App.schoolType));
		tabItems = config.TabItems;
		coursewares = config.Coursewares;
		more = config.More;
		qingShuHelper = config.QingShuHelper;
	}

	public static void setConfigXmlInputStreamGetter(ConfigXmlInputStreamGetter getter) {
		configXmlInputStreamGetter = getter;
	}
}
