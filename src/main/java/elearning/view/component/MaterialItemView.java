/*
 * A list row for one downloadable material that shows its name, a percentage and a progress bar,
 * and that starts, pauses, resumes or opens the file on click. The row's state lives in the
 * container's tag (0 downloading, 1 not started, 2 partial, 3 complete), which the click listener
 * switches on. Fetching the size and downloading by HTTP byte range, appending to any partial
 * file, run as ThreadProvider tasks. Those tasks report back only through the handler's message
 * codes, which update the Material's counters and the views. downloadFlag is shared by the click
 * path and the download task, and clearing it ends the copy loop.
 */
package elearning.view.component;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.CustomActivity;
import elearning.NetworkReceiver;
import elearning.entity.Material;
import elearning.util.GotoCommand;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;
import elearning.view.page.MaterialPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

public class MaterialItemView extends RelativeLayout {
	// is downloading
	private boolean downloadFlag = false;
	/**
	 * Codes: 1 sets the state from the byte counts, 2 carries the new byte count in obj, 3 marks
	 * completion, and 4 reports a failed download.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
				case 1:
					// E.g. 0 of 5,000,000 bytes gives start, 5,000,000 of 5,000,000 gives open,
					// and 2,000,000 gives continue.
					if (material.hasDownloadSize == 0) {
						setStateStart();
					} else if (material.hasDownloadSize == material.totalSize) {
						setStateOpen();// open file
					} else {
						setStateContinue();
					}
					setProgressInfo();// set download info

					break;
				case 2:
					Long temp = (Long) msg.obj;
					if (temp != material.hasDownloadSize) {
						material.hasDownloadSize = temp;
					}
					setProgressInfo();
					break;
				case 3:
					// Once complete, the text shows the size instead of a percent, e.g. 5,242,880
					// bytes gives "5.00MB".
					progressInfo.setText(transByte2MB(material.hasDownloadSize));
					setStateOpen();
					break;
				case 4:
					stopDownload();
					setStateContinue();
					break;
			}
		}
	};
	private CustomActivity context;
	private MaterialPage parent;
	// material info
	private Material material;
	private TextView name, progressInfo;
	private ProgressBar progressBar;
	private RelativeLayout mContainer;

	public MaterialItemView(MaterialPage parent, Material courseUpdateItem) {
		super(parent.customActivity);
		// A layout skips its own drawing by default; this turns drawing back on.
		this.setWillNotDraw(false);
		this.parent = parent;
		this.context = parent.customActivity;
		this.material = courseUpdateItem;

		LayoutInflater.from(context).inflate(R.layout.material_item, this);

		mContainer = (RelativeLayout) findViewById(R.id.material_container);
		name = (TextView) findViewById(R.id.material_item_name);
		progressInfo = (TextView) findViewById(R.id.material_item_progress_info);

		mContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag stays null until the handler's first code 1 sets a state, so clicks
				// before that do nothing.
				if (v.getTag() == null) {
					return;
				}
				switch ((Integer) v.getTag()) {
					case 0:
						stopDownload();
						setStateContinue();
						break;
					case 1:
						// Start and continue act the same, because download resumes from the
						// length of any file already on disk.
						if (NetworkReceiver.isNetworkAvailable()) {
							download();
							setStatePause();
						} else {
							parent.customActivity
									.showTipsDialogWithoutGoBack("网络状态异常，请稍后尝试！");
						}
						break;
					case 2:
						if (NetworkReceiver.isNetworkAvailable()) {
							download();
							setStatePause();
						} else {
							parent.customActivity
									.showTipsDialogWithoutGoBack("网络状态异常，请稍后尝试！");
						}
						break;
					case 3:
						openFile();
						break;
				}
			}
		});

		name.setText(courseUpdateItem.fileName);
		if (courseUpdateItem.hasDownloadSize != 0) {
			name.setTextColor(parent.getContext().getResources()
					.getColor(R.color.material_hasdown_title_color));
		}
		initCourseUpdateItem();
	}

	/**
	 * downloading, a click pauses
	 */
	private void setStatePause() {
		mContainer.setTag(0);
	}

	/**
	 * before download
	 */
	private void setStateStart() {
		mContainer.setTag(1);
	}

	/**
	 * partly downloaded, a click continues
	 */
	private void setStateContinue() {
		mContainer.setTag(2);
	}

	/**
	 * has download complete
	 */
	private void setStateOpen() {
		mContainer.setTag(3);
	}

	public boolean isDownloading() {
		return downloadFlag;
	}

