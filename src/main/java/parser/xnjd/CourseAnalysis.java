/*
 * Wraps the chapter array that forms a course's analysis tree.
 */
package parser.xnjd;

public class CourseAnalysis {
	public AnalysisChapter[] Chapters;
}
