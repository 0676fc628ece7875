/*
 * Shows a tree of courseware for one sub-menu resource of the current course and manages downloads
 * of its items. Each tree view is cached in treeViewMap under a key of course id and the
 * resource's Category parameter, so returning to a sub-menu reuses its tree and its running
 * downloads. receiveFocus swaps the displayed tree when App.currentaAnalysis changes; the public
 * course-level methods query, stop or discard cached trees for one course or, given null, for all.
 * The title-bar button runs a background size or task-count query whose result decides between a
 * download-all and a pause-all dialog.
 */
package elearning.view.page;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.feifanuniv.elearningmain.R;

import config.Course;
import config.Resource;

import elearning.App;
import elearning.CustomActivity;
import elearning.NetworkReceiver;
import elearning.entity.Branch;
import elearning.entity.BranchManagerAnalysis;
import elearning.entity.SettingManager;
import elearning.util.DialogListener;
import elearning.util.DialogUtil;
import elearning.util.ToastUtil;
import elearning.util.asyn.AsynCallback;
import elearning.util.download.FileUtil;
import elearning.util.download.LocalFileArchiver;
import elearning.util.download.util.NetworkTips;
import elearning.view.Page;
import elearning.view.TitleBarStyle;
import elearning.view.treeview.toc.TocTreeView;
import elearning.view.treeview.toc.TocTreeViewAdapter;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 课程学习子菜单
 */
public class CourseStudyAnalysisPage extends Page {
	/**课程学习*/
    public static String TITLE_TEXT = "课程学习子菜单";
    
    private LinearLayout container;
    /**
     * Keys follow "courseId_category"; e.g. course id c1 with Category video gives c1_video.
     * Entries stay until removeCache drops them.
     */
    public HashMap<String, TocTreeView> treeViewMap = new HashMap<String, TocTreeView>();
    
    // 不同的Resource有自己的TOC配置TocTreeView, key的生成规则："课程ID_分类categoryId"
    private TocTreeView currentTreeView = null; 
    /**
     * Compared by reference with App.currentaAnalysis to tell whether the shown tree must be
     * swapped.
     */
    private Resource currentAnalysis = null;
    
    /**
     * Built lazily on the first button press and reused afterwards; its doThread reads
     * currentTreeView on each run, so it acts on whichever tree is shown at that time.
     */
    private AsynCallback downloadAllCallback = null;
    
    public CourseStudyAnalysisPage(CustomActivity activity) {
        super(activity);
        LayoutInflater.from(customActivity).inflate(R.layout.course_study_analysis, this);
        container = (LinearLayout) findViewById(R.id.course_study_analysis_container);
    }

