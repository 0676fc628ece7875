/*
 * Renders one Branch of the table-of-contents tree as a row and turns taps into either a download
 * toggle or opening the branch's content. init builds the row and then calls initData, which
 * prepares the branch's download task on a background queue and re-enters itself through handler
 * to wire clicks and show progress. Download updates reach the row through doDownloadAction and
 * onDownloadFinished, called by the owning TocTreeView. The row reads all of this from branch.
 */
package elearning.view.treeview.toc;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import config.Resource;

import elearning.App;
import elearning.CustomActivity;
import elearning.NetworkReceiver;
import elearning.entity.Branch;
import elearning.entity.SettingManager;
import elearning.util.DialogListener;
import elearning.util.GotoCommand;
import elearning.util.ToastUtil;
import elearning.util.download.DownloadIndicator;
import elearning.util.download.DownloadTask;
import elearning.util.download.util.NetworkTips;
import elearning.util.thread.ThreadTask;
import elearning.util.thread.ThreadTaskQueueProvider;
import elearning.view.RectProgressBar;

public class TocBranchView extends LinearLayout implements View.OnClickListener
{

    public TocTreeView treeView;

    private View rootView;

    private ImageView switchBtn;

    private TextView title;

    private TextView studyDuration;

    private RectProgressBar progressBar = null;

    private LinearLayout iconContainer;

    private RelativeLayout contentLayout;

    private TextView downloadProgressInfoTv;

    public Branch branch;

    public boolean isLastStudyed = false;

    private CustomActivity context;

    /**
     * Created on the thread that builds the view, so posts from the background init task land back
     * there.
     */
    private Handler handler = new Handler();

    /**
     * Forwards each message to doDownloadAction after normal dispatch; msg.obj must be a
     * DownloadIndicator or the cast throws.
     */
    public Handler downloadHandler = new Handler()
    {
        public void dispatchMessage(android.os.Message msg)
        {
            super.dispatchMessage(msg);
            DownloadIndicator indicator = (DownloadIndicator) msg.obj;
            doDownloadAction(indicator);
        };
    };

    /**
     * init runs inside the constructor, so treeView.page and its customActivity must already be
     * set; context is that activity, not the tree's own context.
     */
    public TocBranchView(TocTreeView treeView, Branch branch)
    {
        super(treeView.getContext());
        this.treeView = treeView;
        this.context = treeView.page.customActivity;
        this.branch = branch;
        init();
    }

    public void receiveFocus()
    {
        TocBranchViewUtils.setSitchBtn(switchBtn, branch);
    }

