/*
 * Maps a page request code from the PageIdBase groups to a new Page bound to the given activity.
 * Initializer's page-init listener calls it on each request. Codes it does not know yield null.
 */
package elearning;

import elearning.constants.PageIdBase.BbsPageId;
import elearning.constants.PageIdBase.CoursePageId;
import elearning.constants.PageIdBase.EBookPageId;
import elearning.constants.PageIdBase.InfomationCenterPageId;
import elearning.constants.PageIdBase.MaterialPageId;
import elearning.constants.PageIdBase.MorePageId;
import elearning.constants.PageIdBase.NotificationPageId;
import elearning.constants.PageIdBase.QingShuHelperPageId;
import elearning.constants.PageIdBase.WorkPageId;
import ebook.page.EBookPage;
import elearning.course.page.CourseNoticePage;
import elearning.course.page.NoticeDetailPage;
import elearning.page.PushMessageDetailPage;
import elearning.page.PushMessagePage;
import elearning.view.SurveyPage;
import elearning.view.page.AboutPage;
import elearning.view.page.AboutSchoolPage;
import elearning.view.page.AboutWhdxPage;
import elearning.view.page.AfterServicePage;
import elearning.view.page.BaseHomeworkListPage;
import elearning.view.page.CourseDownloadMaterialPage;
import elearning.view.page.CourseEstimatePage;
import elearning.view.page.CourseOnlineScorePage;
import elearning.view.page.CoursePage;
import elearning.view.page.CourseSchedulePage;
import elearning.view.page.CourseStudyAnalysisPage;
import elearning.view.page.DiscussDetailPage;
import elearning.view.page.DiscussPage;
import elearning.view.page.DiscussReplyPage;
import elearning.view.page.DownloadMaterialPage;
import elearning.view.page.FeedbackPage;
import elearning.view.page.HelperPage;
import elearning.view.page.MaterialPage;
import elearning.view.page.MessageBoardPage;
import elearning.view.page.MessagePosterPage;
import elearning.view.page.MorePage;
import elearning.view.page.MyCoursePage;
import elearning.view.page.QSXTCoursewarePage;
import elearning.view.page.QingShuHeplerPage;
import elearning.view.page.SettingPage;
import elearning.view.page.SimulationPage;
import elearning.view.page.TeacherPJPage;
import elearning.view.page.work.MyEduWorkItemPage;
import elearning.view.page.work.MyEduWorkPage;
import ufs.page.bbs.BBSCategoryPage;
import ufs.page.bbs.BBSForumPage;
import ufs.page.bbs.BBSTopicPage;
import ufs.page.bbs.BBsNewTopicPage;
import ufs.page.news.NewsDetailPage;
import ufs.page.news.NewsListPage;
import ufs.page.news.NewsSearchPage;
import elearning.view.Page;

