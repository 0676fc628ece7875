/*
 * First-in, first-out queue of download indicators keyed by task key: the list keeps the order and
 * the map holds each key's indicator. Every method is synchronized on the queue, so the worker and
 * callers can share it. Pushing a key already present replaces its indicator but keeps its place.
 */
package elearning.util.download;

import android.text.TextUtils;

import elearning.util.ListUtil;

import java.util.HashMap;
import java.util.LinkedList;

public class Queue {
	private LinkedList<String> urlList;
	private HashMap<String, DownloadIndicator> cacheMap;

	public Queue() {
		urlList = new LinkedList<String>();
		cacheMap = new HashMap<String, DownloadIndicator>();
	}

	public synchronized DownloadIndicator get() {
		String key = urlList.poll();
		// Polling an empty list gives null, so get then returns null.
		DownloadIndicator downloadIndicator = (TextUtils.isEmpty(key) ? null : cacheMap.get(key));
		if (!TextUtils.isEmpty(key)) {
			cacheMap.remove(key);
		}
		return downloadIndicator;
	}

	public synchronized boolean push(DownloadIndicator downloadIndicator) {
		String key = downloadIndicator.task.key;
		boolean isContain = contains(key);
		if (!isContain) {
			urlList.offer(key);
		}
		cacheMap.put(key, downloadIndicator);
		return !isContain;
	}

	public synchronized boolean contains(String key) {
		return cacheMap.get(key) != null;
	}

	public synchronized DownloadIndicator remove(String key) {
		urlList.remove(key);
		return cacheMap.remove(key);
	}

	public synchronized void clear() {
		urlList.clear();
		cacheMap.clear();
	}

	public synchronized boolean isEmpty() {
		return ListUtil.isEmpty(urlList);
	}
}
