/*
 * Builds the endpoint URLs for the app's services by joining a base address with a fixed path.
 * Four bases are used: BASE_QS_URL from the build config, the HOST_ZGDD constant, the survey base
 * read from the build config on each call, and LINE_BASE copied from LineMessageManager.
 * ResponseInfo.hasError compares request URLs with BASE_QS_URL, so replies from endpoints built on
 * it are judged by the default JSON error rules. Only the course update URL carries a query
 * string.
 */
package elearning.connection;

import elearning.App;
import elearning.config.AppBuildConfig;
import elearning.entity.LineMessageManager;

/**
 *
 * 接口请求地址
 *
 */
public class RequestUrl {
    public static final String HOST_ZGDD = "http://service.example";
    /**
     * Fixed when the class is initialised; changing the config value afterwards does not change
     * URLs built here.
     */
    public static final String BASE_QS_URL = AppBuildConfig.URL_UFS;
    /**
     * 消息
     */
    public static String LINE_BASE = LineMessageManager.LINE_HOST;
    /**
     * 检测版本更新
     */
    public static String getNewVersionUpdateRequestUrl() {
        return BASE_QS_URL + "/UpdaterService/GetVersionInfo";
    }

    /**
     * 设备激活
     */
    public static String getDeviceActivateUrl() {
        return BASE_QS_URL + "/Device/Activate";
    }

    /**
     * 获取教学计划，已报名课程
     */
    public static String getSelectedCoursesUrl() {
        return BASE_QS_URL + "/CDS/GetSelectedCourses";
    }

    /**
     * Returns the session key as a sid parameter, or an empty string when no user is logged in.
     */
    private static String getSidOnlyParam() {
        return App.user == null?"":"sid="+ App.user.getCollegeSesstionKey();
    }

    /**
     * 课件更新
     */
    public static String getCourseUpdateRequestUrl(String apiId) {
        // With apiId "42" and no user the URL ends in "courseId=42&", since the trailing '&' is
        // always added; a null apiId is written as the text "null".
        return "http://download.example/downloadCenter/DownloadCenter_courseInfoList.action?courseId="+apiId+"&"+getSidOnlyParam();
    }

    /**
     * 答疑-所有课程获取
     */
    public static String getWorkAllCourseRequestUrl() {
        // Every HOST_ZGDD method below only appends a path, so moving that service means changing
        // the one constant.
        return HOST_ZGDD+"/Student/GetCourseList";
    }

    /**
     * 成绩
     */
    public static String getWorkResultRequestUrl() {
        return HOST_ZGDD+"/Student/GetScoreList";
    }

    /**
     * 考试安排
     */
    public static String getWorkExamRequestUrl() {
        return HOST_ZGDD+"/Student/GetExamPlan";
    }

    /**
     * 试卷考试计划
     */
    public static String getWorkPaperPlanUrl() {
        return HOST_ZGDD+"/Student/GetPaperSchedue";
    }

    /**
     * 试卷考试须知
     */
    public static String getWorkPaperInstructionUrl() {
        return HOST_ZGDD+"/Student/GetPaperInstructionList";
    }

    /**
     * 试卷
     */
    public static String getWorkPaperInfoUrl() {
        return HOST_ZGDD+"/Student/GetPaperInfoList";
    }

    /**
     * 答案
     */
    public static String getWorkPaperTopicUrl() {
        return HOST_ZGDD+"/Student/GetPaperTopicList";
    }

    /**
     * 学习状态上传
     */
    public static String getStudyStatusUploadRequestUrl(){
        return HOST_ZGDD+"/Student/CreateStudyRecord";
    }

    /**
     * 课件访问记录获取
     */
    public static String getStudyRecordListUrl(){
        return HOST_ZGDD+"/Student/GetStudyRecordList";
    }

    /**
     * 已交成绩
     */
    public static String getHomeWorkScoreListUrl(){
        return HOST_ZGDD+"/Student/GetHomeWorkScoreList";
    }
    /**
     * 论坛
     */
    public static String getAllBBS()
   {
       return HOST_ZGDD+"/Forum/GetForumBoardList";
   }
    /*论坛列表*/
    public static String getDetailBBSList()
    {
        return HOST_ZGDD+"/Forum/GetForumTopicList";
    }
    /*论坛列表中条目*/
    public static String getDetailBBSListItem()
    {
        return HOST_ZGDD+"/Forum/GetForumTopicContentList";
    }
    /*论坛回复*/
    public static String NotePostAnswer(){
        return HOST_ZGDD+"/Forum/CreateForumTopic";
    }

 /**
 * 考试安排
 */
    public static String getWorkExamArrangeRequestUrl() {
        // Returns the same path as getAdmisionCDRequestUrl.
        return HOST_ZGDD+"/Exam/GetExamPassport";
    }

    /**
     * 准考证考试信息
     */
    public static String getAdmisionCDRequestUrl() {
        return HOST_ZGDD+"/Exam/GetExamPassport";

    }

    /**
     * 尚未安排考试的课程显示在这里
     */
    public static String getWorkFinalNotExamResultRequestUrl() {
        return HOST_ZGDD+"/Score/GetNoExamScore";
    }


    public static String getStudyPlanRequestUrl(){

        return HOST_ZGDD+"/Course/GetTeachingPlan";
    }
    /*课程方案的基本内容*/
    public static String getStudyPlanInfoRequestUrl(){

        return HOST_ZGDD+"/Major/GetTeachingPlanInfo";
    }
    /*课程方案的其他内容*/
    public static String getStudyPlanInfoListRequestUrl(){

        return HOST_ZGDD+"/Major/GetTeachingPlanCourseList";
    }

    /**
     * 课程考核情况调查
     */
    public static String getSurveyContentUrl(){
        // Reads the survey base at each call rather than caching it.
        return AppBuildConfig.URL_SURVEY + "/User/GetSurveysContent";
    }

    /**
     * 提交课程考核情况调查
     */
    public static String getCommitSurveysUrl(){
        return AppBuildConfig.URL_SURVEY + "/User/CommitSurveys";
    }

    /**
     * 获取所有课程信息
     */
    public static String getAllCollageCoursesUrl() {
        // Built on BASE_QS_URL, so its replies go through the default error check in ResponseInfo.
        return BASE_QS_URL + "/CDS/TestGetAllMajorTeachPlanCourses";
    }

    public static String getNewsDetail(){
        // Built on LINE_BASE as captured when the class was initialised.
        return LINE_BASE+"/lineService/getNewsDetail";
    }
    public static String getInformationList(){
        return LINE_BASE+"/lineService/getNewsList";
    }
}
