/*
 * After autoload, copies the scored and total points from the ZGDZ content onto the homework,
 * narrowing the total to int, then redraws; it does nothing if there is no content.
 */
package elearning.view.page.component;

import elearning.entity.ZGDZ_HomeworkContent;
import elearning.view.page.BaseHomeworkListPage;

public class ZGDZ_JDZY_HomeworkView extends AutoloadHomeworkView {

	public ZGDZ_JDZY_HomeworkView(BaseHomeworkListPage containerPage) {
		super(containerPage);
	}

	@Override
	public void onAutoloadSuccess() {
		if (homework.content != null) {
			ZGDZ_HomeworkContent content = (ZGDZ_HomeworkContent) homework.content;
			homework.tokenScore = String.valueOf(content.tokenScore);
			homework.totalScore = (int) content.score;
			refershState();
		}
	}

}
