/*
 * Homework that never reports itself completed and shows answers when status is 1 or 2.
 */
package elearning.entity;

public class XBGY_JDCS_Homework  extends BaseHomework {
    

	public int status;

	@Override
	public boolean isAvailable() {
		 return true;
	}

	@Override
	public Boolean hasCompleted() {
		return false;
	}

	@Override
	public boolean canShowAnswer() {
		return status == 1 || status == 2;
	}
    
}
