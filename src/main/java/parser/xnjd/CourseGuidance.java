/*
 * Holds the video materials for a course's guidance part.
 */
package parser.xnjd;

public class CourseGuidance {
	public VideoMaterial[] VideoMaterials;
}
