/*
 * Answer data for one homework: its id, title, latest score and questions.
 */
package elearning.entity;

public class BaseHomeworkAnswer extends DataPackage{
	
	public static final String DEFAULT_UNCOMPLETED_TIPS = "作业尚未完成，无法查看答案";

	public String id;
	public String title;
	public String latestScore;
	public BaseQuestion[] questions;

}
