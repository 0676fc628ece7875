/*
 * Plain holder for one student's online study figures in a course: view and post counts, scores,
 * and course, centre and term codes.
 */
package elearning.entity;

public class OnlineScoreStat {
	public String courseName;
	public String studentId;
	public String studyCenter;
	public int onlineViewCourseNumber;
	public int onlineViewForumNumber;
	public int onlineForumPostNumber;
	public int totalScore;
	public String term;
	public String centerCode;
	public String courseCode;
	public int score;
}