    /**
     * With a null course id every cached tree is checked; otherwise only keys beginning with the
     * id plus an underscore. Returns true as soon as one tree has a nonzero download task count.
     */
    public boolean isDownloading(String courseId) {
        for (String key : treeViewMap.keySet()) {
        	if(courseId != null) {
        		if(!key.startsWith(courseId + "_")) {
        			continue;
        		}
        	}
        	TocTreeView treeView = treeViewMap.get(key);
            if (0 != treeView.getDownloadTaskCount()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same key filter as isDownloading; stops all downloads of each matching tree.
     */
    public void stopDownload(String courseId) {
        for (String key : treeViewMap.keySet()) {
        	if(courseId != null) {
        		if(!key.startsWith(courseId + "_")) {
        			continue;
        		}
        	}
        	treeViewMap.get(key).stopDownloadAll();
        }
    }

    public void removeCache(String courseId) {
        // Removal goes through the iterator so entries can be dropped during the loop without a
        // ConcurrentModificationException.
        Iterator<String> it = treeViewMap.keySet().iterator();
        while (it.hasNext()) {
        	String key = it.next();
        	if(courseId != null) {
        		if(!key.startsWith(courseId + "_")) {
        			continue;
        		}
        	}
        	
        	TocTreeView treeView = treeViewMap.get(key);
        	// Deletes the local archive at the tree's course cache path before the entry leaves
        	// the map.
        	LocalFileArchiver.destory(treeView.course.getCachePath());
        	it.remove();
        }
    }

    @Override
    public void receiveFocus() {
    	// With no current sub-menu the page does nothing, not even a refresh.
    	if(App.currentaAnalysis != null) {
    		if(currentAnalysis != App.currentaAnalysis) {
    			// 课程
    			Course course = App.currentCourse;
    			String courseId = course.id;
    			// 子菜单
    			currentAnalysis = App.currentaAnalysis;
    			String category =currentAnalysis.getParam("Category");
    			// Falls back to TITLE_TEXT when the resource title is null or empty.
    			titleBarStyle = 
    			        new TitleBarStyle((currentAnalysis.title != null && !currentAnalysis.title.equals("")) ? currentAnalysis.title : TITLE_TEXT);

        		// Only one tree is shown at a time, so the previous tree is detached before the
        		// new or cached one is added.
        		container.removeAllViews();
	            String key = courseId + "_" + category;
	            currentTreeView = treeViewMap.get(key);
	            if (currentTreeView == null) {
	            	// A new tree gets its branches from BranchManagerAnalysis built on the
	            	// resource and is cached so later visits skip this setup.
	            	currentTreeView = new TocTreeView(this, key, course);
		            Branch[] branchs = new BranchManagerAnalysis(customActivity, CoursePage.patchs).initBranchs(currentAnalysis);
		            currentTreeView.setAdapter(new TocTreeViewAdapter(currentTreeView, branchs));
		            treeViewMap.put(key, currentTreeView);
	            }
	            container.addView(currentTreeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	            currentTreeView.updateTitleBar();
    		}
        	
        	// Runs on every focus, including when the tree was kept, so the displayed state is
        	// refreshed each time.
        	currentTreeView.refreshData();
    	}
    }
    
    @Override
    public boolean onRightElementPressed() {
    	if (!NetworkReceiver.isNetworkAvailable()) {
            ToastUtil.toast(customActivity, "网络状态异常，请稍后尝试！");
            // Returns true here as well, after warning about the network.
            return true;
        }
    	
    	if(currentTreeView != null) {
    	    if(downloadAllCallback == null) {
                // The name joins the tree key at creation time with a suffix; the Handler is
                // created on the thread handling the button press.
                downloadAllCallback = new AsynCallback(currentTreeView.key + "_getAllBranchDownloadSize", new Handler() ) {
                    private static final int DIALOG_DOWLOAD_ALL         = 11;   // 询问是否下载所有课件
                    private static final int DIALOG_CANCEL_DOWNLOAD     = 12;   // 询问是否暂停所有下载任务
                    private static final int UPDATE_TITLEBAR            = 13;   // 刷新titlebar信息
                    
                    @Override
                    public void doUI(int what, Object obj, Bundle data) {
                        switch (what) {
                        case DIALOG_DOWLOAD_ALL:
                            // On mobile data with the Wi-Fi-only setting on, the user must first
                            // accept the mobile dialog; the break keeps the download-all dialog
                            // from being opened a second time below.
                            if(NetworkReceiver.isMobile()) {
                                if(SettingManager.getIntance(customActivity).isDownloadFileOnlyWifi()) {
                                	NetworkTips.showMobileDialog(customActivity, new DialogListener() {
                                		@Override
                                        public void positive(Dialog dialog) {
											// The cast expects doThread to have sent the total
											// size as a Long.
											showDownloadAllDialog((Long)obj);
                                        }
                                		@Override
                                        public void cancel(Dialog dialog) {}
                                    });
                                    break;
                                }
                            }
                            showDownloadAllDialog((Long)obj);
                                
                            break;
                        case DIALOG_CANCEL_DOWNLOAD:
                            int count = (Integer) obj;
                            // With no running tasks there is nothing to pause, so only the title
                            // bar is refreshed.
                            if (count == 0) {
                                sendMessage(UPDATE_TITLEBAR);
                                return;
                            }
                            showCancelDownloadDialog(count);
                            break;
                        case UPDATE_TITLEBAR:
                            currentTreeView.updateTitleBar();
                            break;
                        }
                    }

                    // In state 2 the task count is sent for the pause dialog; in state 1 the total
                    // size is sent for the download dialog, with a title-bar refresh before and
                    // after it. Any other state sends nothing.
                    @Override
                    public void doThread() {
                        // 2: 正在下载, 1: 普通状态
                        if (2 == currentTreeView.getState()) {
                            sendMessage(DIALOG_CANCEL_DOWNLOAD, currentTreeView.getDownloadTaskCount());
                        } else if (1 == currentTreeView.getState()){
                        	sendMessage(UPDATE_TITLEBAR);
                            sendMessage(DIALOG_DOWLOAD_ALL, currentTreeView.getAllBranchDownloadSize());
                            sendMessage(UPDATE_TITLEBAR);
                        }
                    }
                };
            }
    	    downloadAllCallback.run();
        }
        return true;
    }
    
    private void showDownloadAllDialog(long allSize) {
        String tips = "是否下载本页全部课件？\n共计" + FileUtil.formatSize(allSize);
        DialogUtil dialogUtil = new DialogUtil(customActivity);
        dialogUtil.setMessage(tips);
        dialogUtil.setPositiveButton("下载");
        dialogUtil.setCancelButton("取消");
        dialogUtil.setDialogListener(new DialogListener() {
            public void positive(Dialog dialog) {
                dialog.cancel();
                // On mobile data without the Wi-Fi-only setting no dialog was shown earlier, so a
                // toast warns before the download starts.
                if(NetworkReceiver.isMobile() && !SettingManager.getIntance(customActivity).isDownloadFileOnlyWifi()) {
                    NetworkTips.showMobileToast(customActivity);
                }
                currentTreeView.downloadAll();
            }
            public void cancel(Dialog dialog) {
                dialog.cancel();
            }
        });
        dialogUtil.showDialog();
    }
    
    private void showCancelDownloadDialog(int count) {
        // E.g. a count of 3 asks whether to pause the 3 download tasks on this page.
        String tips = "当前页面有" + count + "条下载任务，是否暂停？";
        DialogUtil dialogUtil = new DialogUtil(customActivity);
        dialogUtil.setMessage(tips);
        dialogUtil.setPositiveButton("暂停");
        dialogUtil.setCancelButton("取消");
        dialogUtil.setDialogListener(new DialogListener() {
            public void positive(Dialog dialog) {
                dialog.cancel();
                currentTreeView.stopDownloadAll();
            }
            public void cancel(Dialog dialog) {
                dialog.cancel();
            }
        });
        dialogUtil.showDialog();
    }
    
}
