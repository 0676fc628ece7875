/*
 * Homework entry that always reports itself available and completed, and never allows its answers
 * to be shown.
 */
package elearning.entity;

public class ZSDX_Homework extends BaseHomework {
	public int type = 0;

	public String illustration;

	public String exerciseId;
	@Override
	public boolean isAvailable() {
		return true;
	}
	@Override
	public Boolean hasCompleted() {
		return true;
	}
	@Override
	public boolean canShowAnswer() {
		return false;
	}


}
