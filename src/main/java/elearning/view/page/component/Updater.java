/*
 * Runs an in-app update panel. The constructor fetches update info on a worker thread through
 * UpdateInfoManager, then posts to a handler that fills in the version and description, or reports
 * success straight away when no update is returned. One function button does several jobs, and its
 * tag picks the action. Starting a download schedules download(), whose progress callbacks are
 * forwarded as messages to downLoadHandler; that handler moves the progress bar and switches the
 * button's role. A receiver for package-added broadcasts reports success once the matching package
 * is installed. hide() unregisters that receiver, so installs are no longer observed after it
 * runs.
 */
package elearning.view.page.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.entity.UpdateInfo;
import elearning.entity.UpdateInfoManager;
import elearning.util.download.DownloadIndicator;
import elearning.util.download.DownloadTask;
import elearning.util.download.DownloadTaskManager;
import elearning.util.download.DownloadUtil;
import elearning.util.download.IDownloadIndicator;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;

import java.io.File;

public class Updater extends RelativeLayout {
	/**
	 * Passed to DownloadUtil.getInstance in both download() and stopDownload(), so starting and
	 * stopping use the same key.
	 */
	private static final String DOWNLOAD_KEY = "VERSION_UPDATE_DOWNLOAD_KEY";
	
	/**
	 * Assigned by the worker in getInfos(); showInfos() and update() treat null as nothing to
	 * update and report success.
	 */
	private UpdateInfo updateInfo;
	private Activity activity;
	private UpdateListener updateListener;
	/**
	 * Created on the first download and reused afterwards, so a restart after a cancel passes the
	 * same task object again.
	 */
	private DownloadTask downloadTask;
	private BroadcastReceiver installInfoReceiver;
	private RelativeLayout container;
	private TextView version, content;
	private Button function;
	private ProgressBar progressBar;
	private ImageButton closeButton;

	/**
	 * Set while getInfos() fetches and when the user presses start; cleared on cancel, exit and
	 * stopDownload(). When it is false, show() resets the button to the start action.
	 */
	public boolean downloadFlag = false;

	public void setUpdateListener(UpdateListener updateListener) {
		this.updateListener = updateListener;
	}
	
	/**
	 * Receives DownloadIndicator messages from the download callback and updates the views here
	 * rather than in the callback.
	 */
	Handler downLoadHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			DownloadIndicator downloadIndicator = (DownloadIndicator) msg.obj;
			long totalSize = downloadIndicator.task.totalSize;
			long hasDownloadSize = downloadIndicator.task.hasDownloadSize;
			
