/*
 * Remembers each URL's total download size in an in-memory map, which is checked first, and in a
 * private SharedPreferences file. It builds DownloadTask objects that take their downloaded size
 * from the file on disk and their total from that store, or -1 when the total is unknown. The
 * no-argument getInstance returns null until getInstance(Context) has run.
 */
package elearning.util.download;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.HashMap;

public class DownloadTaskManager {
	private Context context;
	private SharedPreferences sharedPreferences;
	public HashMap<String, Long> memoryCache = new HashMap<String, Long>();
	private static DownloadTaskManager downloadTaskManager;

	public static DownloadTaskManager getInstance(Context context) {
		if (downloadTaskManager == null) {
			downloadTaskManager = new DownloadTaskManager(context);
		}
		return downloadTaskManager;
	}
	
	public static DownloadTaskManager getInstance() {
		return downloadTaskManager;
	}

	private DownloadTaskManager(Context context) {
		this.context = context;
	}

	private SharedPreferences getSharedPreferences() {
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences(
					DownloadTaskManager.class.getSimpleName(),
					Context.MODE_PRIVATE);
		}
		return sharedPreferences;
	}

	public void save(String url, long totalSize) {
		// Zero or negative totals are not saved, so an unknown size stays absent and get keeps
		// returning -1.
		if (totalSize > 0) {
			getSharedPreferences().edit().putLong(url, totalSize).commit();
		}
	}

	public void saveInMemory(String url, long totalSize) {
		memoryCache.put(url, totalSize);
	}

	public long get(String url) {
		// A value held in memory wins over the saved one; saveInMemory never writes to
		// preferences.
		if (memoryCache.containsKey(url)) {
			return memoryCache.get(url);
		}
		return getSharedPreferences().getLong(url, -1);
	}

	public void delete(String url) {
		if(memoryCache.containsKey(url)){
			memoryCache.remove(url);
		}
		getSharedPreferences().edit().remove(url).commit();
	}

	public DownloadTask init(String key, String[] urlArray, String[] pathArray,
			LocalFileArchiver localFileArchiver) {
		DownloadTask downloadTask = new DownloadTask();
		downloadTask.key = key;
		// pathArray is read by the same index as urlArray, so it needs at least as many entries;
		// each child is keyed by its URL.
		for (int i = 0; i < urlArray.length; i++) {
			String url = urlArray[i];
			String path = pathArray[i];
			DownloadTask d = getChildDownloadTask(url, path, localFileArchiver);
			downloadTask.childDownloadTasks.add(d);
		}

		return downloadTask;
	}
	
	public DownloadTask init(final String url, final String path) {
		return init(url, path, false);
	}

	public DownloadTask init(final String url, final String path,boolean isReDownload) {

		File file = new File(path);
		if(isReDownload){
			// A redownload removes the partial file and forgets the stored total, so the new task
			// starts at 0 bytes with a total of -1.
			file.delete();
			delete(url);
		}
		
		return getChildDownloadTask(url, path, null);
	}

	private DownloadTask getChildDownloadTask(final String url,
			final String path, LocalFileArchiver localFileArchiver) {
		File file = new File(path);
		DownloadTask d = new DownloadTask();
		d.url = url;
		d.key = url;
		d.filePath = path;
		d.folderPath = file.getParentFile().getPath();
		d.fileName = path.substring(path.lastIndexOf("/") + 1);
		if(localFileArchiver!=null){
			// When an archiver is given, it measures the file; otherwise the raw file length is
			// used, which is 0 for a missing file.
			d.hasDownloadSize = localFileArchiver.getFileLength(file);
		}else{
			d.hasDownloadSize = file.length();
		}
		d.totalSize = get(d.url);
		return d;
	}

}
