/*
 * Shows a course's table of contents as a tree and drives its downloads and the download button in
 * the page title bar. setAdapter must come first, since it creates the study and download
 * utilities used by refreshData and the download handler. refreshData reloads study data, prepares
 * download tasks and updates the title bar through a reusable AsynCallback. download hands a task
 * to the shared DownloadUtil, whose reports are posted to downloadHandler, which maps each task
 * back to its branch and row and decides when to reset the tree.
 */
package elearning.view.treeview.toc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import config.Course;
import config.ResourceFactory;

import elearning.entity.Branch;
import elearning.util.asyn.AsynCallback;
import elearning.util.download.DownloadIndicator;
import elearning.util.download.DownloadTask;
import elearning.util.download.DownloadUtil;
import elearning.util.download.IDownloadIndicator;
import elearning.view.TitleBarStyle;
import elearning.view.page.CourseStudyAnalysisPage;
import elearning.view.treeview.TreeView;

import java.io.File;

public class TocTreeView extends TreeView
{
    /**
     * Names the refresh callback and, with a suffix, the queue rows use to prepare download tasks.
     */
    public  String key;

    private AsynCallback callback = null;

    public TocTreeViewAdapter adapter;

    public CourseStudyAnalysisPage page;

    public Course course;

    private TocTreeViewStudyDataUtils studyDataUtils;

    protected TocTreeViewDownloadDataUtils downloadDataUtils;

    public static final int STATE_NORMAL = 0;

    public static final int STATE_CAN_DOWNLOAD_ALL = 1;

    public static final int STATE_DOWNLOADING_ALL = 2;

    public static final int STATE_COUNT_SIZE = 3;

    public static final int STATE_DOWNLOADED_ALL = 4;

    /**
     * Tree-wide download mode; read by the title bar, by refreshData and by the download handler
     * to choose what follows a finished task.
     */
    private int state = STATE_NORMAL;

    public TocTreeView(CourseStudyAnalysisPage page, String key, Course course)
    {
        super(page.customActivity);
        this.page = page;
        this.key = key;
        this.course = course;
    }

    public TocTreeViewAdapter getAdapter()
    {
        return adapter;
    }

    public void setAdapter(TocTreeViewAdapter adapter)
    {
        this.adapter = adapter;
        studyDataUtils = new TocTreeViewStudyDataUtils(this, adapter);
        downloadDataUtils = new TocTreeViewDownloadDataUtils(this, adapter);

        adapter.notifyDataSetChanged();
    }

    public void refreshData()
    {
        // The callback is built once and reused, so its handler is bound to the thread of the
        // first call.
        if (callback == null)
        {
            Handler handler = new Handler();
            callback = new AsynCallback(key, handler)
            {
                private final static int REFRESH_STUDY_DATA = 11;

                private final static int REFRESH_TITLEBAR = 12;

                public void doUI(int what, Object obj, android.os.Bundle data)
                {
                    switch (what)
                    {
                    case REFRESH_STUDY_DATA:
                        studyDataUtils.refreshBranchView();
                        break;
                    case REFRESH_TITLEBAR:
                        updateTitleBar();
                        break;
                    }
                }

                public void doThread()
                {
                    page.showLoadingView();
                    studyDataUtils.refreshStudyData();
                    sendMessage(REFRESH_STUDY_DATA);

                    page.hideLoadingView();

                    // Download tasks are rebuilt only in the normal state or when no branch is
                    // downloading or queued.
                    if (state == STATE_NORMAL || getDownloadTaskCount() == 0)
                    {
                        downloadDataUtils.initBranchDownloadTask();
                    }
                    sendMessage(REFRESH_TITLEBAR);
                }
            };
        }
        callback.run();
    }

    public void updateTitleBar()
    {
        if (page.customActivity.currentPage == page)
            page.updateTitleBar(getTitleBarStyleByState());
    }

    /**
     * 根据下载状态设置标题栏样式
     */
    public TitleBarStyle getTitleBarStyleByState()
    {
        // Edits the page's shared titleBarStyle in place and returns it; normal and all-downloaded
        // hide the right element, other states show a label for download all, stop all or size
        // counting. An unknown state leaves the style as it was.
        switch (state)
        {
        case STATE_NORMAL:
        case STATE_DOWNLOADED_ALL:
            page.titleBarStyle.rightElementStyle = TitleBarStyle.STYLE_NULL;
            page.titleBarStyle.rightElementBody = "";
            break;
        case STATE_CAN_DOWNLOAD_ALL:
            page.titleBarStyle.rightElementStyle = TitleBarStyle.STYLE_TEXT;
            page.titleBarStyle.rightElementBody = "下载全部";
            break;
        case STATE_DOWNLOADING_ALL:
            page.titleBarStyle.rightElementStyle = TitleBarStyle.STYLE_TEXT;
            page.titleBarStyle.rightElementBody = "停止全部";
            break;
        case STATE_COUNT_SIZE:
            page.titleBarStyle.rightElementStyle = TitleBarStyle.STYLE_TEXT;
            page.titleBarStyle.rightElementBody = "正在计算大小";
            break;
        }
        return page.titleBarStyle;
    }

    public int getState()
    {
        return this.state;
    }

    /**
     * @param titleBarState
     *            表示tree的下载状态
     */
    public void setState(int titleBarState)
    {
        this.state = titleBarState;
    }

    public long getAllBranchDownloadSize()
    {

        // COUNT_SIZE holds only during the computation; afterwards the state is CAN_DOWNLOAD_ALL
        // whatever it was before.
        state = STATE_COUNT_SIZE;
        long size = downloadDataUtils.getAllBranchDownloadSize();
        state = STATE_CAN_DOWNLOAD_ALL;
        return size;
    }

