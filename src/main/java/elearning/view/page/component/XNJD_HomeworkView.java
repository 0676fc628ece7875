/*
 * Homework row for XNJD homework. After autoload it derives the scored points, then redraws the
 * title, question counts and completion tip on the view's handler.
 */
package elearning.view.page.component;

import elearning.entity.BaseQuestion;
import elearning.entity.XNJD_Homework;
import elearning.view.page.BaseHomeworkListPage;

public class XNJD_HomeworkView extends AutoloadHomeworkView {

	public XNJD_HomeworkView(BaseHomeworkListPage containerPage) {
		super(containerPage);
	}

	@Override
	public void onAutoloadSuccess() {
		if (!homework.hasCompleted()) {
			int untokenScore = 0;
			// Questions still present in content count as not yet scored: total 100 with 30 points
			// left gives "70".
			for (BaseQuestion q : homework.content.questions) {
				untokenScore += q.score;
			}
			homework.tokenScore = String.valueOf(homework.totalScore
					- untokenScore);
		} else {
			homework.tokenScore = String.valueOf(homework.totalScore);
		}
		
		homework.totalScore=homework.totalScore;
		refershState();
	}
	
	@Override
	public void refershState() {
		// The redraw is posted to the handler so the view updates run on its thread.
		super.handler.post(new Runnable() {
			@Override
			public void run() {
				XNJD_Homework tempHomework = (XNJD_Homework) homework;
				titleTv.setText(homework.title);
				totalScoreTv.setText("客/主观题:" + tempHomework.kgtNum + "/"
						+ (tempHomework.totalNum - tempHomework.kgtNum) + "题");
				if (homework.content == null) {
					tokenScoreTv.setText("已完成：-题");
				} else {
					if (homework.content.hasCompleted) {
						tokenScoreTv.setText("已完成：" + tempHomework.kgtNum
								+ "题");
					}else {
						tokenScoreTv.setText("已完成:"
								+ (tempHomework.totalNum - tempHomework.content.questions.length)
								+ "题");
					}					
				}
				setAvailableTips();
			}
		});
	}

	@Override
	public void setAvailableTips() {
		// A tip is set only when content is loaded and the homework is completed; otherwise the
		// current tip stays.
		if (homework.content != null) {
			if (homework.hasCompleted()) {
				availableTv.setText(homework.getCompletedTips());
				updateTips("作业已完成",0);
				return;
			}
		}
	}
}
