/*
 * Keeps one downloader per task-list key in a static registry, each with a queue of waiting
 * indicators and a field for the one now downloading. downloadFile wraps a task in an indicator,
 * attaches the listeners registered under the task key, queues it and schedules a worker that
 * drains the queue. The worker fetches each task, or each of its child tasks in turn, over HTTP,
 * resuming with a Range header and appending to the local file. stopDownload clears the current
 * indicator's flag so the read loop breaks, or takes a waiting task out of the queue. The caller
 * thread and the worker share the queue and the indicator field.
 */
package elearning.util.download;

import android.content.Context;
import android.os.Handler;

import elearning.util.LogUtil;
import elearning.util.download.DownloadIndicator.INDICATOR_ERROR;
import elearning.util.download.DownloadIndicator.INDICATOR_STATE;
import elearning.util.download.util.Encode;
import elearning.util.download.util.IEncode;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载器
 * 
 */
public class DownloadUtil {
	private static final String DEFAULT_TASKLIST_KEY = "DEFAULT_TASKLIST_KEY";
	/**
	 * Registry of downloaders by task-list key; entries stay until destory clears the map.
	 */
	private static HashMap<String, DownloadUtil> downloadUtilMap = new HashMap<String, DownloadUtil>();
	private String key;

	/**
	 * 获取实例
	 */
	public static DownloadUtil getInstance() {
		return getInstance(DEFAULT_TASKLIST_KEY);
	}

	/**
	 * 获取实例
	 */
	public static DownloadUtil getInstance(String tasklistKey) {
		// A null or empty key maps to the default, so getInstance(), getInstance(null) and
		// getInstance("") return the same downloader.
		if (null == tasklistKey || tasklistKey.equals("")) {
			tasklistKey = DEFAULT_TASKLIST_KEY;
		}
		DownloadUtil instance = downloadUtilMap.get(tasklistKey);
		if (null == instance) {
			instance = new DownloadUtil(tasklistKey);
			downloadUtilMap.put(tasklistKey, instance);
		}
		return instance;
	}