    public void init()
    {
        // Passing this as root attaches the inflated layout to this LinearLayout, which is why
        // findViewById on this finds its children.
        rootView = LayoutInflater.from(context).inflate(R.layout.branchview, this);
        rootView.findViewById(R.id.root).setBackgroundResource(TocBranchViewUtils.getBranchBackgroundByLevel(branch.lvl));

        contentLayout = (RelativeLayout) findViewById(R.id.branchview_content);

        int basePadding = App.getSize(getResources().getDimensionPixelSize(R.dimen.branchview_base_padding));
        int stepPadding = App.getSize(getResources().getDimensionPixelSize(R.dimen.branchview_step_padding));
        // Indent grows with depth: level 1 gets basePadding, level 3 gets basePadding plus 2 ×
        // stepPadding; both dimensions pass through App.getSize first.
        contentLayout.setPadding(basePadding + (branch.lvl - 1) * stepPadding, 0, 0, 0);

        switchBtn = ((ImageView) findViewById(R.id.branchview_switch));
        TocBranchViewUtils.setSitchBtn(switchBtn, branch);
        switchBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changeSwitchState();
            }
        });

        title = ((TextView) findViewById(R.id.branchview_title));
        title.setText(branch.title);

        iconContainer = (LinearLayout) findViewById(R.id.branchview_icon_container);
        if (branch.hasContent())
        {
            for (Resource resource : branch.resources)
            {
                iconContainer.addView(TocBranchViewUtils.getContentTypeIconView(context, resource));
            }
        }
        studyDuration = (TextView) findViewById(R.id.branchview_duration);
        setStudyData();

        downloadProgressInfoTv = (TextView) findViewById(R.id.branchview_download_progress);
        progressBar = (RectProgressBar) findViewById(R.id.branchview_progress);
        progressBar.setVisibility(View.GONE);
        initData();
    }

    /**
     * 设置data的splid状态，同时同步display的expand与collapse.
     */
    public void changeSwitchState()
    {
        // The flag is flipped before the adapter call so the adapter sees the new state; the icon
        // is refreshed last for the same reason.
        if (branch.isExpanded)
        {
            branch.isExpanded = false;
            treeView.getAdapter().closeBranch(branch);
        }
        else
        {
            branch.isExpanded = true;
            treeView.getAdapter().expandBranch(branch);
        }
        TocBranchViewUtils.setSitchBtn(switchBtn, branch);
    }

    /**
     * @param isChecked
     *            设置被点击的背景
     */
    public void setChecked(boolean isChecked)
    {
        int color = isChecked ? R.color.treeview_last_clicked_title : R.color.treeview_title_color;
        title.setTextColor(getResources().getColor(color));
    }

    public void initData()
    {
        // Until the branch's download task has been prepared the row ignores taps, since onClick
        // depends on branch.getDownloadTask().
        if (!branch.hasInitDownloadTask)
        {
            rootView.setClickable(false);
            // Queue name is the tree key plus "_initData", so all rows of one tree share one queue
            // for this preparation.
            ThreadTaskQueueProvider.getInstance(treeView.key + "_initData").addToTask(new ThreadTask()
            {
                public void callback()
                {
                    treeView.downloadDataUtils.initBranchDownloadTask(branch);
                    // Views are touched only after posting back through handler, where initData
                    // runs again and takes the else branch once hasInitDownloadTask is set.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            initData();
                        }
                    });
                }
            });
        }
        else
        {
            rootView.setClickable(true);
            rootView.setOnClickListener(this);
            // Bar visibility follows the branch's current state, so a rebuilt row resumes showing
            // an active download.
            if (branch.isDownloading())
            {
                progressBar.setVisibility(View.VISIBLE);
            }
            else
            {
                progressBar.setVisibility(View.GONE);
            }

            // No task means nothing to download: the size text is hidden and a tap opens the
            // content instead.
            DownloadTask downloadTask = branch.getDownloadTask();
            if (downloadTask != null)
            {
                downloadProgressInfoTv.setVisibility(View.VISIBLE);
                if (branch.isWaitingForDownload())
                {
                    downloadProgressInfoTv.setText("等待下载");
                }
                else
                {
                    downloadProgressInfoTv.setText(downloadTask.getHasDownloadSizeStr() + "/" + downloadTask.getTotalSizeStr());
                }
            }
            else
            {
                downloadProgressInfoTv.setVisibility(View.GONE);
            }
        }
    }

    public void setStudyData()
    {
        // Branches without content are left untouched, keeping the layout's own visibility for the
        // duration text.
        if (branch.hasContent())
        {
            StringBuffer studyDurationBuff = new StringBuffer();
            // Example: studyDuration set, studyTimes 3 and surplusDuration set give
            // 已学习3次,共<studied> 还需<remaining>; only surplusDuration gives 需学习<remaining>; neither
            // hides the text. A zero studyTimes drops the count part.
            if (branch.studyDuration != 0)
            {
                studyDurationBuff.append("已学习");
                if (branch.studyTimes != 0)
                    studyDurationBuff.append(branch.studyTimes).append("次,共");
                studyDurationBuff.append(branch.studyDurationString);
            }

            if (branch.surplusDuration != 0)
            {
                if (studyDurationBuff.length() == 0)
                    studyDurationBuff.append("需学习").append(branch.surplusDurationString);
                else
                    studyDurationBuff.append(" 还需").append(branch.surplusDurationString);
            }

            if (studyDurationBuff.length() == 0)
            {
                studyDuration.setVisibility(View.GONE);
            }
            else
            {
                studyDuration.setText(studyDurationBuff.toString());
                studyDuration.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showContent()
    {
        // Only branches with content open an activity; a tap on an empty branch with no task does
        // nothing.
        if (branch.hasContent())
        {
            GotoCommand.openActivity(context, branch, true);
        }
    }

    public void onDownloadFinished()
    {
        // Dropping the task makes the next initData pass hide the size text and sends later taps
        // to showContent.
        branch.setDownloadTask(null);
        initData();
    }

    public void doDownloadAction(DownloadIndicator indicator)
    {
        DownloadTask downloadTask = indicator.task;

        // Two separate chains: this one covers queueing and start, the next covers running, pause,
        // error and finish; each state matches at most one branch.
        if (indicator.state == DownloadIndicator.INDICATOR_STATE.ADD_TO_QUEUE)
        {
            downloadProgressInfoTv.setText("等待下载");
        }
        else if (indicator.state == DownloadIndicator.INDICATOR_STATE.START)
        {
            downloadProgressInfoTv.setText("开始下载");
            progressBar.setVisibility(View.VISIBLE);
        }
        if (indicator.state == DownloadIndicator.INDICATOR_STATE.DOWNLOADING)
        {
            // DOWNLOADING and PAUSE read sizes from indicator.task, so it must be set for those
            // states.
            downloadProgressInfoTv.setText(downloadTask.getHasDownloadSizeStr() + "/" + downloadTask.getTotalSizeStr());
            progressBar.setProgress(downloadTask.getProgress());
        }
        else if (indicator.state == DownloadIndicator.INDICATOR_STATE.PAUSE)
        {
            downloadProgressInfoTv.setText(downloadTask.getHasDownloadSizeStr() + "/" + downloadTask.getTotalSizeStr());
            progressBar.setVisibility(View.GONE);
        }
        else if (indicator.state == DownloadIndicator.INDICATOR_STATE.ERROR)
        {
            downloadProgressInfoTv.setText(indicator.stateStr);
        }
        else if (indicator.state == DownloadIndicator.INDICATOR_STATE.FINISHED)
        {
            // Finish here only fills the bar and shows the checking-files text; the row is reset
            // later by onDownloadFinished.
            progressBar.setProgress(100);
            downloadProgressInfoTv.setText("校验本地文件...");
        }
    }

    @Override
    public void onClick(View v)
    {
        // A present task makes the tap a download toggle: running or queued tasks are stopped,
        // others start after network checks.
        if (branch.getDownloadTask() != null)
        {
            if (branch.isDownloadingOrWaitingForDownload())
            {
                branch.stopDownload();
            }
            else
            {
                if (!NetworkReceiver.isNetworkAvailable())
                {
                    ToastUtil.toast(context, "网络状态异常，请稍后尝试！");
                    return;
                }
                // On mobile data with the Wi-Fi-only setting the download waits for the dialog's
                // positive button; without that setting a warning toast is shown and the download
                // proceeds. On Wi-Fi it starts directly.
                if (NetworkReceiver.isMobile())
                {
                    if (SettingManager.getIntance(context).isDownloadFileOnlyWifi())
                    {
                        DialogListener cb = new DialogListener()
                        {
                            @Override
                            public void positive(Dialog dialog)
                            {
                                treeView.download(branch.getDownloadTask());
                            }

                            @Override
                            public void cancel(Dialog dialog)
                            {
                            }
                        };
                        NetworkTips.showMobileDialog(context, cb);
                        return;
                    }
                    else
                    {
                        NetworkTips.showMobileToast(context);
                    }
                }
                treeView.download(branch.getDownloadTask());
            }
        }
        else
        {
            showContent();
        }
    }

}
