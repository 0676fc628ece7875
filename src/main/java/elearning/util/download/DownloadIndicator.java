/*
 * Tracks the state and error of one DownloadTask with Chinese display labels. Every setState call
 * notifies the registered IDownloadIndicator listeners, but setError only sets its label and
 * notifies no one.
 */
package elearning.util.download;

import java.util.ArrayList;
import java.util.List;

public class DownloadIndicator {
	public enum INDICATOR_ERROR {
		NETWORK, //网络错误
		STORAGE,//存储空间不足
		UNKNOW,//未知错误
	}
	public enum INDICATOR_STATE {
		ADD_TO_QUEUE,//加入等待队列
		START,//开始下载
		DOWNLOADING,//正在下载
		ERROR,//下载出错
		FINISHED,//下载结束
		PAUSE//暂停下载
	}
	public DownloadTask task;
	public INDICATOR_STATE state;
	public INDICATOR_ERROR error;
	
	public String stateStr ="";
	public String errorStr = "";
	private List<IDownloadIndicator> iDownloadIndicators = new ArrayList<IDownloadIndicator>();
	public boolean flag = true;
	public DownloadIndicator(DownloadTask downloadTask) {
		task = downloadTask;
	}
	public void setIDownloadIndicators(List<IDownloadIndicator> iDownloadIndicators) {
		// A null or empty list is ignored and the current listeners are kept; a non-empty list
		// replaces them by reference.
		if(iDownloadIndicators!=null && iDownloadIndicators.size() !=0){
			this.iDownloadIndicators = iDownloadIndicators;
		}
	}
	
	public synchronized void setState(INDICATOR_STATE state) {
		this.state = state;
		switch (state) {
		case ADD_TO_QUEUE:
			stateStr = "等待下载";
			break;
		case START:
			stateStr = "开始下载";
			break;
		case DOWNLOADING:
			stateStr = "正在下载";
			break;
		case ERROR:
			stateStr = "下载出错";
			break;
		case FINISHED:
			stateStr = "下载结束";
			break;
		case PAUSE:
			stateStr = "暂停下载";
			break;
		}
		
		// Listeners run on the caller's thread inside the synchronized method, after state and
		// stateStr are updated.
		for(IDownloadIndicator iDownloadIndicator : iDownloadIndicators){
			iDownloadIndicator.onProgressChanged(this);
		}
	}
	public void setError(INDICATOR_ERROR error) {
		this.error = error;
		switch (error) {
		case NETWORK:
			errorStr = "网络错误";
			break;
		case STORAGE:
			// The message embeds the free space read at this moment and the task's total size,
			// which for a folder task is the sum of its children.
			errorStr = "存储空间不足,当前剩余空间 "+FileUtil.formatSize(FileUtil.readSystemFlashAvailableSize())+",需要 "+task.getTotalSizeStr();
			break;
		case UNKNOW:
			errorStr = "未知错误";
			break;
		}
	}
}
