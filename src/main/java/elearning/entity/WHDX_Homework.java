/*
 * Homework entry whose completion and answer visibility both depend on status being 2; it always
 * reports itself available.
 */
package elearning.entity;

public class WHDX_Homework  extends BaseHomework{

	public int status;
	/**
	 * 老师
	 */
	public String teacher; 
	/**
	 * 点评内容
	 */
	public String appraiseText;
	/**
	 * 点评时间
	 */
	public long appraiseTime;

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public Boolean hasCompleted() {
		if(status == 2) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canShowAnswer() {
		return status == 2;
	}
	
}
