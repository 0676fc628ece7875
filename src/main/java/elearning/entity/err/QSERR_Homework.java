/*
 * Error-question group entry that is always available and counts as completed, with its answer
 * shown, once an answer is set.
 */
package elearning.entity.err;

import elearning.entity.BaseHomework;

public class QSERR_Homework extends BaseHomework{
	public int questionNum;
	
	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public Boolean hasCompleted() {
		return answer != null?true:false;
	}

	@Override
	public boolean canShowAnswer() {
		return answer!=null;
	}
}
