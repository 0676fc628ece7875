/*
 * Describes a downloadable file: server URL, name, local path, bytes downloaded so far and total
 * size.
 */
package elearning.entity;

public class Material {
	public String id;
	/**
	 * 服务器路径
	 */
	public String url;
	/**
	 * 文件名称
	 */
	public String fileName;
	/**
	 * sd卡保存路径
	 */
	public String filePath;
	/**
	 * 已下载文件的大小
	 */
	public long hasDownloadSize;
	/**
	 * 总文件的大小
	 */
	public long totalSize;
}
