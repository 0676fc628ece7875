/*
 * Holds a downloadable item with its local file path and byte counts.
 */
package elearning.entity;

public class DownloadMaterial{

    public String id;
    public String title;
    public int typeId;
    public String path;
    public int size;
    public long hasDownloadSize;
    public long totalSize;
    public String pushTime;
    public String filePath;
}
