/*
 * Base item view that holds one e-book's state as an Action and turns taps into downloading,
 * pausing or opening. For non-delivery books, update() creates the download task and registers a
 * progress listener; when the file size is unknown it asks for it before init() maps size and
 * progress to an action. Every action change goes through a handler message, so the action field
 * and the subclass hook onAction change later, in posting order. Opening first checks
 * authorization; when it is missing, a worker task authorizes and a second handler calls open()
 * again on success.
 */
package ebook.page.component;

import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.feifanuniv.elearningmain.R;
import com.ssreader.lib.sdk.SSAPI;

import ebook.entity.AuthorizeControler;
import ebook.entity.EBook;

import elearning.CustomActivity;
import elearning.NetworkReceiver;
import elearning.util.ToastUtil;
import elearning.util.download.DownloadIndicator;
import elearning.util.download.DownloadTask;
import elearning.util.download.DownloadTaskManager;
import elearning.util.download.DownloadUtil;
import elearning.util.download.IDownloadIndicator;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;
import elearning.view.Page;

import java.io.File;

public abstract class EBookView extends RelativeLayout {
	public static final String DOWNLOAD_KEY = "EBOOK_DOWNLOAD_KEY";
	
	public enum Action {
		NORMAL,			// default
		WAIT,			// in download queue
		START,			// start to download
		RESTART,		// restart to download
		DOWNLOADING,	// downloading
		PAUSE,			// pause the download
		ERROR,			// error
		CONTINUE,		// continue to download
		FINISHED,		// already finished
		OPEN			// ready to open
	}
	
	public CustomActivity context;
	public EBook cEBook;
	public Page parent;
	/**
	 * Current state read by onActionClick; written only by actionHandler.
	 */
	public Action action = Action.NORMAL;
	public DownloadTaskManager downloadTaskManager;
	public DownloadTask downloadTask;
	/**
	 * When false, an unknown file size leaves the view in NORMAL instead of querying the size.
	 */
	public boolean needInitFileLength=true;
	
	public EBookView(Page parent, EBook ebook) {
		super(parent.customActivity);
		this.parent = parent;
		this.context = parent.customActivity;
		this.cEBook = ebook;
		setWillNotDraw(false);
		downloadTaskManager = DownloadTaskManager.getInstance(context);
	}

	public void update() {
		if(cEBook.ebookType!=EBook.EBookType.DELIVERY){
			setAction(Action.NORMAL);
			// The task is created and its progress listener registered only once per view, keyed
			// by the task key.
			if (downloadTask == null){
				downloadTask = downloadTaskManager.init(cEBook.fileUrl,cEBook.filePath);
				DownloadUtil.getInstance(DOWNLOAD_KEY).addIDownloadIndicator(downloadTask.key, iDownloadIndicator);	
			}	
			
			if (downloadTask.totalSize <=0 ) {
				setAction(Action.NORMAL);
				
				// The size query is asynchronous, so init() then runs from callback instead of
				// here.
				if (needInitFileLength){
					DownloadUtil.getInstance(DOWNLOAD_KEY).getFileLength(downloadTask.url, callback, context);
					return;
				}
			}
		}
		init();
	}
	
