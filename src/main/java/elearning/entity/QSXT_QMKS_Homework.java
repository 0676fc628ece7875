/*
 * Reads the server status code: -1 or 0 means still open, 1 or 2 means completed, and only 2 shows
 * answers.
 */
package elearning.entity;

public class QSXT_QMKS_Homework extends BaseHomework {

	// server
	public int timeSpend;
	public int status ;
	
	@Override
	public boolean isAvailable() {
		return status == 0 || status == -1 ? true:false ;
	}

	@Override
	public Boolean hasCompleted() {
		return status == 1 || status == 2 ? true: false ;
	}

	@Override
	public boolean canShowAnswer() {
		return status == 2 ? true : false ;
	}

}
