/*
 * One semester with title, sequence, ELearningId and its course array.
 */
package parser.xnjd;

public class Semester {
	public String Id = null;
	public String Title = null;
	public String ELearningId;
	public String Sequence = null;
	public Course[] Courses= null;
}
