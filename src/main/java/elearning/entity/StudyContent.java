/*
 * A plain holder for a course's name, its media and guide URLs, and its credit.
 */
package elearning.entity;

public class StudyContent {

	public String Course;
	public String VideoUrl;
	public String SoundUrl;
	public String StudyGuideUrl;
	public String StudyCredit;

}
