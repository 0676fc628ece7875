/*
 * Handles taps on a normal homework entry. It opens the homework content while the homework is
 * unsubmitted, or the answer once it is submitted and answers may be shown. Content loading goes
 * through a single AsynCallback built on first use and reused on later taps. Its doThread step
 * loads the content and reports the result as message 0 or 1, which doUI turns into tips and
 * opening the homework screen.
 */
package elearning.view.page.component;

import android.os.Bundle;
import android.view.View;

import elearning.HomeworkDataComponent;
import elearning.entity.BaseHomework;
import elearning.entity.BaseHomeworkContentManager;
import elearning.util.asyn.AsynCallback;
import elearning.view.page.BaseHomeworkListPage;

/**
 * 普通作业view。
 *
 */
public class NormalHomeworkView extends BaseHomeworkView {
	
	private AsynCallback contentCallback;

	public NormalHomeworkView(BaseHomeworkListPage homeworkPage) {
		super(homeworkPage);
	}
	
	@Override
	public final void bindData(BaseHomework homework,HomeworkDataComponent dataComponent) {
		super.bindData(homework,dataComponent);
		
	}

	@Override
	public final void onClick(View view) {
		// Expired homework, and submitted homework without answer access, ignore the tap.
		if (homework.isAvailable()) { // 作业未过期
			if (!homework.hasCompleted()) { // 还未提交作业
				showHomeworkContent();
			} else if (homework.canShowAnswer()) { // 允许查看答案
				showHomeworkAnswer();
			}
		}
	}
	
	public final void showHomeworkContent() {
		if (contentCallback == null) {
			contentCallback = new AsynCallback(homework.id, handler) {
				
				@Override
				public void doUI(int msgId, Object obj, Bundle data) {
					switch (msgId) {
					case 0:
						updateTips("加载失败",0);
						updateTips(null, 1000);
						break;

					case 1:
						updateTips("加载成功",0);
						updateTips(null, 1000);
						showHomeworkActivity();
						break;
					default:
						break;
					}
				}
				
				@Override
				public void doThread() {
					updateTips("正在加载...",0);
					BaseHomeworkContentManager contentManager = datacComponent.getHomeworkContentManager(homework.id);
					homework.content = contentManager.getDataFromLocal(null);
					// 本地没有或已过期时从服务器获取
					if(homework.content == null || homework.content.submitTime != homework.submitTime){
						homework.content = contentManager.getDataFromServer(null);
					}
					if(homework.content != null){
						homework.content = datacComponent.getCacheManager(homework.id).getCache(homework.content);
						homework.answer = null;
					}
					sendMessage(homework.content == null ? 0 : 1);
				}
			};	
		}
		contentCallback.run();
	}
	
}
