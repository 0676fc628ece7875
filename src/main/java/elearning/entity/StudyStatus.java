/*
 * A mutable record of one study session for a course: its timing, view count and upload flag, with
 * no logic.
 */
package elearning.entity;

public class StudyStatus {

	public int nid; // 状态id

	public long guid;

	public int courseId;

	public String courseType;

	public String path;

	public int seeTime = 1;

	public long Time; // 学习时长

	public String title;

	public long startTime;

	public long endTime;

	public boolean uploaded = false;

}
