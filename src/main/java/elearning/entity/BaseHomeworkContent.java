/*
 * Homework answer extended with a submit time and a completion flag. Its completed-tips text
 * defaults to DEFAULT_COMPLETED_TIPS.
 */
package elearning.entity;

public class BaseHomeworkContent extends BaseHomeworkAnswer {

	public static final String DEFAULT_COMPLETED_TIPS = "作业已完成";

	public long submitTime;

	protected String completedTips = DEFAULT_COMPLETED_TIPS;
	public boolean hasCompleted = false;

}
