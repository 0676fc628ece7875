/*
 * One video item: id, path, description, duration, date and content, all Strings.
 */
package parser.xnjd;

public class VideoMaterial {
	public String Id = null;
	public String Path = null;
	public String Description = null;
	public String Duration = null;
	public String Date = null;
	public String Content = null;
}
