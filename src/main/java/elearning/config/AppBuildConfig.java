/*
 * Constructing this parses the raw build xml with XStream, allowing only the Build and BuildConfig
 * types. It then copies the urls and the log flag of the entry whose id equals the environment
 * name into static fields.
 */
package elearning.config;

import android.content.Context;

import com.feifanuniv.elearningmain.R;
import com.thoughtworks.xstream.XStream;

import elearning.entity.Build;
import elearning.entity.BuildConfig;

/**
 * 构建设置: 从 res/raw/build 读取当前环境的服务器地址
 */
public class AppBuildConfig {
	public static String URL_UFS;
	public static String URL_LINE;
	public static String URL_INFOCENTER;
	public static String URL_COLLECTION;
	public static String URL_QINGSHUHELPER;
	public static String URL_SURVEY;
	public static boolean CAN_LOG;
	public static boolean isRelease;

	public AppBuildConfig(Context context) {
		XStream stream = new XStream();
		stream.allowTypes(new Class[] { Build.class, BuildConfig.class });
		stream.alias("Build", Build.class);
		stream.alias("BuildConfig", BuildConfig.class);
		Build build = (Build) stream.fromXML(context.getResources().openRawResource(R.raw.build));
		for (BuildConfig config : build.buildConfigGroup) {
			// If no entry matches, the static fields keep their earlier values, which start as
			// null or false. If several entries match, the last one wins.
			if (config.id.equals(build.environment)) {
				URL_UFS = config.url_Ufs;
				URL_LINE = config.url_line;
				URL_INFOCENTER = config.url_infocenter;
				URL_COLLECTION = config.url_Collection;
				URL_QINGSHUHELPER = config.url_QingShuHelper;
				URL_SURVEY = config.url_Survey;
				CAN_LOG = config.canLog;
			}
		}
		isRelease = "release".equals(build.environment);
	}
}