	/**
	 * 检测当前下载器是否有下载任务
	 */
	public static boolean hasDownloadIndicator() {
		for (String key : downloadUtilMap.keySet()) {
			DownloadUtil instance = downloadUtilMap.get(key);
			if (null != instance && instance.isRunning()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 停止所有的
	 * 
	 */
	public static void stop() {
		for (String key : downloadUtilMap.keySet()) {
			DownloadUtil instance = downloadUtilMap.get(key);
			if (null != instance) {
				instance.stopDownload();
			}
		}
	}

	/**
	 * 销毁所有的
	 * 
	 */
	public static void destory() {
		// Stopping first pauses running work before the registry forgets the downloaders.
		stop();
		downloadUtilMap.clear();
	}

	/** 缓存当前下载 */
	private DownloadIndicator indicator;
	/** 顺序下载,先更新先下载 */
	private Queue indicators = new Queue();

	private HashMap<String, List<IDownloadIndicator>> iDownloadIndicatorMap = new HashMap<String, List<IDownloadIndicator>>();

	private DownloadUtil(String tasklistKey) {
		this.key = tasklistKey;
	}

	public void getFileLength(final String url, final Handler callback, Context context) {
		// The length goes to the handler as the message's what value and is saved through
		// DownloadTaskManager; with a non-2xx response, an unknown length (-1) or a null handler,
		// nothing is sent or saved, and exceptions are only printed.
		ThreadProvider.getInstance().scheduleTask(DownloadUtil.class.getSimpleName() + key + "_getFileLength" + "_" + url, new WorkerTask() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.connect();
					if (isResponseOK(conn.getResponseCode())) {
						int contentLength = conn.getContentLength();
						if (null != callback)
							if (contentLength != -1) {
								callback.sendEmptyMessage(contentLength);
								DownloadTaskManager.getInstance().save(url, contentLength);
							}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void addIDownloadIndicator(String key, IDownloadIndicator iDownloadIndicator) {
		List<IDownloadIndicator> iDownloadIndicators = iDownloadIndicatorMap.get(key);
		if (null == iDownloadIndicators) {
			iDownloadIndicators = new ArrayList<IDownloadIndicator>();
			iDownloadIndicatorMap.put(key, iDownloadIndicators);
		}
		// Listeners are kept per task key, and one already in the list by equals is not added
		// again.
		if (!iDownloadIndicators.contains(iDownloadIndicator)) {
			iDownloadIndicators.add(iDownloadIndicator);
		}
	}

	public void removeIDownloadIndicators(String key) {
		iDownloadIndicatorMap.remove(key);
	}

	public void downloadFile(DownloadTask downloadTask) {
		downloadFile(downloadTask, null);
	}

	/**
	 * 开始批量下载
	 * 
	 * @param downloadTask
	 * @param iDownloadIndicator
	 */
	public void downloadFile(DownloadTask downloadTask, IDownloadIndicator iDownloadIndicator) {
		if (null == downloadTask) {
			return;
		}
		if (null != iDownloadIndicator) {
			// A given listener replaces every earlier listener for that key; with null, the
			// existing ones are kept.
			iDownloadIndicatorMap.remove(downloadTask.key);
			addIDownloadIndicator(downloadTask.key, iDownloadIndicator);
		}
		DownloadIndicator indicator = new DownloadIndicator(downloadTask);
		indicator.setIDownloadIndicators(iDownloadIndicatorMap.get(downloadTask.key));
		// 加入队列
		boolean status = indicators.push(indicator);
		if (status) {
			if (null != indicator || !indicators.isEmpty()) {
				indicator.setState(INDICATOR_STATE.ADD_TO_QUEUE);
			}
			download();
		}
	}

	/**
	 * 停止所有的下载
	 * 
	 */
	public void stopDownload() {
		// Each get removes the head, so this loop drains the queue.
		while (!this.indicators.isEmpty()) {
			DownloadIndicator stopIndicator = this.indicators.get();
			if (null != stopIndicator) {
				stopDownload(stopIndicator.task);
			}
		}
		if (null != indicator) {
			stopDownload(indicator.task);
		}
	}

	/**
	 * 检测当前下载器是否正在运行
	 */
	public boolean isRunning() {
		return (null != indicator || !indicators.isEmpty());
	}

	/**
	 * 停止下载
	 */
	public void stopDownload(DownloadTask downloadTask) {
		if (null != downloadTask) {
			// The current task is matched by key and only has its flag cleared, which ends its
			// read loop and skips its remaining child tasks; a waiting task is removed from the
			// queue and marked PAUSE.
			if (null != indicator && indicator.task.key.equals(downloadTask.key)) {
				indicator.flag = false;
				indicator.setState(INDICATOR_STATE.PAUSE);
			} else {
				DownloadIndicator temp = indicators.remove(downloadTask.key);
				if (null != temp) {
					temp.setState(INDICATOR_STATE.PAUSE);
				}
			}
		}
	}

	/**
	 * 判断是否在等待队列中
	 */
	public boolean isWaitingForDownload(DownloadTask downloadTask) {
		if (null == downloadTask) {
			return false;
		}
		return indicators.contains(downloadTask.key);
	}

	/**
	 * 判断是否在下载中
	 */
	public boolean isDownloading(DownloadTask downloadTask) {
		if (null == downloadTask) {
			return false;
		}
		return (null != indicator && indicator.task.key.equals(downloadTask.key));
	}

	private void download() {
		ThreadProvider.getInstance().scheduleTask(DownloadUtil.class.getSimpleName() + key, new WorkerTask() {
			public void run() {
				while (!indicators.isEmpty()) {
					// The field is set to each dequeued indicator so that stopDownload,
					// isDownloading and isRunning can see it.
					indicator = indicators.get();
					// A known size already reached, e.g. totalSize 1000 and hasDownloadSize 1000,
					// is marked finished without connecting; the storage check compares free flash
					// with the whole total, not the remaining bytes.
					if (indicator.task.totalSize > 0 && indicator.task.totalSize == indicator.task.hasDownloadSize) {
						indicator.setState(INDICATOR_STATE.FINISHED);
						continue;
					} else if (indicator.task.totalSize > 0 && FileUtil.readSystemFlashAvailableSize() < indicator.task.totalSize) {
						indicator.setError(INDICATOR_ERROR.STORAGE);
						indicator.setState(INDICATOR_STATE.ERROR);
						continue;
					}
					indicator.setState(INDICATOR_STATE.START);
					try {
						// Child tasks are fetched one after another into their own files; once the
						// flag is cleared, the remaining children are skipped.
						if (indicator.task.childDownloadTasks.size() != 0) {
							for (DownloadTask downloadTask : indicator.task.childDownloadTasks) {
								if (indicator.flag) {
									download(downloadTask);
								}
							}
						} else {
							download(indicator.task);
						}
						if (indicator.task.getProgress() == 100) {
							indicator.setState(INDICATOR_STATE.FINISHED);
						} else {
							indicator.setState(INDICATOR_STATE.PAUSE);
						}
					} catch (Exception e) {
						indicator.setState(INDICATOR_STATE.ERROR);
						e.printStackTrace();
					}
				}
				// Once the queue is empty, the listeners of the last processed task are dropped
				// and the field is cleared, so isRunning returns false.
				if (null != indicator) {
					removeIDownloadIndicators(indicator.task.key);
				}
				indicator = null;
			}
		});
	}

	private void download(DownloadTask downloadTask) throws Exception {
		File file = new File(downloadTask.filePath);
		FileUtil.createNewFile(file.getPath());
		// 获取当前下载的位置
		downloadTask.hasDownloadSize = file.length();
		// The file's current length is taken as the bytes already fetched; if it equals a known
		// total, no request is made.
		if (downloadTask.totalSize > 0 && downloadTask.totalSize == downloadTask.hasDownloadSize) {
			return;
		}
		LogUtil.e("TotalSize:" + downloadTask.totalSize, downloadTask.url);
		URL url = new URL(getUrl(downloadTask.url));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		// Only a 5-second connect timeout is set; reads have none.
		conn.setConnectTimeout(5 * 1000);

		// 增加 Keep-Alive 字段
		conn.setRequestProperty("Connection", "Keep-Alive");

		conn.setRequestProperty("Accept-Encoding", "identitiy"); // 请求的 identitiy:uncompress,

		if (null != downloadTask.mCookieCache) {
			String cookie = downloadTask.mCookieCache.getNewCookie();
			conn.setRequestProperty("Cookie", cookie);
		}

		// 设置断点续传位置,已经下载分块大小
		if (downloadTask.canPause) {
			// 可以断点续传
			conn.setRequestProperty("Range", "bytes=" + downloadTask.hasDownloadSize + "-");
		} else {
			// Resumable tasks asked above for bytes from the current length on, e.g.
			// "bytes=501007-"; other tasks restart with an empty file.
			downloadTask.hasDownloadSize = 0;
			file.delete();
			FileUtil.createNewFile(file.getPath());
		}

		Map<String, List<String>> map = conn.getRequestProperties();
		for (String key : map.keySet()) {
			List<String> elements = map.get(key);
			for (String string : elements) {
				LogUtil.i("RequestHeader", key + ":" + string);
			}
		}

		conn.connect();

		LogUtil.e("ResponseCode", conn.getResponseCode() + "");
		// Any status starting with "20" counts as success, e.g. 200 or 206; otherwise the current
		// indicator gets a network error and the method returns.
		if (!isResponseOK(conn.getResponseCode())) {
			indicator.setError(INDICATOR_ERROR.NETWORK);
			indicator.setState(INDICATOR_STATE.ERROR);
			return;
		}

		// For a range response Content-Length is only the remaining part, so the total is taken
		// after the slash of Content-Range, e.g. "bytes 501007-6662643/6662644" gives 6662644; a
		// non-numeric total throws and the worker marks the task as errored.
		int size = conn.getContentLength();

		String range = conn.getHeaderField("Content-Range");
		// 501007/6662644
		// Content-Range:bytes 0-17832/17833
		if (null != range) {
			String[] strs = range.split("/");
			if (strs.length == 2) {
				size = Integer.valueOf(strs[1]);
			}
		}

		// -1 means the server gave no length; a changed total is stored on the task and saved.
		if (size != -1) {
			// 设置 File 分块的大小
			if (downloadTask.totalSize != size) {
				downloadTask.totalSize = size;
				DownloadTaskManager.getInstance().save(downloadTask.url, downloadTask.totalSize);
			}
		}

		LogUtil.e("Content-Type: ", conn.getContentType());
		LogUtil.e("Content-Length: ", size + "");
		// A local file longer than the remote total is recreated empty; an equal one is complete.
		if (downloadTask.hasDownloadSize > downloadTask.totalSize) {
			file.delete();
			downloadTask.hasDownloadSize = 0;
			FileUtil.createNewFile(file.getPath());
		} else if (downloadTask.hasDownloadSize == downloadTask.totalSize) {
			return;
		}
		// A resumable request answered without Content-Range means the server sent the whole body,
		// so the file is reset, canPause is cleared and the method calls itself once with a plain
		// request; with canPause false this branch cannot run again, and this response body is
		// left unread.
		if (downloadTask.canPause && (range == null)) {

			file.delete();
			downloadTask.hasDownloadSize = 0;
			FileUtil.createNewFile(file.getPath());

			downloadTask.canPause = false;
			download(downloadTask);

			return;
		}

		// The file is opened in append mode, so writes continue at hasDownloadSize; data is read
		// in 64 KB chunks.
		FileOutputStream fos = new FileOutputStream(file, true);
		InputStream is = conn.getInputStream();
		byte[] buf = new byte[64 * 1024];
		int numread = 0;

		long date_old = 0;
		while ((numread = is.read(buf)) != -1) {
			fos.write(buf, 0, numread);
			downloadTask.hasDownloadSize += numread;
			// DOWNLOADING is reported at most once per 50 ms; date_old starts at 0, so the first
			// chunk always reports.
			if ((new Date().getTime() - date_old) < 50) {
				// DO NOTHING
			} else {
				indicator.setState(INDICATOR_STATE.DOWNLOADING);
				date_old = new Date().getTime();
			}
			// Reading stops at 100 percent progress or once stopDownload has cleared the flag.
			if (downloadTask.getProgress() == 100 || !indicator.flag) {
				break;
			}
		}
		// 读到流末尾且总大小未知时,以已下载大小为总大小
		if (numread == -1 && downloadTask.totalSize <= 0) {
			downloadTask.totalSize = downloadTask.hasDownloadSize;
		}
		// A cleared flag means the user stopped this task, so it is marked PAUSE.
		if (!indicator.flag) {
			indicator.setState(INDICATOR_STATE.PAUSE);
		} else {
			LogUtil.e("DownloadSize:" + downloadTask.hasDownloadSize, downloadTask.filePath);
		}
		is.close();
		fos.close();
	}

	private boolean isResponseOK(int code) {
		return String.valueOf(code).startsWith("20");
	}

	private String getUrl(String url) {
		return mEncode.getUrl(url);
	}

	private IEncode mEncode;
	{
		// A default encoder is built for each instance; setEncode swaps it for later requests.
		mEncode = new Encode();
	}

	public void setEncode(IEncode encode) {
		this.mEncode = encode;
	}
}
