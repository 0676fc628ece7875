/*
 * Shows one downloadable file as a list row and drives its download, open and delete actions. A
 * subclass inflates a layout, hands the views to bindview, then calls refersh, which may first
 * fetch an unknown size and then styles the row from the task's progress. Download progress comes
 * back through an IDownloadIndicator callback, is wrapped in a Message and replayed on the
 * handler, which updates the bar, the text and the icon. clickAction picks between stop, open and
 * start, and longClickAction reveals a delete button that hides itself again after a delay.
 */
package elearning.util.download.view;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;
import com.ssreader.lib.sdk.SSAPI;

import config.Resource;

import elearning.CustomActivity;
import elearning.NetworkReceiver;
import elearning.entity.Branch;
import elearning.entity.SettingManager;
import elearning.util.DialogListener;
import elearning.util.GotoCommand;
import elearning.util.LogUtil;
import elearning.util.ToastUtil;
import elearning.util.download.DownloadIndicator;
import elearning.util.download.DownloadTask;
import elearning.util.download.DownloadUtil;
import elearning.util.download.IDownloadIndicator;
import elearning.util.download.util.NetworkTips;
import elearning.util.download.util.OpenFileUtil;
import elearning.view.Page;

import java.io.File;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AbstractDownloadView extends RelativeLayout {

	public CustomActivity context;

	private String title;

	public DownloadTask downloadTask;
	private final static String DOWNLOAD_KEY = "FILE_DOWNLOAD_KEY";
	/**
	 * Pairs a file extension with the label shown for it; entry 0 is the fallback when no
	 * extension matches, and its extension also names the fallback icon.
	 */
	private static final String[][]	FILETYPE_MAPTABLE		= { 
		{".def", "未知类型" }, 
		{ ".pdf", "PDF" },
		{ ".mp4", "VIDEO" }, 
		{ ".pdz", "EBOOK" }, 
		{ ".html", "HTML" },
		{ ".xls", "XLS" }, 
		{ ".pps", "PPS" }, 
		{ ".pptx", "PPTS" },
		{ ".mp3", "AUDIO" }, 
		{ ".doc", "WORD" }, 
		{ ".rar", "RAR" }, 
		{ ".exe", "EXE" },
		{ ".zip", "ZIP" }, 
		{ ".ppt", "PPT" }, 
		{ ".docx", "DOCX" }, 
		{ ".rtf", "RTF" }, 
		{ ".chm", "CHM" } 
	};

	private TextView titleTv;
	private TextView progressInfoTv;
	private ProgressBar pb;
	private LinearLayout delete;
	private TextView typeTv;
	private ImageView typeImageView;

    private Handler handler;

    /**
     * Table index from the last setStyle call, which setType reads afterwards, so setStyle must
     * run first.
     */
    private int fileTypeposition;
	
	
	public AbstractDownloadView(Page page,String title,DownloadTask downloadTask) {
		super(page.customActivity);
		context = page.customActivity;
		this.title = title;
		this.downloadTask = downloadTask;
		// Handler() binds to the looper of the thread running the constructor, so callbacks sent
		// from the download worker update the views on that thread.
		handler = new Handler() {
			public void dispatchMessage(android.os.Message msg) {
				super.dispatchMessage(msg);

				DownloadIndicator indicator = (DownloadIndicator) msg.obj;
				DownloadTask task = indicator.task;
				final int progress = task.getProgress();

				switch (indicator.state) {
				case ADD_TO_QUEUE:
					progressInfoTv.setText("等待下载");
					break;
				case START:
					pb.setVisibility(View.VISIBLE);
					showProgressInfo(progress);
					break;
				case DOWNLOADING:
					pb.setProgress(progress);
					showProgressInfo(progress);
					break;
				case ERROR:
					pb.setVisibility(View.GONE);
					showProgressInfo(progress);
					ToastUtil.toast(getContext(), indicator.stateStr + " " + indicator.errorStr);
					break;
				case FINISHED:
					pb.setVisibility(View.GONE);
					showProgressInfo(progress);
					// A finished download switches to the active icon and a black title.
					setStyle(true);
					break;
				case PAUSE:
					pb.setVisibility(View.GONE);
					showProgressInfo(progress);
					break;
				}

			}

		};
	}
	
	/**
	 * Must run before refersh, init or any click action, since they all use these views without
	 * null checks.
	 */
	public void bindview(TextView titleTv,TextView progressInfoTv,ProgressBar pb,LinearLayout delete,TextView typeTv,ImageView typeImageView){
		this.titleTv = titleTv;
		this.progressInfoTv = progressInfoTv;
		this.pb = pb;
		this.delete = delete;
		this.typeTv = typeTv;
		this.typeImageView = typeImageView;
		
		titleTv.setText(title);
		progressInfoTv.setText("");
		pb.setVisibility(View.GONE);
		pb.setMax(100);
		pb.setProgress(0);
	}
	  
	public void refersh(){
		// With no known size, the length is fetched asynchronously and arrives as msg.what; init
		// then runs again with the fetched value.
		if(downloadTask.totalSize<=0 && downloadTask.canDownload){

			progressInfoTv.setText("未知大小");

			getUtil().getFileLength(downloadTask.url, new Handler() {
				public void dispatchMessage(android.os.Message msg) {
					super.dispatchMessage(msg);
					downloadTask.totalSize = msg.what;
					init();
				}
			}, getContext());
		}else{
			init();
		}
	}
	
	protected DownloadUtil getUtil(){
		return DownloadUtil.getInstance(DOWNLOAD_KEY);
	}
	
	/**
	 * Non-downloadable tasks get a fixed look; with a size still at zero or below, nothing beyond
	 * the default text is set.
	 */
	private void init() {
		if (!downloadTask.canDownload) {
			initSpecialView();
			return;
		}

		if (downloadTask.totalSize > 0){
			final int progress = downloadTask.getProgress();
			if (progress == 100) {
				setStyle(true);
			} else {
				titleTv.setTextColor(Color.parseColor("#a9b2bd"));
				setStyle(false);
			}

			showProgressInfo(progress);
		}
	}
	
	 private void initSpecialView(){
		 String type = downloadTask.type;
		 if(!TextUtils.isEmpty(type)){
			 titleTv.setText(type.toUpperCase());
		 }
		 titleTv.setTextColor(Color.BLACK);
			
		 typeTv.setText(getSpecialType());
		 getBitmap(R.drawable.pdf);
	 }
	 
	 protected String getSpecialType(){
		 return "HTML";
	 }

	private void showProgressInfo(int progress){
		// At 0 or 100 percent only the total size is shown; in between it reads downloaded/total.
		if (progress == 0 || progress == 100) {
			progressInfoTv.setText(downloadTask.getTotalSizeStr());
		} else {
			progressInfoTv.setText(downloadTask.getHasDownloadSizeStr() + "/" + downloadTask.getTotalSizeStr());
		}
	}
	
	private boolean judgeFileFormat(String fileType){
		String fileName = downloadTask.fileName;
		// A case-insensitive substring match on the URL or the file name, so the first table entry
		// found in either one wins; for example ".pptx" at index 7 is tried before ".ppt" at 13.
		return downloadTask.url.toLowerCase().contains(fileType)||(fileName!=null&&fileName.toLowerCase().contains(fileType));
	}
	
	/**
	 * Builds a drawable name from the extension, e.g. ".pdf" gives "pdf" when downloaded and
	 * "pdf_inactive" otherwise.
	 */
	private void setStyle(Boolean hasDownload) {
		titleTv.setTextColor(hasDownload ? Color.BLACK : Color.parseColor("#a9b2bd"));
		fileTypeposition=getFiletypePosition();
        String id =FILETYPE_MAPTABLE[fileTypeposition][0].replace(".", "");
		String idInactive =id+"_inactive";
		getBitmap(hasDownload ? getActiveImgByFiletype(id) :getActiveImgByFiletype(idInactive));
		if(typeTv.getVisibility()==View.VISIBLE){
			setType();
		}
	}
	
	private int getActiveImgByFiletype(String filetype){
		StringBuffer sb=new StringBuffer();
		sb.append(filetype);
		return getId(sb.toString());
	}

	// Looks up a drawable resource id by its field name in R.drawable
	private int getId(String varName) {
		try {
			Class<R.drawable> drawable = R.drawable.class;
			Field field = drawable.getDeclaredField(varName);
			return field.getInt(null);
		} catch (NoSuchFieldException nsf) {
			// A missing drawable falls back to the generic icon; any other reflection failure uses
			// its inactive form.
			return R.drawable.def;
		} catch (Exception e) {
			return R.drawable.def_inactive;
		}
	}
	
	private void setType(){
		String tempType = "";
		if(fileTypeposition!=FILETYPE_MAPTABLE.length){
			tempType = FILETYPE_MAPTABLE[fileTypeposition][1];
		}else{
			String type = downloadTask.type;
			if(!TextUtils.isEmpty(type)){
				tempType = type.toUpperCase();
			}
		}
		String fileName = downloadTask.fileName;
		// For this one package name the file name is shown in place of the type label.
		if("edu.www.zsdx".equalsIgnoreCase(context.getPackageName()) && !TextUtils.isEmpty(fileName)){
			tempType=fileName;
		}
		typeTv.setText(tempType);
		// EXE and RAR files are marked for the system opener, which clickAction then uses on a
		// finished file.
		if(!downloadTask.isSysOpen && isRarOrExe(tempType)){
			downloadTask.isSysOpen=true;
		}
	}
	
	private boolean isRarOrExe(String type) {
		return "EXE".equals(type) || "RAR".equals(type);
	}
	
	private int getFiletypePosition(){
		for (int i = 0; i < FILETYPE_MAPTABLE.length; i++) {
			if (judgeFileFormat(FILETYPE_MAPTABLE[i][0])) {
				return i;
			}
		}
		// No match falls back to entry 0, the generic type.
		return 0;
	}
	
	public void getBitmap(int id){
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), id);
		typeImageView.setImageBitmap(bmp);
	}
	
	public void clickAction(){
		LogUtil.i("AbstractDownloadView", "onAction"); 
		// Any click first hides a delete button left open by a long press.
		if (delete.getVisibility() == View.VISIBLE) {
			delete.setVisibility(View.GONE);
		}

		if (isDir(downloadTask)) {
			dealDir();
		} else if (getUtil().isDownloading(downloadTask)) {
			stopDownload();
		} else {
			if (downloadTask.getProgress() == 100) {
				if (downloadTask.isSysOpen) {
					OpenFileUtil.openFile(context, downloadTask.filePath);
				} else {
					open();
				}
			} else {
				if(downloadTask.canDownload){
					download();
				}
			}
		}
	}
	
	protected boolean isDir(DownloadTask downloadTask){
		return false;
	}
	
	protected void dealDir(){
		
	}
	
	public void longClickAction(){
		
		// The delete button is only revealed for finished files, and message 1 hides it again
		// after 10000 ms.
		if (downloadTask.getProgress() == 100) {
			delete.setVisibility(View.VISIBLE);
			progressInfoTv.setVisibility(View.GONE);

			deleteHandler.sendEmptyMessageDelayed(1, 10000l);
		}

		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				File file = new File(downloadTask.filePath);
				if (file.exists()) {
					file.delete();
					// Message 0 resets the downloaded size so init redraws the row as not
					// downloaded.
					deleteHandler.sendEmptyMessage(0);
				}
			}
		});
	}
	
	Handler deleteHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				delete.setVisibility(View.GONE);
				progressInfoTv.setVisibility(View.VISIBLE);
				downloadTask.hasDownloadSize = 0;
				init();
				break;
			case 1:
				delete.setVisibility(View.GONE);
				progressInfoTv.setVisibility(View.VISIBLE);
				break;
			}
		};
	};
	
	public void download(){
		if (!NetworkReceiver.isNetworkAvailable()) {
			ToastUtil.toast(context, "网络状态异常，请稍后尝试！");
		} else {
			if (NetworkReceiver.isMobile()) {
				// On a mobile network with the Wi-Fi-only setting on, the download waits for the
				// dialog's positive button, and the return skips the direct call below.
				if (SettingManager.getIntance(context).isDownloadFileOnlyWifi()) {
					NetworkTips.showMobileDialog(context, new DialogListener() {
						@Override
						public void positive(Dialog dialog) {
							downloadFile();
						}
						
						@Override
						public void cancel(Dialog dialog) {
							
						}
					});
					return;
				} else {
					NetworkTips.showMobileToast(context);
				}
			}
			downloadFile();
		}
	}
	
	protected void downloadFile(){
		getUtil().downloadFile(downloadTask, new IDownloadIndicator() {
			
			@Override
			public void onProgressChanged(DownloadIndicator downloadIndicator) {
				// The indicator rides in msg.obj; the handler casts it back and reads its state.
				Message msg = new Message();
				msg.obj = downloadIndicator;
				handler.sendMessage(msg);
			}
		});
	}
	
	public void stopDownload() {
		getUtil().stopDownload(downloadTask);
	}
	
    public void open(){
		try {
			// ".pdz" files open through SSAPI; every other type is wrapped in a Branch holding a
			// single Resource with the same id, content and title.
			if (downloadTask.url.toLowerCase().contains(".pdz")) {
				Uri uri = Uri.fromFile(new File(downloadTask.filePath));
				SSAPI.ssOpenBook(context, uri);
	        } else{
	        	Branch branch = new Branch();
	        	branch.resourceType = "Content";
	        	// The id is the file name without its last extension, so "notes.v2.pdf" gives
	        	// "Activity_notes.v2".
	        	branch.id = "Activity_" + getBranchId();
	        	branch.content = downloadTask.filePath;
	        	branch.title = title;
	        	branch.courseWareType = "url_1";
	        	Resource childRes = new Resource();
	        	childRes.id = branch.id;
	        	childRes.content = branch.content;
	        	childRes.resourceType = "Content";
	        	childRes.title = branch.title;
	        	branch.resources = new Resource[] { childRes };
	        	GotoCommand.openActivity(getContext(), branch, true);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    
    // File name without its last extension
    private String getBranchId() {
		// The greedy ".+" followed by a lookahead for a literal dot stops at the last dot; a name
		// with no dot leaves the result null.
		Pattern pattern = Pattern.compile(".+(?=\\.)");
		Matcher m = pattern.matcher(downloadTask.fileName);
		String branchId = null;
		if(m.find()){
			branchId = m.group(0);
		}

		return branchId;
	}

}
