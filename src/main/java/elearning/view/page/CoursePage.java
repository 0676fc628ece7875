/*
 * Course menu page that shows image-text buttons built from AppConfig.coursewares. A click can be
 * refused by the activation check; otherwise the button is kept in the static currentITB and an
 * EventManager event is started for its type, which the next receiveFocus ends. When
 * App.currentCourse has changed, receiveFocus loads the course and its referenced resources on a
 * worker task, and for two school types it also fills the static patchs from the patch database.
 * The worker then posts container.create to the handler. Every focus starts a "course" event,
 * which recycle ends.
 */
package elearning.view.page;

import android.os.Handler;

import config.Resource;

import elearning.App;
import elearning.CustomActivity;
import elearning.config.AppConfig;
import elearning.constants.PageIdBase.CoursePageId;
import elearning.data.EventManager;
import elearning.entity.ELearningManager;
import elearning.entity.ImgTextBtnInfo;
import elearning.entity.patch.DZKDDatabaseUtil;
import elearning.entity.patch.Patch;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;
import elearning.view.ITBContainerPage;
import elearning.view.TitleBarStyle;
import elearning.view.page.component.ImgTextBtnContainer;

import java.util.List;

public class CoursePage extends ITBContainerPage{
	private static final String TITLE = "课程菜单";
	public Resource currentCourse;
	/**
	 * Static, so the value is shared by every instance.
	 */
	public static ImgTextBtnInfo currentITB;
	public static List<Patch> patchs = null;
	
	public Handler handler = new Handler();
	
	public CoursePage(CustomActivity activity) {
		super(activity, AppConfig.coursewares);
		title = TITLE;
		container.setOnImgTextBtnClickListener(new ImgTextBtnContainer.OnImgTextBtnClick() {
			@Override
			public boolean onClick(ImgTextBtnInfo imgTextBtnInfo) {
				// For locked pages, the activation dialog is shown and false is returned without
				// recording the button.
				if (needActive(imgTextBtnInfo.PageId)) {
					showActiveDialog();
					return false;
				}
				currentITB = imgTextBtnInfo;
				if (imgTextBtnInfo.Type != null) {EventManager.getInstance().startEvent(imgTextBtnInfo.Type, "courseId" ,App.currentCourse.id);}
				return true;
			}
		});
	}
	
	/**
	 * An activated state unlocks everything. Otherwise, page id 1415 and EBOOK are locked when
	 * isZjqs() is true, and EBOOK alone is locked when isZsdx() is true.
	 */
	private boolean needActive(int pageId) {
		if(getActiveState()) {
			return false;
		}
		if ((1415 == pageId || CoursePageId.EBOOK == pageId) && isZjqs()) {
			return true;
		}
		if (CoursePageId.EBOOK == pageId && isZsdx()) {
			return true;
		}
		return false;
	}

	@Override
	protected ImgTextBtnContainer initContainer() {
		return new ImgTextBtnContainer(customActivity, 2);
	}
	
	@Override
	protected void initTitleBar() {
		// currentCourse is null until the first receiveFocus, so the fixed title is used until
		// then.
		if (currentCourse != null) {titleBarStyle = new TitleBarStyle(currentCourse.title);}
		else{
			titleBarStyle = new TitleBarStyle(TITLE);
		}
	}
	
	public void receiveFocus() {
		// Ends the event that the click started, now that the user is back on this page.
		if (currentITB != null) {
			if (currentITB.Type != null) {EventManager.getInstance().endEvent(currentITB.Type);}
			currentITB = null;
		}
		// This is a reference comparison, so the page reloads only when App.currentCourse is a
		// different object. patchs is cleared so an earlier course's patches are not used.
		if (currentCourse != App.currentCourse) {
			currentCourse = App.currentCourse;
			patchs = null;
			ThreadProvider.getInstance().scheduleTask(CoursePage.class.getSimpleName() + "_init" , new WorkerTask() {
				@Override
				public void run() {
					showLoadingView(null);
					try {
						// A reference is replaced by the loaded resource, and each child that has
						// a referencePath is replaced in place in the resources array.
						if (currentCourse.referencePath != null) {currentCourse = ELearningManager.loadResource(currentCourse.referencePath);}
						if(currentCourse != null && currentCourse.resources != null){
							for (int i = 0; i < currentCourse.resources.length; i++) {
								Resource resource = currentCourse.resources[i];
								if(resource != null && resource.referencePath != null){
									resource = ELearningManager.loadResource(resource.referencePath);
									currentCourse.resources[i] = resource;
								}
							}
							// Patches are prepared only for DZKD and DZKD_HC.
							if (App.schoolType == App.SchoolType.DZKD || App.schoolType == App.SchoolType.DZKD_HC) {
								showLoadingView("正在解压课件补丁...");
								DZKDDatabaseUtil util = new DZKDDatabaseUtil(customActivity);
								util.preparePatchDb();
								patchs = util.getPatchsByCourseId(currentCourse.id);
							}
						}
					} catch (Exception e) {
						// Any exception is only printed, and the container is still rebuilt with
						// whatever loaded.
						e.printStackTrace();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							container.create(TITLE, AppConfig.coursewares);
						}
					});
					hideLoadingView();
				}
			});
		}
		// Uses currentCourse.id and runs on every focus, whether or not a reload happened.
		EventManager.getInstance().startEvent("course", "courseId" ,currentCourse.id);
	}
	
	@Override
	public void recycle() {
		// The "course" event is ended only when App.currentCourse is non-null.
		if (App.currentCourse != null) {EventManager.getInstance().endEvent("course");}
	}
}
