/*
 * Builds the absolute URLs the app calls by joining fixed path segments to one of several bases:
 * the college host, the service host, the configured UFS base, the info-center base and the
 * line-message host. Most getters take no arguments and return a fixed path. The college login and
 * study-status URLs also carry session data, and the study-status ones take it from getSidParam,
 * which reads the logged-in user from App.user.
 */
package elearning.http;

import elearning.App;
import elearning.config.AppBuildConfig;
import elearning.entity.LineMessageManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlHelper {

	/**
	 * College host; HOST_COURSE and HOST_STUDYSTATUS are subpaths of it.
	 */
	public static final String HOST = "http://college.example";
	public static final String HOST_COURSE = "http://college.example/course";
	
	public static final String HOST_STUDYSTATUS = "http://college.example/studystatus";
	public static final String HOST_URL = "http://service.example/v2";
	
	/**
	 * Read from the build configuration, so the UFS endpoints depend on the build.
	 */
	public static final String BASE_UFSURL = AppBuildConfig.URL_UFS;
	
    /**
     * Not final, so the line-service URLs follow any reassignment of this field made before they
     * are built.
     */
    public static String LINE_BASE = LineMessageManager.LINE_HOST;
    
    
	public static String getSidParam() {
		// The session suffix is added only when a user exists, has a session key and has a
		// non-empty login id; otherwise it is empty and the URL carries no studentId or sid.
		if (App.user != null
				&& App.user.getCollegeSesstionKey() != null
				&& !App.user.getLoginId().equals("")) {
			// The result starts with an ampersand, so it must follow an existing query or question
			// mark; for login id 42 and key k it yields &studentId=42&sid=k.
			return "&studentId=" + App.user.getLoginId() + "&sid="
					+ App.user.getCollegeSesstionKey();
		} else {
			return "";
		}
	}

	public static String getLoginUrl(String sid) {
		return HOST + "/init/init_check.action?sid=" + sid;
	}

	public static String getOnlineActivityScoreStatAllTermUrl() {
		// The ? directly followed by the suffix gives a query such as ?&studentId=42&sid=k, or a
		// bare trailing ? when no session suffix applies.
		return HOST_STUDYSTATUS
				+ "/StudyStatus_getOnlineActivityScoreStat.action?"
				+ getSidParam();
	}

	public static String getOnlineActivityScoreStatCurrentTermUrl(String term) {
		String temp = null;
		try {
			// The term is percent-encoded as GBK bytes; if that charset is unsupported, temp stays
			// null and the URL contains the text null.
			temp = URLEncoder.encode(term, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return HOST_STUDYSTATUS
				+ "/StudyStatus_getOnlineActivityScoreStat.action?term="
				+ temp + getSidParam();
	}
	

	/**
	 * Service-host endpoints use HOST_URL, while the UFS ones use BASE_UFSURL or
	 * AppBuildConfig.URL_UFS, from which BASE_UFSURL was initialized.
	 */
	public static String getLearningSpaceURL(){
		return HOST_URL+"/Student/GetStudyCourse";
	}

	public static String getStudentScoreInfoURL(){
		return BASE_UFSURL+"/Study/GetCourseScore";
	}

	public static String getStudentLoginURL() {
		return HOST_URL+"/Student/Login";
	}

	public static String getStudyTimeURL() {
		return BASE_UFSURL+"/User/DownloadRecord";
	}

	public static String getSaveStudyTimeURL() {
		return HOST_URL+"/Student/SaveStudyTime";
	}



	public static String getSchoolRollInfoURL(){
		return BASE_UFSURL+"/User/GetUserRegistrationInfo";
	}
	
	public static String getCourseUpdateUrl(){
		return HOST_URL+"/Student/GetFileDownloadUrl";
	}
	
	public static String getNewsListUrl()
	{
		return HOST_URL+"/Bulletin/GetBulletinList";
	}
	public static String getMessageListUrl()
	{
		return HOST_URL+"/GuestBook/GetGuestBookList";
	}
	
	public static String getLeaveMessageUrl(){
		return HOST_URL+"/GuestBook/CreateGuestBook";
	}
	
	public static String getExamPlanUrl(){
		return BASE_UFSURL+"/Study/GetExamPlan";
	}

	public static String getDownloadMaterialsUrl(){
		return LINE_BASE+"/lineService/getMaterialList";
	}

	public static String getNewsDetail(){
		return LINE_BASE+"/lineService/getNewsDetail";
	}

	public static String getInformationList(){
		return LINE_BASE+"/lineService/getNewsList";
	}

	public static String getStudentInfoCenter(){
		// Uses the separate info-center base from the build configuration.
		return AppBuildConfig.URL_INFOCENTER+"/student/infoCenter";
	}
	
	public static String getTopicListUrl(){
		return AppBuildConfig.URL_UFS + "/Course/GetTopicList";
	}
	
	public static String getTopicDetailUrl(){
		return AppBuildConfig.URL_UFS + "/Course/GetTopicDetail";
	}
	
	public static String getUploadImageUrl(){
		return AppBuildConfig.URL_UFS + "/Course/UploadImage";
	}
	
	public static String getCreateTopicUrl(){
		return AppBuildConfig.URL_UFS + "/Course/CreateTopic";
	}
	
	public static String getReplyTopicUrl(){
		return AppBuildConfig.URL_UFS + "/Course/ReplyTopic";
	}
	
	public static String getUpDownUrl(){
		return AppBuildConfig.URL_UFS + "/Course/UpDown";
	}

}
