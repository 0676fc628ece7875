/*
 * Holds the video materials for a course's outline part.
 */
package parser.xnjd;

public class CourseOutLine {
	public VideoMaterial[] VideoMaterials;
}
