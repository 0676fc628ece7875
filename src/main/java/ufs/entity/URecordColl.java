/*
 * Per-node local study aggregate holding a summed duration and study count.
 */
package ufs.entity;

public class URecordColl {

	public String courseId;
	public String title;
	public String nid;
	public String studentId;
	public String courseVersion;
	public String courseWareType;
	public int duration;
	public int studyTimes;
}
