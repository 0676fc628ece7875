/*
 * One timetable row: teaching time, content and an ordering id, all Strings.
 */
package parser.xnjd;

public class OutlineTime {
	//教学时间
	public String TeachingTime = null;
	//教学内容
	public String TeachingContent = null;
    //Id排序
	public String OrderId = null;
}