    public int getDownloadTaskCount()
    {
        int count = 0;
        for (Branch data : adapter.getBranchs())
        {
            if (data.isDownloadingOrWaitingForDownload())
            {
                ++count;
            }
        }
        return count;
    }

    public void downloadAll()
    {
        state = STATE_DOWNLOADING_ALL;
        updateTitleBar();
        // With nothing active, the tree first returns to its root view before every task is
        // queued.
        if (getDownloadTaskCount() == 0)
        {
            adapter.showRootBranch();
        }
        downloadAllRecursion(adapter.rootBranchs);

    }

    private void downloadAllRecursion(Branch[] branchs)
    {
        if (branchs == null)
        {
            return;
        }
        // Depth-first: a branch's own task is queued before its children's, and branches already
        // downloading are skipped; a null child array ends that path.
        for (Branch branch : branchs)
        {
            if (branch.getDownloadTask() != null && !branch.isDownloading())
            {
                download(branch.getDownloadTask());
            }
            //branchs of next level
            downloadAllRecursion(branch.childBranchs);
        }
    }

    public void stopDownloadAll()
    {
        state = STATE_CAN_DOWNLOAD_ALL;
        updateTitleBar();
        for (Branch data : adapter.getBranchs())
        {
            data.stopDownload();
        }
    }


    /**
     * Receives what 0 for each progress report and what 1 for a finished task, both carrying the
     * DownloadIndicator as obj.
     */
    private Handler downloadHandler = new Handler()
    {
        public void dispatchMessage(android.os.Message msg)
        {
            super.dispatchMessage(msg);
            DownloadIndicator indicator = (DownloadIndicator) msg.obj;
            DownloadTask task = indicator.task;

            // The task key leads to the branch tag and then the branch, which gets the task
            // reattached so its row reads fresh sizes.
            String tag = downloadDataUtils.getBranchTagByDownloadTaskKey(task.key);
            Log.e("dispatchMessage " + task.key, tag);

            Branch branch = adapter.getBranch(tag);
            branch.setDownloadTask(task);

            // On start, a branch hidden under collapsed parents has them expanded so its row
            // appears.
            if (indicator.state == DownloadIndicator.INDICATOR_STATE.START && !adapter.getShowingBranchs().contains(branch))
            {
                adapter.expandParentBranchs(branch);
            }
            TocBranchView branchView = adapter.getBranchView(branch);
            if (branchView != null)
            {
                switch (msg.what)
                {
                case 0:
                    branchView.doDownloadAction(indicator);
                    break;
                case 1:
                    branchView.onDownloadFinished();
                    break;
                }

            }

            // A FINISHED indicator arrives twice, as what 0 and then what 1, so this block can run
            // for both. When no branch is still active, download-all mode resets the tree and
            // reloads; otherwise only the state and title bar are refreshed.
            if (indicator.state == DownloadIndicator.INDICATOR_STATE.FINISHED && getDownloadTaskCount() == 0)
            {
                if (state == STATE_DOWNLOADING_ALL)
                {
                    adapter.showRootBranch();
                    refreshData();
                }
                else
                {
                    downloadDataUtils.refreshState();
                    updateTitleBar();
                }

            }

            // A pause always resets the tree and reloads; an error does so only when no task
            // remains active.
            if (indicator.state == DownloadIndicator.INDICATOR_STATE.PAUSE
                    || (indicator.state == DownloadIndicator.INDICATOR_STATE.ERROR && getDownloadTaskCount() == 0))
            {
                adapter.showRootBranch();
                refreshData();
            }

        };
    };

    public void download(DownloadTask downloadTask)
    {
        if (downloadTask != null)
        {
            IDownloadIndicator downloadIndicator = new IDownloadIndicator()
            {
                // Every report, including start and finish, is first posted as what 0.
                public void onProgressChanged(DownloadIndicator downloadIndicator)
                {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = downloadIndicator;
                    downloadHandler.sendMessage(msg);

                    // On start the branch's download task data is prepared again through the
                    // download utilities.
                    if (downloadIndicator.state == DownloadIndicator.INDICATOR_STATE.START)
                    {
                        String tag = downloadDataUtils.getBranchTagByDownloadTaskKey(downloadIndicator.task.key);
                        Branch branch = adapter.getBranch(tag);
                        downloadDataUtils.initBranchDownloadTask(branch);
                    }

                    if (downloadIndicator.state == DownloadIndicator.INDICATOR_STATE.FINISHED)
                    {
                        // Collects the file path of each child task and adds those files to the
                        // course through ResourceFactory.addFilesToMsf.
                        File[] files = new File[downloadIndicator.task.childDownloadTasks.size()];
                        for (int i = 0; i < files.length; ++i)
                        {
                            DownloadTask childTask = downloadIndicator.task.childDownloadTasks.get(i);
                            files[i] = new File(childTask.filePath);
                        }
                        ResourceFactory.addFilesToMsf(course, files);

                        Message msg2 = new Message();
                        msg2.what = 1;// 表示一个下载任务完成
                        msg2.obj = downloadIndicator;
                        // Posted 100 ms later so the finish message follows the what-0 message for
                        // the same indicator.
                        downloadHandler.sendMessageDelayed(msg2, 100);
                    }
                };
            };

            // Every tree uses the same DownloadUtil instance under this fixed key.
            DownloadUtil downloadUtils = DownloadUtil.getInstance("BRANCH_DOWNLOAD_KEY");
            downloadUtils.downloadFile(downloadTask, downloadIndicator);
        }
    };

    @Override
    public void fling(int velocityY)
    {
        // Flings at half speed; integer division turns 3001 into 1500.
        super.fling(velocityY / 2);
    };

}
