/*
 * Plain record for one entry of a course file table; ResourceFactory.addFile fills absolutePath,
 * index, offset and length once the local file exists.
 */
package config;

/**
 * 课程文件表中的一个文件。path相对于课程的baseUrl；文件下载完成并放入课程存储后，
 * absolutePath指向本地文件，文件内容从index处开始，共length字节。
 */
public class FSFile {
	public String id;
	public String path;
	public String absolutePath;
	public long index;
	// 文件在课程存储中的位置，-1表示尚未放入存储（需要下载）
	public long offset = -1;
	public long length;
}
