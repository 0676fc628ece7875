/*
 * Abstract homework record with scores, times, content and answer. getCompletedTips returns the
 * content's tips text, or a fixed default text when content is null.
 */
package elearning.entity;

public abstract class BaseHomework extends DataPackage implements IHomeworkState{

	public String id;
	public String title;
	public int totalScore;
	public String tokenScore = "0";
	public long startTime;
	public long endTime;
	public long submitTime;
	public long createTime;
	public long restrictedTime;

	public BaseHomeworkContent content;
	public BaseHomeworkAnswer answer;

	public String getCompletedTips() {
		return content == null ? "作业已完成" : content.completedTips;
	}

	public String getUncompletedTips() {
		return "作业尚未完成，无法查看答案";
	}
}
