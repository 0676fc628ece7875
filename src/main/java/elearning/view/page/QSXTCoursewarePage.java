/*
 * Builds the course-study page: a scrolling grid of image-text buttons, one for each courseware
 * resource of the current course whose Category has a title in COURSEWARE_TITLE_MAP. receiveFocus
 * rebuilds the buttons each time the page gains focus. The click listener records the tapped
 * button in currentITB and starts an EventManager event named by its category. The next
 * receiveFocus ends that event before rebuilding, so start and end calls pair up through that
 * shared field.
 */
package elearning.view.page;

import android.widget.RelativeLayout;
import android.widget.ScrollView;

import config.Course;
import config.Resource;

import elearning.App;
import elearning.CustomActivity;
import elearning.constants.PageIdBase.CoursePageId;
import elearning.data.EventManager;
import elearning.entity.ConfigManager;
import elearning.entity.ImgTextBtnInfo;
import elearning.view.Page;
import elearning.view.TitleBarStyle;
import elearning.view.page.component.ImgTextBtnContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QSXTCoursewarePage extends Page {

	public ImgTextBtnContainer container;
	private ScrollView mScrollView;
	/**
	 * Button whose event the last click started; receiveFocus ends its event and resets this to
	 * null.
	 */
	public ImgTextBtnInfo currentITB;

	/**
	 * Maps a resource Category code to its button title, and only codes present here get a button.
	 * Several codes share one title, for example "dzja" and "ebook", so two buttons can read the
	 * same.
	 */
	private static HashMap<String, String> COURSEWARE_TITLE_MAP = new HashMap<String, String>() {
		{
			put("jbxx", "基本信息");
			put("ssdg", "实施大纲");
			put("kcjs", "课程讲授");
			put("xtjj", "习题讲解");
			put("kcjj", "课程讲解");
			put("kcsj", "课程实践");
			put("spjj", "视频讲解");
			put("jxdg", "教学大纲");
			put("dzja", "电子教案");
			put("kcfd", "课程辅导");
			put("xxjd", "学习进度");
			put("zhcs", "综合测试");
			put("zct", "自测题");
			put("ksdg", "考试大纲");
			put("zxzd", "自学指导");
			put("xxjy", "学习建议");
			put("jsjj", "教师简介");
			put("xxzn", "学习指南");
			put("xxzd", "学习重点");
			put("cksm", "参考书目");
			put("skjh", "授课计划");
			put("kcdx", "课程导学");
			put("kqfd", "考前辅导");
			put("stk", "试题库");
			put("kcnr", "课程内容");
			put("jsjs", "教师简介");
			put("ktjs", "课程介绍");
			put("ckzl", "参考资料");
			put("mnst", "模拟试题");
			put("kcgy", "教学概要");
			put("alfx", "案例分析");
			put("resouse", "资源库");
			put("ebook", "电子教案");
			put("test", "练习题");
			put("kcxx_web", "课程信息");
			put("kcfd_video", "视频课件(辅导)");
			put("kcjs_video", "视频课件(全版)");
			put("kcjj_video", "视频课件(简版)");
			put("bjjx_web", "网页课件");

		}
	};

	public QSXTCoursewarePage(CustomActivity activity) {
		super(activity);

		title = "课程学习";
		titleBarStyle = new TitleBarStyle(title);
		container = new ImgTextBtnContainer(activity, 2);
		container
				.setOnImgTextBtnClickListener(new ImgTextBtnContainer.OnImgTextBtnClick() {

					public boolean onClick(ImgTextBtnInfo imgTextBtnInfo) {
						currentITB = imgTextBtnInfo;
						// A button without a Type starts no event, and the listener returns true
						// either way.
						if (null != imgTextBtnInfo.Type) {
							EventManager.getInstance().startEvent(
									imgTextBtnInfo.Type, "courseId",
									App.currentCourse.id);
						}

						return true;
					}
				});

		mScrollView = new ScrollView(activity);
		mScrollView.addView(container);
		mScrollView.setVerticalScrollBarEnabled(false);
		// Fill-viewport stretches the container to the scroll view's full height even when there
		// are only a few buttons.
		mScrollView.setFillViewport(true);
		RelativeLayout.LayoutParams lpLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(mScrollView, lpLayoutParams);
	}

	public void receiveFocus() {
		// The event started by the previous click is closed before the list is rebuilt, so each
		// startEvent gets a matching endEvent.
		if (null != currentITB) {
			if (null != currentITB.Type) {
				EventManager.getInstance().endEvent(currentITB.Type);
			}
			currentITB = null;
		}

		List<ImgTextBtnInfo> imgTextBtnInfos = new ArrayList<ImgTextBtnInfo>();
		// If the course resources are not downloaded, the list stays empty and the container is
		// created with no buttons.
		if (Course.hasDownloaded(App.currentCourse.resources)) {
			Resource[] coursewares = App.currentCourse.getCoursewareResources();
			for (int i = 0; i < coursewares.length; i++) {
				String category = coursewares[i].getParam("Category");
				if (!COURSEWARE_TITLE_MAP.containsKey(category)) {
					continue;
				}
				ImgTextBtnInfo newInfo = new ImgTextBtnInfo();
				newInfo.PageId = CoursePageId.COURSE_STUDY_ANALYSIS;
				newInfo.Type = category;
				newInfo.Text = COURSEWARE_TITLE_MAP.get(newInfo.Type);
				// The icon number comes from the resource's position i, not from the count of
				// buttons, so skipped resources leave gaps: if index 0 is skipped, the resource at
				// index 1 still gets "itb_icon_2".
				newInfo.ResIcon = "itb_icon_" + (i + 1);
				// The object returned by generateImgTextBtnInfo replaces newInfo, and that
				// returned object is what gets added.
				newInfo = ConfigManager.generateImgTextBtnInfo(newInfo);

				imgTextBtnInfos.add(newInfo);
			}
		}

		container.create(title,
				imgTextBtnInfos.toArray(new ImgTextBtnInfo[imgTextBtnInfos
						.size()]));
	}
}
