/*
 * Snapshots the names and lengths of the files directly inside one folder, with one shared
 * archiver per folder path. The snapshot is taken when the archiver is created and rebuilt only
 * when generalArchiver is called again. Lookups match on file name alone.
 */
package elearning.util.download;

import java.io.File;
import java.util.HashMap;

/**
 * 本地文件存档器
 * 
 */
public class LocalFileArchiver {
	/**
	 * 存档Map
	 */
	private HashMap<String, Archive> archiveMap = null;
	private static HashMap<String, LocalFileArchiver> intanceMap = new HashMap<String, LocalFileArchiver>();
	private String path;

	public static LocalFileArchiver getInstance(String path) {
		LocalFileArchiver instance = intanceMap.get(path);
		if (null == instance) {
			instance = new LocalFileArchiver(path);
			intanceMap.put(path, instance);
		}
		return instance;
	}

	public static void destory(String path) {
		intanceMap.remove(path);
	}

	private LocalFileArchiver(String folderPath) {
		this.path = folderPath;
		generalArchiver();
	}

	public LocalFileArchiver generalArchiver() {
		this.archiveMap = new HashMap<String, Archive>();
		if (null == this.path) {
			return this;
		}
		File folderFile = new File(path);
		// A null path, a missing folder or a plain file leaves the snapshot empty.
		if (!folderFile.exists() || !folderFile.isDirectory()) {
			return this;
		}
		File[] fileList = folderFile.listFiles();
		for (File file : fileList) {
			this.archiveMap.put(file.getName(), new Archive(file));
		}
		return this;
	}

	/**
	 * 通过本地存档获取文件长度
	 * 
	 * @param file
	 */
	public long getFileLength(File file) {
		Archive archive = archiveMap.get(file.getName());
		// A name absent from the snapshot yields 0.
		return (null == archive ? 0 : archive.length);
	}

	class Archive {
		File file;
		long length;

		public Archive(File file) {
			this.file = file;
			this.length = file.length();
		}
	}
}
