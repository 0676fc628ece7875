/*
 * Top-level data record holding descriptive fields, major codes and the array of semesters, each
 * of which holds courses.
 */
package parser.xnjd;

public class ELearning {
	public String Id;
	public String Icon = null;
	public String CurrentSemesterID = null;
	public String Description = null;
	public String Version = null;
	public String Major = null;//专业代号
	public String MajorDirection = null;//专业方向，教育类型
	public Semester[] Semesters = null;
}
