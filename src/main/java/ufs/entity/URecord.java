/*
 * One study session on a node, timed by start and end milliseconds; the three string defaults are
 * what upload sends unless overwritten.
 */
package ufs.entity;

public class URecord {

	public long startTime = 0;
	public long endTime = 0;
	public String guid;
	public String nid;
	public String title;
	public String courseVersion = "1";
	public String clientType = "11";
	public String networkType = "1";
	public String courseId;
	public String courseWareType;
	public String studentId;

}
