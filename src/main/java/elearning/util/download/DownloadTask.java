/*
 * Describes one download: either a single file, or a folder task whose childDownloadTasks each
 * hold one file. The size and progress getters sum the children when there are any and otherwise
 * use the task's own fields. The long getters and getTotalSizeStr report negative sizes, such as
 * an unknown total of -1, as 0.
 */
package elearning.util.download;

import elearning.entity.imanager.ICookieCache;

import java.util.ArrayList;
import java.util.List;

public class DownloadTask {
	public String fileName;
	public String filePath;
	public String folderPath;
	public String url;
	public String key;//标识是文件夹还是单片
	public String id;
	public String type;//文件类型
	public ICookieCache mCookieCache;

	public boolean canPause = true, canDownload = true;
	public boolean isSysOpen;//该文件调用系统分享在其他应用打开
	public List<DownloadTask> childDownloadTasks = new ArrayList<DownloadTask>();
	public long hasDownloadSize;
	public long totalSize;

	public void setCookieCache(ICookieCache cookieCache) {
		// Only the first cookie cache is kept; later calls are ignored.
		if(mCookieCache == null){
			mCookieCache = cookieCache;
		}
	}

	public String getHasDownloadSizeStr(){

		if(childDownloadTasks.size() !=0){
			long hasDownloadSize = 0;
			for(DownloadTask child : childDownloadTasks){
				hasDownloadSize += child.hasDownloadSize;
			}
			return FileUtil.formatSize(hasDownloadSize);
		}else{
			return FileUtil.formatSize(hasDownloadSize);
		}
	}
	public String getTotalSizeStr(){

		if(childDownloadTasks.size() !=0){
			long totalSize = 0;
			for(DownloadTask child : childDownloadTasks){
				totalSize += child.totalSize;
			}
			if(totalSize<0) totalSize = 0;
			return FileUtil.formatSize(totalSize);
		}else{
			return FileUtil.formatSize(this.totalSize < 0 ? 0 : this.totalSize);
		}
	}

	public long getHasDownloadSize(){

		long hasDownloadSize = 0;
		if(childDownloadTasks.size() !=0){
			for(DownloadTask child : childDownloadTasks){
				hasDownloadSize += child.hasDownloadSize;
			}
		}else{
			hasDownloadSize = this.hasDownloadSize;
		}
		if(hasDownloadSize<0) hasDownloadSize = 0;
		return hasDownloadSize;
	}
	public long getTotalSize(){
		
		long totalSize = 0;
		if(childDownloadTasks.size() !=0){
			for(DownloadTask child : childDownloadTasks){
				totalSize += child.totalSize;
			}
		}else{
			totalSize = this.totalSize;
		}
		if(totalSize<0) totalSize = 0;
		return totalSize;
	}


	public synchronized int getProgress() {
		// The aggregates overwrite the task's own size fields, so afterwards a folder task's
		// fields hold its children's sums.
		hasDownloadSize = getHasDownloadSize();
		totalSize = getTotalSize();
		
		if(hasDownloadSize>0&&totalSize>0){
			// A started download below 1% reports 1: for 500 of 100000 bytes, integer division
			// gives 0, so 1 is returned; with no bytes downloaded or no known total, the result is
			// 0.
			int precent = (int) (hasDownloadSize*100/totalSize);
			return ((precent==0) ? 1:precent);
		}
		return 0;
	}

	public DownloadTask() {
	}

	public DownloadTask(boolean canDownload) {
		this.canDownload = canDownload;
	}

	

}
