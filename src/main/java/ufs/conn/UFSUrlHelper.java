/*
 * Builds server endpoint URLs by appending a fixed path to the configured base. The paths are
 * grouped into User, Social forum, News, Course and Study sections. Every getter other than
 * getBaseUrl calls it afresh and returns the base joined to its path, with no query string.
 */
package ufs.conn;

import elearning.config.AppBuildConfig;

public class UFSUrlHelper {

	/**
	 * The single source of the base; every endpoint here is joined to it, so changing it moves all
	 * of them.
	 */
	public static String getBaseUrl() {
		return AppBuildConfig.URL_UFS;
	}
	/**
	 * 获得用户信息地址
	 * @return
	 */
	public static String getStudentInfoUrl(){
		return getBaseUrl()+"/User/Login";
	}
	/**
	 * 获得用户学习数据上传地址
	 * @return
	 */
	public static String getUploadRecordUrl() {
		return getBaseUrl()+"/User/UploadRecord";
	}
	/**
	 * 获得用户学习数据下载地址
	 * @return
	 */
	public static String getdownloadRecordUrl() {
		return getBaseUrl()+"/User/DownloadRecord";
	}
	/**
	 * 获得Forum分类列表
	 */
	public static String getdownloadCategoryListUrl(){
		// Category list for the forum; getCourseActionListUrl uses the same action name under
		// /Course.
		return getBaseUrl()+"/Social/GetCategoryList";
	}
	/**
	 * 获得Forum列表
	 * @return
	 */
	public static String getdownloadForumUrl(){
		return getBaseUrl()+"/Social/GetTopicList";
	}
	/**
	 * 获得Topic详细信息
	 */
	public static String getdownloadTopicUrl(){
		return getBaseUrl()+"/Social/GetTopicDetail";
	}
	/**
	 * 上传新Forum
	 * @return
	 */
	public static String getUploadTopicUrl(){
		return getBaseUrl()+"/Social/CreateTopic";
	}
	/**
	 * 上传回复Forum
	 * @return
	 */
	public static String getUploadReplyUrl(){
		return getBaseUrl()+"/Social/ReplyTopic";
	}
	/**
	 * 上传赞踩
	 */
	public static String getVoteUrl(){
		return getBaseUrl()+"/Social/UpDown";
	}
	/**
	 * 获得新闻列表
	 * @return
	 */
	public static String getNewsListUrl(){
		return getBaseUrl()+"/News/GetList";
	}
	/**
	 * 获得新闻详细信息
	 */
	public static String getNewsDetail(){
		return getBaseUrl()+"/News/GetDetail";
	}
	/**
	 * 获得新闻搜索的新闻
	 * @return
	 */
	public static String getNewsSearchUrl(){
		return getBaseUrl()+"/News/Search";
	}
	/**
	 * 获得当前课程的评分
	 */
	public static String getCourseEstimateUrl(){
		return getBaseUrl()+"/Course/GetCourseEstimate";
	}
	/**
	 * 评分
	 */
	public static String getCommitCourseEstimate(){
		return getBaseUrl()+"/Course/CommitCourseEstimate";
	}
	/**
	 * 获得课程讨论的Topic List
	 */
	public static String getDiscussTopicListUrl(){
		// Uses the same action names as the Social topic endpoints, only under the Course segment.
		return getBaseUrl()+"/Course/GetTopicList";
	}
	/**
	 * 获得课程讨论的Topic Detail
	 */
	public static String getDiscussTopicDetailUrl(){
		return getBaseUrl()+"/Course/GetTopicDetail";
	}
	/**
	 * 赞踩
	 */
	public static String getDiscussUpDownUrl(){
		return getBaseUrl()+"/Course/UpDown";
	}
	/**
	 * 创建Topic
	 */
	public static String getDiscussCreateTopicUrl(){
		return getBaseUrl()+"/Course/CreateTopic";
	}
	/**
	 * 回复Topic
	 */
	public static String getDiscussReplyTopicUrl(){
		return getBaseUrl()+"/Course/ReplyTopic";
	}
	/**
	 * 获得平时成绩
	 */
	public static String getUsualScoreUrl(){
		// The Study paths cover scores, the teaching plan and material downloads.
		return getBaseUrl()+"/Study/GetUsualScore";
	}
	/**
	 * 获得教学计划中课程
	 */
	public static String getTeachingPlanCourseListUrl(){
		return getBaseUrl()+"/Study/GetTeachingPlanCourseList";
	}
	/**
	 * 获得课程成绩列表
	 */
	public static String getCourseScoreListUrl(){
		return getBaseUrl()+"/Study/GetCourseScore";
	}
	/**
	 * 获取教学材料下载地址
	 * @return 
	 */
	public static String getDownloadMaterialsUrl(){
		return getBaseUrl()+"/Study/DownloadMaterials";
	}
	/**
	 * 获取课程的通知列表
	 */
	public static String getCourseNoticeListUrl(){
		return getBaseUrl()+"/Course/CourseNoticeList";
	}
	/**
	 * 获取课程通知的内容
	 * @return
	 */
	public static String getCourseNoticeDetailUrl(){
		return getBaseUrl()+"/Course/CourseNoticeDetail";
	}
	/**
	 * 获取课程动态
	 * @return
	 */
	public static String getCourseActionListUrl(){
		// Points at /Course/GetCategoryList, so it differs from the Social category endpoint only
		// in its segment.
		return getBaseUrl()+"/Course/GetCategoryList";
	}
	/**
	 * 获取Cookie
	 */
	public static String getCookieUrl(){
		// Sits under /User alongside login and record upload and download.
		return getBaseUrl()+"/User/GetCookie";
	}
	/**
	 * 获取平时成绩的通知
	 */
	public static String getUsualScoreNoticeUrl(){
		return getBaseUrl()+"/Course/UsualScoreNotice";
	}
	//获取答疑列表
	public static String getCourseQAListUrl(){
		// Question-and-answer list; getAnswersUrl pairs with it through the CourseQADetail action.
		return getBaseUrl()+"/Course/CourseQAList";
	}
	//获取答疑对应的答复
	public static String getAnswersUrl(){
		return getBaseUrl()+"/Course/CourseQADetail";
	}
}
