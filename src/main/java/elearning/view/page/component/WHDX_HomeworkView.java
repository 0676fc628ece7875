/*
 * Shows a WHDX homework's appraisal text as its tip, and uses the parent view's tip when that text
 * is empty.
 */
package elearning.view.page.component;

import elearning.entity.WHDX_Homework;
import elearning.view.page.BaseHomeworkListPage;

public class WHDX_HomeworkView extends NormalHomeworkView {

	public WHDX_HomeworkView(BaseHomeworkListPage containerPage) {
		super(containerPage);
	}
	
	@Override
	public void setAvailableTips() {
		WHDX_Homework mhomework = (WHDX_Homework) homework;
		if (mhomework.appraiseText.equals("")) {
			super.setAvailableTips();
		} else {
			availableTv.setText("评语:" + mhomework.appraiseText);
		}
	}

}
