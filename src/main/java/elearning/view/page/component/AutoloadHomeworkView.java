/*
 * A homework row that loads homework content in the background when bound and opens it on click.
 * bindData and onClick choose, from the homework's availability and a nullable completed state,
 * whether to queue the view with HomeworkDataManager, show the homework, or show its answer.
 * autoload takes content from local storage first, then from the server when content is missing or
 * its submitTime differs from the homework's, and reports progress through updateTips.
 * onAutoloadSuccess is an empty hook for subclasses.
 */
package elearning.view.page.component;

import android.view.View;

import elearning.HomeworkDataComponent;
import elearning.entity.BaseHomework;
import elearning.entity.BaseHomeworkContentManager;
import elearning.entity.HomeworkDataManager;
import elearning.view.page.BaseHomeworkListPage;

/**
 * <ul>
 * 自动载入的作业组件
 * <li>如果没有加载作业，则绑定后自动加载</li>
 * <li>如果已经加载作业，则点击后立即显示</li>
 * </ul>
 *
 */
public class AutoloadHomeworkView extends BaseHomeworkView {

	/**
	 * @param page
	 */
	public AutoloadHomeworkView(BaseHomeworkListPage page) {
		super(page);
	}

	/**
	 * 如果没有加载作业，则绑定后自动加载
	 */
	public final void bindData(BaseHomework homework,
			HomeworkDataComponent dataComponent) {
		super.bindData(homework, dataComponent);
		// Unavailable homework gets no loading and no tips beyond what the base bindData set.
		if (homework.isAvailable()) { // 作业可用
			// The null check must come first because hasCompleted returns a nullable value that
			// the next branch negates.
			if (homework.hasCompleted() == null) { // 未知作业状态时，自动加载作业
				HomeworkDataManager.getInstance().addTask(this);
			} else if (!homework.hasCompleted()) { // 作业未完成
				// 如果本地作业未做，并且作业已经更新，则需要加载最新作业
				if ((homework.content == null)
						|| (homework.content.submitTime != homework.submitTime)) {
					HomeworkDataManager.getInstance().addTask(this);
				} else {
					// Content whose submitTime matches is already current, so it counts as loaded
					// without a fetch.
					onAutoloadSuccess();
				}
			} else { // 已经作业完成
				updateTips(homework.getCompletedTips(), 0);
			}
		}
	}

	/**
	 * 如果作业已经加载，则点击后立即显示
	 */
	@Override
	public final void onClick(View v) {
		if (homework.isAvailable()) { // 作业可用
			if (homework.hasCompleted() == null) { // 未知作业状态时，自动加载作业
				HomeworkDataManager.getInstance().addTask(this);
			} else if (!homework.hasCompleted()) {
				showHomeworkActivity();// 显示作业界面
			} else if (homework.canShowAnswer()) {
				// Completed homework opens only when canShowAnswer is true; otherwise the click
				// does nothing.
				showHomeworkAnswer();// 显示作业答案
			}
		}
	}

	/**
	 * 自动加载作业内容，并更新相关情况
	 */
	public void autoload() {
		// Uses the data component and homework set by bindData, so bindData must run before
		// autoload.
		BaseHomeworkContentManager manager = datacComponent
				.getHomeworkContentManager(homework.id);
		// 从本地获取数据
		if (homework.content == null) {
			// Local storage is read only when no content is held in memory.
			homework.content = manager.getDataFromLocal(null);
		}
		// 从网络获取数据
		if ((homework.content == null)
				|| (homework.content.submitTime != homework.submitTime)) {
			updateTips("正在加载...", 0);
			homework.content = manager.getDataFromServer(null);
		}
		// If neither source yields a known state, loading stops after the failure tip and
		// onAutoloadSuccess is not called.
		if (homework.hasCompleted() == null) { // 无法获取作业状态
			updateTips("加载失败，请重试", 0);
			return;
		} else {
			onAutoloadSuccess();
		}
		// Tips posted with delay 0 run in order, so completed-homework tips replace this success
		// tip at once.
		updateTips("加载成功", 0); // 如果加载完成
		if (homework.hasCompleted()) { // 如果已经做完，更新显示信息
			updateTips(homework.getCompletedTips(), 0);
		} else {
			if (homework.content != null) { // 未做作业，加载缓存的答案
				// Cached answers are merged into fresh content, and any held answer is dropped
				// because it belonged to older content.
				homework.content = datacComponent.getCacheManager(homework.id)
						.getCache(homework.content);
				homework.answer = null; // 更换作业内容时，答案置空
			}
			// Clears the tip one second after the success message.
			updateTips(null, 1000);
		}
	}

	/**
	 * 加载数据成功后调用
	 */
	public void onAutoloadSuccess() {

	}
}