	public void openFile() {
		try {
			GotoCommand.gotoPdfActivity(context, material.filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setProgressInfo() {
		progressInfo.setText(transBytes2Percent(material.hasDownloadSize,
				material.totalSize));
		setProgress();
	}

	private String transByte2MB(long size) {
		String s;
		if (size == 0) {
			s = "0.0MB";
		} else {
			NumberFormat formatter = new DecimalFormat("0.00");
			Double x = size / Math.pow(1024, 2);
			s = formatter.format(x) + "MB";
		}
		return s;
	}

	private String transBytes2Percent(long downloaded, long total) {
		double progress = (double) downloaded / (double) total;
		String s = String.valueOf((int) (progress * 100));
		return s + "%";
	}

	private void initCourseUpdateItem() {
		// A total of 0 means the size is unknown, so it is asked from the server in the
		// background; -1 leaves it at 0, and code 1 is still sent after a failure.
		if (material.totalSize == 0) {
			ThreadProvider.getInstance().scheduleTask(new WorkerTask() {
				@Override
				public void run() {
					URL url;
					try {
						url = new URL(material.url);
						URLConnection conn = url.openConnection();
						int contentLength = conn.getContentLength();
						if (contentLength != -1) {
							material.totalSize = contentLength;
						}
						conn.connect();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(1);
				}
			});
		} else {
			handler.sendEmptyMessage(1);
		}

	}

	private void stopDownload() {
		downloadFlag = false;
	}

	/**
	 * download file
	 */
	private void download() {

		// Stops a second task starting while one is already running.
		if (downloadFlag) {
			return;
		}
		downloadFlag = true;

		ThreadProvider.getInstance().scheduleTask(new WorkerTask() {
			public void run() {
				try {
					File filePath = new File(material.filePath);

					{
						File folderFile = filePath.getParentFile();
						if (!folderFile.exists()) {
							folderFile.mkdirs();
						}
					}

					FileOutputStream fos;

					// An existing file's length becomes the resume offset, the file is opened for
					// appending, and the Range header asks only for the bytes after it.
					if (filePath.exists()) {
						material.hasDownloadSize = filePath.length();
						fos = new FileOutputStream(filePath, true);
					} else {
						fos = new FileOutputStream(filePath, false);
					}

					URL url = new URL(material.url);
					URLConnection conn = url.openConnection();
					conn.setAllowUserInteraction(true);
					conn.setRequestProperty("Range", "bytes="
							+ material.hasDownloadSize + "-");
					conn.connect();

					InputStream is = conn.getInputStream();
					// A ranged response reporting no positive length skips the copy entirely.
					if (conn.getContentLength() > 0 && is != null) {

						long hasDownloadSize = material.hasDownloadSize;

						byte[] buf = new byte[1024 * 100];
						long loopEnd, loopStart;
						// The loop condition reads material.hasDownloadSize, which code 2 updates
						// on the handler's thread, and downloadFlag, which a pause click clears.
						do {
							loopStart = new Date().getTime();
							int numread = is.read(buf);
							if (numread == -1) {
								break;
							}
							fos.write(buf, 0, numread);
							hasDownloadSize += numread;

							Message msg = new Message();
							msg.what = 2;
							msg.obj = hasDownloadSize;
							handler.sendMessage(msg);
							loopEnd = new Date().getTime();
							long differ = loopEnd - loopStart;
							// Caps the loop at one chunk per 50 ms: a 20 ms read sleeps 30 ms, so
							// at most 20 progress messages are sent per second.
							if (differ < 50) {
								Thread.sleep(50 - differ);
							}

						} while (material.hasDownloadSize < material.totalSize
								&& downloadFlag);// still downloading

						is.close();
						fos.close();
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Code 4 clears the flag and shows continue, so the next click resumes.
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessage(msg);// download stop
				}
				// Cleared after every run, whether it finished, paused or failed, so download can
				// start again.
				downloadFlag = false;
			}
		});
	}

	/**
	 * update download progress bar
	 */
	public void setProgress() {
		if (this.progressBar == null) {
			this.progressBar = (ProgressBar) findViewById(R.id.material_item_progressBar);
			this.progressBar.setMax(100);
		}
		// E.g. 2,621,440 of 5,242,880 bytes gives 0.5, so the bar shows 50.
		double progress = (double) material.hasDownloadSize
				/ (double) material.totalSize;
		int i = (int) (progress * 100);
		progressBar.setProgress((int) (progress * 100));
		// complete, send delayed message
		if (progress == 1.0) {
			handler.sendEmptyMessageDelayed(3, 800);
		}
	}
}
