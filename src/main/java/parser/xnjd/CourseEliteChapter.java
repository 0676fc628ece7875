/*
 * One elite chapter with its text fields and attached video materials.
 */
package parser.xnjd;

public class CourseEliteChapter {
	public String Id = null;
	public String Title = null;
	public String Content = null;
	public String Description = null;
	public VideoMaterial[] VideoMaterials;
}
