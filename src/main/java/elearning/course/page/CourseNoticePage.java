/*
 * Concrete course notice list page. It supplies the title, a lazily created CourseNoticeManager
 * and the detail page id. It also stores the tapped notice in a static field that NoticeDetailPage
 * reads through getCurNotice.
 */
package elearning.course.page;

import elearning.CustomActivity;
import elearning.constants.PageIdBase;
import elearning.course.manager.CourseNoticeManager;
import elearning.course.model.CourseNotice;

/**
 * 课程通知列表
 * 
 * 
 */
public class CourseNoticePage extends BaseListPage {

	// 标题
	private static final String TITLE = "课程通知";
	// 当前选中的通知
	private static CourseNotice sCourseNotice;

	private CourseNoticeManager mNoticeManager;

	public CourseNoticePage(CustomActivity customActivity) {
		super(customActivity);
	}

	@Override
	protected void initTitle() {
		title = TITLE;
	}

	@Override
	protected CourseNoticeManager getManager() {
		// Created once on first request and reused for every page fetch.
		if (mNoticeManager == null) {
			mNoticeManager = new CourseNoticeManager(customActivity);
		}
		return mNoticeManager;
	}

	@Override
	protected void setCurData(CourseNotice courseNotice) {
		sCourseNotice = courseNotice;
	}

	/**
	 * Static, so it returns the last tapped notice across page instances; null until some row has
	 * been tapped.
	 */
	public static CourseNotice getCurNotice() {
		return sCourseNotice;
	}

	@Override
	protected int getDetailPageId() {
		return PageIdBase.CoursePageId.COURSE_NOTICE_DETAIL;
	}
}
