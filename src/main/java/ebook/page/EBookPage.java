/*
 * Shows the current course's e-books as a vertical list of item views. On each focus the page
 * clears the list and schedules a worker task. That task makes sure the e-book authorization is
 * usable, fetches the book list for the remembered course id, copies bundled book files to their
 * local paths, and posts the outcome to a handler as a message code. The handler builds or reuses
 * one view per book, keyed by ssid, so views survive between focuses; delivery books get a
 * DeliveryEBookView and the rest a MaterialView tied to a download task.
 */
package ebook.page;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.feifanuniv.elearningmain.R;

import config.FSFile;
import config.Resource;
import config.ResourceFactory;

import ebook.entity.AuthorizeControler;
import ebook.entity.EBook;
import ebook.entity.EBookManager;
import ebook.page.component.DeliveryEBookView;

import elearning.App;
import elearning.CustomActivity;
import elearning.NetworkReceiver;
import elearning.util.download.DownloadTask;
import elearning.util.download.DownloadTaskManager;
import elearning.util.download.FileUtil;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;
import elearning.view.Page;
import elearning.view.TitleBarStyle;
import elearning.view.page.component.MaterialView;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

public class EBookPage extends Page {
	
	/**
	 * Cache of item views by book ssid; entries are never removed here, so a book keeps its view,
	 * and with it its download state, across visits.
	 */
	private HashMap<String,View> ebookViewsMap=new HashMap<String, View>();
	private String courseId;
	
	private ScrollView scrollView;
	private LinearLayout container;

	public EBookPage(CustomActivity customActivity) {
		super(customActivity);
		
		title="青书教材";
		titleBarStyle=new TitleBarStyle(title);
		LayoutInflater.from(customActivity).inflate(R.layout.ebook, this);
		scrollView=(ScrollView)findViewById(R.id.ebook_scrollview);
		container=(LinearLayout)findViewById(R.id.ebook_container);
	}

	@Override
	public void receiveFocus() {
		// A different course resets the scroll position to the top.
		if(courseId!=App.currentCourse.id){
			courseId=App.currentCourse.id;
			scrollView.scrollTo(0, 0);
		}
		// Emptied on every focus because cached views are added again below, and an Android view
		// cannot be added while it still has a parent.
		container.removeAllViews();
		
		getData();
	}
	
	/**
	 * Message codes from getData: 1 carries the book list, 0 means no books, -1 means
	 * authorization failed; 0 and -1 show a dialog that leaves the page, with the network message
	 * taking precedence when offline.
	 */
	private Handler handler=new Handler(){
		@SuppressWarnings("unchecked")
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch(msg.what){
				case 1:
					List<EBook> result=(List<EBook>)msg.obj;
					for(EBook ebook:result){
						View eBookView=ebookViewsMap.get(ebook.ssid);
						if(eBookView==null){
							if(ebook.ebookType==EBook.EBookType.DELIVERY){
								eBookView=new DeliveryEBookView(EBookPage.this,ebook);
							}else{
								// Non-delivery books get a download task for the book's URL and
								// local path, shown through a MaterialView.
								DownloadTask downloadTask = DownloadTaskManager.getInstance(customActivity).init(ebook.fileUrl,ebook.filePath);
								eBookView =new MaterialView(EBookPage.this,ebook.name,null,downloadTask,true);
							}
							if(eBookView!=null){
								ebookViewsMap.put(ebook.ssid, eBookView);
							}
						}
						container.addView(eBookView);
					}
					break;
				case 0:
					if(!NetworkReceiver.isNetworkAvailable()){
						customActivity.showTipsDialogWithGoBack("网络状态异常，请稍后尝试！", EBookPage.this);
					}else{
						customActivity.showTipsDialogWithGoBack("暂无数据", EBookPage.this);
					}
				break;
				case -1:
					if(!NetworkReceiver.isNetworkAvailable()){
						customActivity.showTipsDialogWithGoBack("网络状态异常，请稍后尝试！", EBookPage.this);
					}else{
						customActivity.showTipsDialogWithGoBack("服务不可用，请稍后再试或联系青书售后", EBookPage.this);
					}
				break;
			}
		};
	};
	
	private void getData(){
		ThreadProvider.getInstance().scheduleTask(EBookPage.class.getSimpleName(),
				new WorkerTask() {
					@Override
					public void run() {
						showLoadingView("正在认证CXKey");
						
						// Read authorization is attempted only while the state is unable; the
						// state is checked again so that a failed attempt ends the task with code
						// -1, after hiding the loading view.
						if(AuthorizeControler.getInstance(customActivity).getAuthorizeState()==AuthorizeControler.AuthorizeType.unable){
							AuthorizeControler.getInstance(customActivity).authorize(AuthorizeControler.AuthorizeType.read);
						}
						
						if(AuthorizeControler.getInstance(customActivity).getAuthorizeState()==AuthorizeControler.AuthorizeType.unable){
							handler.sendEmptyMessage(-1);
							hideLoadingView();
							return;
						}
						
						showLoadingView("获取教材信息");
						
						EBookManager supplementsManager = new EBookManager(customActivity, courseId);
						// A null or empty list yields code 0. Otherwise the copy step runs first,
						// so the books it marks as local files are updated before the list is
						// posted, and a copy failure is only printed, never reported.
						List<EBook> result=supplementsManager.getDataServerPriority(null);
						if(result==null||result.size()==0){
							handler.sendEmptyMessage(0);
						}else{
							try{
								// copy bundled e-books to their local file paths
								unzip(result);
							}catch(Exception e){
								e.printStackTrace();
							}
							Message message=new Message();
							message.what=1;
							message.obj=result;
							handler.sendMessage(message);
						}
						
						hideLoadingView();
					}
				});
	}
	

	/**
	 * Copies bundled files for the course's CXEBook resources into each matching book's filePath;
	 * returns at once when the course has no such resource.
	 */
	private void unzip(List<EBook> result) throws Exception {
		Resource resource = App.currentCourse.getResourceByCategory("CXEBook");
		if(resource==null) return;
		
		for(Resource pdzRes:resource.resources){
			for(EBook ebook:result){
				// Each child resource is matched to books by id equal to ssid; delivery books are
				// never copied.
				if(!pdzRes.id.equals(ebook.ssid)||(ebook.ebookType==EBook.EBookType.DELIVERY)) continue;
				
				String url = pdzRes.GetResourceByType("EBook").content;
				FSFile fsFile=ResourceFactory.getFSFile(URLDecoder.decode(url));
				// A missing entry or an offset of -1 means there is nothing bundled to copy.
				if(fsFile==null||fsFile.offset==-1) continue;
				
				File file=new File(ebook.filePath);
				// A file already present with the bundled length, say 1048576 bytes on both sides,
				// is marked local without copying again; any other length causes a fresh copy.
				if(file.exists()&&file.length()==fsFile.length){
					ebook.ebookType=EBook.EBookType.LOCAL_FILE;
					continue;
				}
				
				showLoadingView("正在解压电子书，请耐心等候");
				file.delete();
				FileUtil.createNewFile(ebook.filePath);
				ResourceFactory.copyFile(URLDecoder.decode(url),ebook.filePath);
				
				// The book is marked local only when the copied file reaches the bundled length.
				if(file.exists()&&file.length()==fsFile.length){
					ebook.ebookType=EBook.EBookType.LOCAL_FILE;
				}
			}
		}
	}
}
