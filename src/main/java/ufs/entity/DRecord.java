/*
 * Plain data holder for one downloaded study record of a course node, filled field by field by
 * DRecordManager.
 */
package ufs.entity;

public class DRecord {

	public String nid;
	public String title;
	public int duration =0;
	public int studyTimes;
	public int totalStudyTimes;
	public long lastStudyTime;
	public String courseVersion;
	public String courseId;
	public String courseWareType;
	public String studentId;
	public String courseName;
	public int totalDuration;
	public int requiredTime = 0;
}