			switch (downloadIndicator.state) {
				case DOWNLOADING:
					// The multiply happens in long before the divide, giving a whole percent: 512
					// of 2048 bytes gives 51200 / 2048 = 25.
					progressBar.setProgress((int) (hasDownloadSize * 100 / totalSize));
					// Under a forced update the button becomes the greyed, non-clickable exit
					// state instead of cancel.
					if(!updateInfo.ForceUpdate) {
						setFunctionCancel();
					} else {
						setFunctionExit();
					}
					break;
				case FINISHED:
					if(totalSize == hasDownloadSize) {
						progressBar.setProgress(100);
						setFunctionInstall();
					}
					else {
						// incomplete file: treat as a failed download
						setTitleFail();
						updateFail();
					}
					break;
				case START:
					setTitleStart();
					setFunctionCancel();
					// show() also resets the button to the start action if downloadFlag is false
					// at this point.
					show();
					break;
				case ERROR:
					setTitleFail();
					updateFail();
					break;
				default:break;
			}
		}
	};

	private Handler handler;

	public Updater(Activity activity) {
		super(activity);
		this.activity = activity;
		// The layout is inflated into this view, so the findViewById calls below search its
		// children.
		LayoutInflater.from(activity).inflate(R.layout.downloader, this);
		container = (RelativeLayout) findViewById(R.id.downloader_view);
		container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// consume clicks so they don't reach the views underneath
			}
		});
		version = (TextView) findViewById(R.id.downloader_version);
		content = (TextView) findViewById(R.id.downloader_content);
		function = (Button) findViewById(R.id.downloader_function);
		closeButton = (ImageButton) findViewById(R.id.close_button);
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens without a listener; otherwise the download stops, the listener
				// is told, and hide() also unregisters the install receiver.
				if (updateListener != null) {
					stopDownload();
					updateListener.updateCancel();
					hide();
				}
			}
		});
		// Tag 0 means the first press starts the download.
		function.setTag(0);
		function.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// tag: 0 = start, 1 = cancel, 2 = exit, 3 = install
				switch ((Integer)v.getTag()) {
					case 0: 
						downloadFlag = true;
						update();
						break;
					case 1: 
						downloadFlag=false;
						stopDownload();
						updateListener.updateCancel();
						hide();
						break;
					case 3: install(); break;
					case 2: 
						downloadFlag=false;
						// Ends the whole process, not just this activity.
						System.exit(0); 
						break;
				}
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.downloader_progress);
		// Runs showInfos() on this handler's thread once the worker in getInfos() sends its
		// message, so the views are not touched from the worker.
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				showInfos();
			}
		};
		getInfos();
		registerBroadcast();
	}

	private void registerBroadcast() {
		installInfoReceiver = new BroadcastReceiver(){
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        if(intent==null || intent.getAction()==null){
		        	return;
		        }
		        // The data carries a "package:" URI; removing the prefix turns "package:a.b" into
		        // "a.b" for comparison with updateInfo.packageName.
		        String packageName=intent.getData().toString();
		        if(packageName==null || packageName.equals("")){
		        	return;
		        }
		        if(packageName.startsWith("package:")){
		        	packageName=packageName.replace("package:", "");
		        }
		        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
		        	installFinished(packageName);
		        }
		    }
		};
		IntentFilter appActionFilter = new IntentFilter();
		appActionFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		// Package broadcasts carry a package: URI, and a filter with no data scheme would not
		// match intents that carry data.
		appActionFilter.addDataScheme("package");
		activity.registerReceiver(installInfoReceiver, appActionFilter);
	}
	
	/**
	 * Resets the tag to 0 as well as hiding, so a later show() starts from the start action.
	 */
	void setFunctionNone() {
		function.setVisibility(View.INVISIBLE);
		function.setText("");
		function.setTag(0);
	}
	
	void setFunctionCancel() {
		function.setVisibility(View.VISIBLE);
		function.setText("取消");
		function.setTag(1);
	}
	
	@SuppressWarnings("deprecation")
	void setFunctionExit() {
		function.setVisibility(View.VISIBLE);
		function.setBackgroundColor(getResources().getColor(R.color.gray_bg));
		function.setClickable(false);
		function.setTag(2);
	}
	
	void setFunctionInstall() {
		function.setVisibility(View.VISIBLE);
		function.setText("安装");
		function.setClickable(true);
		function.setTag(3);
	}
	
	/**
	 * The title setters write to the function button's text; there is no separate title view.
	 */
	void setTitleStart() {
		function.setText("正在检查更新...");
	}
	
	void setTitleFail() {
		function.setText("更新失败");
	}
	
	void setTitleFinished() {
		function.setText("安装更新成功，请稍后...");
	}
	
	void installFinished(String packageName) {
		// Installs of any other package are ignored.
		if (updateInfo != null && packageName.equals(updateInfo.packageName)) {
			setFunctionNone();
			updateSuccess();
		}
	}
	
	void install() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the file at updateInfo.path, the same path the download task was initialised with.
		intent.setDataAndType(Uri.fromFile(new File(updateInfo.path)),"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
	
	/**
	 * The only caller passes a delay of 0; the download itself runs on a ThreadProvider worker.
	 */
	void update(int delay) {
		ThreadProvider.getInstance().scheduleTask(new WorkerTask(){
			@Override
			public void run() {
				download(updateInfo);
			}
		}, delay);
	}

	private void showInfos() {
		if (updateInfo == null) 
			updateSuccess();
		else {
			container.setVisibility(VISIBLE);
			version.setText(updateInfo.version);
			content.setText(updateInfo.description);
			// Hiding the close button under a forced update leaves no way to dismiss the panel.
			if(updateInfo.ForceUpdate) {
				closeButton.setVisibility(View.GONE);
			}
		}
	}

	private void getInfos() {
		ThreadProvider.getInstance().scheduleTask(new WorkerTask() {
			@Override
			public void run() {
				// Held true during the fetch so a show() in that window does not reset the button.
				downloadFlag = true;
				UpdateInfoManager updateInfoManager = new UpdateInfoManager(activity);
				updateInfo = updateInfoManager.getVersionUpdateInfo();
				// Only the arrival of the message matters; showInfos() reads updateInfo directly.
				handler.sendEmptyMessage(1);
				downloadFlag = false;
			}
		});
	}
	
	/**
	 * Both outcomes call hide(), which also unregisters the install receiver.
	 */
	void updateSuccess() {
		if (updateListener != null)
			updateListener.updateSuccess();
		hide();
	}
	
	void updateFail() {
		if (updateListener != null)
			updateListener.updateFail();
		hide();
	}

	private void update() {
		if (updateInfo == null) 
			updateSuccess();
		else {
			// A maximum of 100 matches the percentage computed in downLoadHandler.
			progressBar.setMax(100);
			update(0);
		}
	}

	private void download(final UpdateInfo updateInfo) {
		if (downloadTask == null) {
			downloadTask = DownloadTaskManager.getInstance(activity).init(updateInfo.url, updateInfo.path);			
		}
		
		DownloadUtil downloadUtil = DownloadUtil.getInstance(DOWNLOAD_KEY);
		downloadUtil.downloadFile(downloadTask, new IDownloadIndicator() {
			@Override
			public void onProgressChanged(DownloadIndicator downloadIndicator) {
				Message msg = new Message();
				msg.obj = downloadIndicator;
				downLoadHandler.sendMessage(msg);
			}
		});
	}
	
	private void stopDownload() {
		DownloadUtil downloadUtil = DownloadUtil.getInstance(DOWNLOAD_KEY);
		downloadUtil.stopDownload(downloadTask);
		downloadFlag = false;
	}

	public void show() {
		if(!downloadFlag) {
			function.setTag(0);
			function.setText("继续更新");
		}
		if(container.getVisibility() != View.VISIBLE)
			container.setVisibility(View.VISIBLE);
	}

	public void hide() {
		if(container.getVisibility() == View.VISIBLE)
			container.setVisibility(View.GONE);
		destory();
	}
	
	public void destory(){
		// unregisterReceiver throws if the receiver is no longer registered, and hide() can run
		// more than once, so the exception is ignored.
		try {
			if (installInfoReceiver != null) {
				activity.unregisterReceiver(installInfoReceiver);
			}
		} catch (Exception e) {}
	}
}
