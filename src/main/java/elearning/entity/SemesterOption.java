/*
 * Holds one menu row's data: a left icon resource id and title, an optional right-hand text and
 * icon, and a topic-style flag that is set after construction. Resource ids stay 0 when the chosen
 * constructor does not supply them.
 */
package elearning.entity;

public class SemesterOption {
	
	private int leftResId = 0;
	private String leftTitle;
	private String rightTitle;
	private int rightResId = 0;
	private boolean isTopic = false;
	
	public SemesterOption(int resId, String title) {
		super();
		this.leftResId = resId;
		this.leftTitle = title;
	}
	
	public SemesterOption(int resId, String title, String msg, int msgResid) {
		super();
		this.leftResId = resId;
		this.leftTitle = title;
		this.rightTitle = msg;
		this.rightResId = msgResid;
	}
	
	public SemesterOption(String title) {
		super();
		this.leftTitle = title;
	}
	
	public int getLeftResId() {
		return leftResId;
	}
	
	public String getTitle() {
		return leftTitle;
	}
	
	/**
	 * The right-hand text is returned as the message.
	 */
	public String getMsg() {
		return rightTitle;
	}
	
	public int getRightResId() {
		return rightResId;
	}
	
	public void setRightTitle(String rightTitle) {
		this.rightTitle = rightTitle;
	}
	
	public void setStyle(boolean isTopic){
		this.isTopic = isTopic;
	}
	
	public boolean isTopic(){
		return this.isTopic;
	}
}
