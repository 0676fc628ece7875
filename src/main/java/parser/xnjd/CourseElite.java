/*
 * Wraps the chapter array for a course's elite part.
 */
package parser.xnjd;

public class CourseElite {
	public CourseEliteChapter[] Chapters;
}
