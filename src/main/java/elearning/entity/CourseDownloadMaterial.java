/*
 * Holds one downloadable course file: server fields, local folder and file paths, stored and
 * remote versions, and byte progress.
 */
package elearning.entity;

public class CourseDownloadMaterial {

	public String courseId;
	public String id = "";
	public String name = "";
	public String url;
	public String fileName;
	public String foloderPath;
	public String filePath;
	public long hasDownloadSize;
	public long totalSize;
	public String type;
	public int version;
	public int remoteVersion;
	public String fileFormat = "";
	
	public String illustration;

}
