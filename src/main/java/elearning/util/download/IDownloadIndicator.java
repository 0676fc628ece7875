/*
 * Callback that receives a download indicator whenever its progress changes.
 */
package elearning.util.download;

/**
 * 下载器状态改变时回调
 * 
 * 
 */
public interface IDownloadIndicator {
	public void onProgressChanged(DownloadIndicator downloadIndicator);
}
