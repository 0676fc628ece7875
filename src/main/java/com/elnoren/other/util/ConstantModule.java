/*
 * Holds process-wide configuration as public static fields: root paths, update and server
 * settings, feature flags, stored login values, intent action strings and content provider URIs.
 * Nothing here computes or checks a value. Each field starts at the Java default or the literal
 * shown, and keeps whatever code in the process last wrote to it. Readers must therefore run after
 * the fields are assigned.
 */
package com.elnoren.other.util;

import android.net.Uri;

import com.google.inject.AbstractModule;

import java.io.File;

/**
 * Being abstract with no configure method, it cannot be created or installed as a Guice module
 * until a subclass supplies configure. The static fields can be used without any instance.
 */
public abstract class ConstantModule extends AbstractModule{
	public static String USER_ROOT_DIR;
	public static String APP_ROOT_DIR;

	/*CSPref*/
	public static String syName;//eg. null || /Firebird
	public static String updateXmlName; // 升级用的Xml地址,最后无/
	public static boolean oneUserDb = false; // 是否用一个数据库
	public static boolean supportBookShare = false; // 是否支持书籍分享
	public static boolean isMirror = false;
	public static boolean isLibrary;
	public static String cloudServer;
	/**
	 * Starts true, as does isUseBaiduModule below, unlike the other flags, which start false.
	 */
	public static boolean isAutoRetryDownload=true;
	public static boolean isReisterShuCangShow=false;
	public static boolean isUseBaiduModule=true;
	public static String packageName;
	// 安装应用
	public static String InstallAppAction;
	/*User_Agent*/
	public static String SS_VER;
	public static String USER_AGENT;
	/*Login Settings*/
	public static int LoginSchoolId=-1;
	public static String LoginName;
	public static String LoginPw;
	/*Universal Actions*/
	public static String bookShareAction;
	public static String BookShelfAction;
	public static String RSSDownloadServiceAction;
	public static String WidgetUpdateAction;
	public static String BookDownloadManagerAction;
	public static String HostActivityAction;
	public static String HttpServerAction;
	public static String LoginActivityAction;
	public static String BookUploadManagerAction;
	public static String BOOK_DOWNLOADED_ACTION;
	public static String ReaderExAction;
	public static String SettingsActivityAction;
	public static int SettingsActivityItemAccount;
	public static String SSVideoPlayerAction;
	public static String PathRequestActivityAction;
	/*Ssmobile Providers*/
	public static String provider_package_name;

	public static String ProviderPackage;

	public static Uri CourseProviderModel_ALL_COURSE_URI;
	public static Uri CourseProviderModel_COURSE_BY_ID_URI;

	public static Uri RecentProviderModel_RECENT_BOOKS_URI;
	public static Uri RecentProviderModel_RECENT_BOOKS_URI_TOP;

	public static Uri BooksProviderModel_ALL_BOOKS_URI;
	public static Uri BooksProviderModel_BOOK_BY_PATH_URI;
	public static Uri BooksProviderModel_BOOK_BY_ID_URI;


	public static Uri ShlefProviderModel_ALL_BOOKS_URI_S;
	public static Uri ShlefProviderModel_BOOK_BY_ID_URI_S;
	public static Uri ShlefProviderModel_ALL_BOOKS_URI;
	public static Uri ShlefProviderModel_BOOK_BY_ID_URI;

	public static Uri ClassifiesProviderModel_ALL_CLASSIFYS_URI;
	public static Uri ClassifiesProviderModel_SINGLE_UUID_URI;
	public static Uri ClassifiesProviderModel_SINGLE_DEFAULT_NAME_TYPE_URI;
	public static Uri ClassifiesProviderModel_CLASSIFY_BY_ID_URI;
	public static File homeFolder;
}
