/*
 * Holds the video materials for a course's interception part.
 */
package parser.xnjd;

public class CourseInterception {
	public VideoMaterial[] VideoMaterials;
}
