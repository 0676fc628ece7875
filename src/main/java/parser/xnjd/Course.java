/*
 * Data holder for one course: title, cover image, basic info, the guidance, interception, outline,
 * elite and analysis parts, and arrays of outline times and outline chapters, all starting null.
 */
package parser.xnjd;

public class Course {
	public  String Id = null;
	public String Title = null;
	public String CoverImage = null;
	public CourseGuidance Guidance = null;
	public CourseInterception Interception = null;
	public CourseOutLine Outline = null;
	public CourseElite elite = null;
	public CourseAnalysis analysis = null;
	public CourseBasicInfo BasicInfo = null;
	public OutlineTime[] OutlineTimes = null;
	public OutlineChapter[] OutlineChapters = null;
}