public class PageConstructor {
    /**
     * Java requires every case label to be a distinct compile-time constant. Any new id added to
     * the PageIdBase groups must therefore differ from all ids already used here across every
     * group, or the switch will not compile.
     */
    public Page getPage(int requestCode, CustomActivity activity) {
        switch (requestCode) {
        // Course pages; each call creates a fresh page, so no state carries over between two
        // requests for the same code.
        case CoursePageId.MY_COURSE:
            return new MyCoursePage(activity);
        case CoursePageId.COURSE:
            return new CoursePage(activity);
        case CoursePageId.COURSE_STUDY_ANALYSIS:
            return new CourseStudyAnalysisPage(activity);
        case CoursePageId.COURSE_STUDY_SCHEDULE:
            return new CourseSchedulePage(activity);
        case CoursePageId.COURSE_STUDY_SHEDULE_ALL:
            return new CourseOnlineScorePage(activity);
        case CoursePageId.HOMEWORK:
            return new BaseHomeworkListPage(activity);
        // Two separate ids, one from the course group and one from the e-book group, both open
        // EBookPage.
        case CoursePageId.EBOOK:
            return new EBookPage(activity);
        case EBookPageId.EBOOK:
            return new EBookPage(activity);
        case CoursePageId.TEACHER_EVALUATION:
            return new TeacherPJPage(activity);
        case CoursePageId.DOWNLOAD_MATERIALS:
            return new CourseDownloadMaterialPage(activity);
        case CoursePageId.COURSE_ESTIMATE:
            return new CourseEstimatePage(activity);
        case CoursePageId.SURVEY:
            return new SurveyPage(activity);
        case CoursePageId.QSXT_COURSEWARE:
            return new QSXTCoursewarePage(activity);
        case CoursePageId.DISCUSS_LIST:
            return new DiscussPage(activity);
        case CoursePageId.DISCUSS_DETAIL:
            return new DiscussDetailPage(activity);
        case CoursePageId.DISCUSS_SEND:
            return new DiscussReplyPage(activity);
        case CoursePageId.COURSE_NOTICE:
            return new CourseNoticePage(activity);
        case CoursePageId.COURSE_NOTICE_DETAIL:
            return new NoticeDetailPage(activity);
        // Work (assignment) pages.
        case WorkPageId.MY_WORK:
            return new MyEduWorkPage(activity);
        case WorkPageId.MY_WORK_ITEM:
            return new MyEduWorkItemPage(activity);
        // Forum pages. BBS_NEW_TOPIC and BBS_NEW_REP share BBsNewTopicPage and differ only in the
        // int passed: 0 for the first and 1 for the second.
        case BbsPageId.BBS_CATEGORY:
            return new BBSCategoryPage(activity);
        case BbsPageId.BBS_FORUM:
            return new BBSForumPage(activity);
        case BbsPageId.BBS_TOPIC:
            return new BBSTopicPage(activity);
        case BbsPageId.BBS_NEW_TOPIC:
            return new BBsNewTopicPage(activity, 0);
        case BbsPageId.BBS_NEW_REP:
            return new BBsNewTopicPage(activity, 1);
        // Message-board pages.
        case BbsPageId.MESSAGE_BOARD:
            return new MessageBoardPage(activity);
        case BbsPageId.MESSAGE_POST:
            return new MessagePosterPage(activity);
        // News pages.
        case InfomationCenterPageId.NEWS:
            return new NewsListPage(activity);
        case InfomationCenterPageId.NEWS_DETAIL:
            return new NewsDetailPage(activity);
        case InfomationCenterPageId.NEWS_SEARCH:
            return new NewsSearchPage(activity);
        // Helper pages. MaterialPage and SimulationPage get 0 for the ENGLISH ids and 1 for the
        // COMPUTER ids.
        case QingShuHelperPageId.QING_SHU_HELPER:
            return new QingShuHeplerPage(activity);
        case QingShuHelperPageId.ENGLISH_MATERIAL:
            return new MaterialPage(activity, 0);
        case QingShuHelperPageId.ENGLISH_SIMULATION:
            return new SimulationPage(activity, 0);
        case QingShuHelperPageId.COMPUTER_MATERIAL:
            return new MaterialPage(activity, 1);
        case QingShuHelperPageId.COMPUTER_SIMULATION:
            return new SimulationPage(activity, 1);
        // This feedback entry passes 0, while the one under the more menu passes 1, so
        // FeedbackPage can tell which menu opened it.
        case QingShuHelperPageId.FEEDBACK:
            return new FeedbackPage(activity, 0);
        case QingShuHelperPageId.HELPER:
            return new HelperPage(activity);
        // Pages under the more menu.
        case MorePageId.MORE:
            return new MorePage(activity);
        case MorePageId.ABOUT:
            return new AboutPage(activity);
        case MorePageId.ABOUT_SCHOOL:
            return new AboutSchoolPage(activity);
        case MorePageId.SETTING:
            return new SettingPage(activity);
        case MorePageId.AFTER_SERVER:
            return new AfterServicePage(activity);
        case MorePageId.ABOUT_WHDX:
            return new AboutWhdxPage(activity);
        case MorePageId.FEEDBACK:
            return new FeedbackPage(activity, 1);
        // Push-message list and detail pages, reached through the notification path.
        case NotificationPageId.PUSH_MESSAGE:
            return new PushMessagePage(activity);
        case NotificationPageId.PUSH_MESSAGE_DETAIL:
            return new PushMessageDetailPage(activity);
        // The VIDEO id opens DownloadMaterialPage.
        case MaterialPageId.VIDEO:
            return new DownloadMaterialPage(activity);
        default:
            // Unknown codes give null, which the listener in Initializer passes straight back to
            // CustomActivity.
            return null;
        }
    }
}