	private Handler callback = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			// The file length arrives in msg.what.
			downloadTask.totalSize = msg.what;
			init();
		};
	};
	
	private void init(){
		if(cEBook.ebookType==EBook.EBookType.DELIVERY){
			setAction(Action.OPEN);
		}else{
			// With a known size, progress picks the state: 100 gives OPEN, 0 gives START, and for
			// example 40 gives CONTINUE.
			if (downloadTask.totalSize <=0) {
				setAction(Action.NORMAL);
			}  else if (downloadTask.getProgress() == 100){
				setAction(Action.OPEN);
			} else if (downloadTask.getProgress() == 0) {
				setAction(EBookView.Action.START);
			} else {
				setAction(EBookView.Action.CONTINUE);
			}
		}		
	}
	
	public final void download() {
		DownloadUtil.getInstance(DOWNLOAD_KEY).downloadFile(downloadTask);
	}
	
	public final void stopDownload() {
		DownloadUtil.getInstance(DOWNLOAD_KEY).stopDownload(downloadTask);
	}
	
	/**
	 * Queues the change rather than applying it, so action is updated on the handler's thread and
	 * in the order actions were set.
	 */
	public final void setAction(Action action) {
		Message msg = new Message();
		msg.obj = action;	
		actionHandler.sendMessage(msg);
	}

	public final void setActionDelayed(Action action, int delay) {
		Message msg = new Message();
		msg.obj = action;	
		actionHandler.sendMessageDelayed(msg, delay);
	}
	
	private Handler actionHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			action = (Action) msg.obj;
			
			onAction(action);
		};
	};
	
	/**
	 * Empty hook for subclasses to reflect the new action on screen.
	 */
	public void onAction(Action action) {
	}
	
	public final void onActionClick() {
		// Only START, CONTINUE, PAUSE and OPEN react to a tap; every other state ignores it.
		switch (action) {
			case START:
			case CONTINUE:	
				download();
				break;
			case PAUSE:
				stopDownload();
				break;
			case OPEN:
				open();
				break;
		}
	}
	
	
	public final void open(){
		if(cEBook.ebookType==EBook.EBookType.DELIVERY){
			// A delivery book needs the delivery authorization; without it that authorization is
			// requested, and on success openHandler calls open() again, which then opens the
			// delivery view.
			if(AuthorizeControler.getInstance(context).getAuthorizeState()!=AuthorizeControler.AuthorizeType.delivery){
				authorize(AuthorizeControler.AuthorizeType.delivery);
			}else{
				// already authorized for delivery
				SSAPI.ssOpenBookDeliverView(context, cEBook.dxid, cEBook.bookKey); 
			}	
		}else{
			// A local book opens with any state other than unable; when unable, read authorization
			// is tried offline and delivery authorization online.
			if(AuthorizeControler.getInstance(context).getAuthorizeState()==AuthorizeControler.AuthorizeType.unable){
				if(!NetworkReceiver.isNetworkAvailable()){
					authorize(AuthorizeControler.AuthorizeType.read);
				}else{
					authorize(AuthorizeControler.AuthorizeType.delivery);
				}
			}else{
				Uri uri = Uri.fromFile(new File(cEBook.filePath));
				SSAPI.ssOpenBook(context, uri);
			}
		}
	}
	
	
	private void authorize(final AuthorizeControler.AuthorizeType authorizeType) {
		ThreadProvider.getInstance().scheduleTask("open_authorize",
				new WorkerTask() {
					@Override
					public void run() {
						parent.showLoadingView("正在认证");
						AuthorizeControler.getInstance(context).authorize(authorizeType);
						// Success means the state now equals the requested type; after a failure,
						// a new attempt happens only through another tap.
						if(AuthorizeControler.getInstance(context).getAuthorizeState()==authorizeType){
							openHandler.sendEmptyMessage(1);
						}else{
							openHandler.sendEmptyMessage(0);
						}
						parent.hideLoadingView();
					};
				});
	}
	private Handler openHandler=new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch(msg.what){
				case 1:
					ToastUtil.toast(context, "认证成功");
					open();
					break;
				case 0:
					if(!NetworkReceiver.isNetworkAvailable()){
						ToastUtil.toast(context, "认证失败,请连接网络后再试");
					}else{
						ToastUtil.toast(context, "认证失败,请重试");
					}
					break;
			}
		};
	};
	
	/**
	 * Maps download states to tap actions: while downloading the action is PAUSE so a tap pauses,
	 * and a paused download becomes CONTINUE so a tap resumes. It also replaces downloadTask with
	 * the task reported by the indicator.
	 */
	IDownloadIndicator iDownloadIndicator = new IDownloadIndicator() {
		@Override
		public void onProgressChanged(DownloadIndicator downloadIndicator) {
			downloadTask = downloadIndicator.task;
			switch (downloadIndicator.state) {

				case ADD_TO_QUEUE:
					setAction(EBookView.Action.WAIT);
					break;

				case START:
					setAction(EBookView.Action.START);
					break;

				case DOWNLOADING:
					setAction(EBookView.Action.PAUSE);
					break;

				case ERROR:
					setAction(EBookView.Action.ERROR);
					break;

				case FINISHED:
					setAction(EBookView.Action.FINISHED);
					break;

				case PAUSE:
					setAction(EBookView.Action.CONTINUE);
					break;
			}
		}
	};
	
	
	/**
	 * The two styles differ only in whether the button is clickable.
	 */
	public final void setViewStyleToBtn(Button btn) {
		btn.setBackgroundResource(R.drawable.title_text);
		btn.setTextColor(Color.BLACK);
		btn.setClickable(true);
	}
	
	public final void setViewStyleToText(Button btn) {
		btn.setBackgroundResource(R.drawable.title_text);
		btn.setTextColor(Color.BLACK);
		btn.setClickable(false);
	}

}
