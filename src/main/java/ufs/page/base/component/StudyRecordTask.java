/*
 * Uploads unsent local study records, then downloads the account's records for each downloaded
 * course, and reports the combined outcome in the title bar. run stores one of four result codes
 * in state. showResult ignores its argument and posts that stored code, so it has to follow run.
 * The handler maps each code to an icon and text on the page's shared TitleBarStyle, and every
 * finished code queues a restore after one second.
 */
package ufs.page.base.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import config.Course;
import config.Resource;

import elearning.App;
import elearning.CustomActivity;
import elearning.view.Page;
import elearning.view.TitleBarStyle;

/**
 * 学习记录同步任务
 */
public class StudyRecordTask extends TipsTask {
    private static final int SYNC_HRONIZING = 0;// 正在同步
    private static final int SYNC_SUCCESS = 1;// 同步成功
    private static final int SYNC_FAILED = 2;// 同步失败
    private static final int DOWNLOAD_FAILED = 3;// 下载失败
    private static final int UPLOAD_FAILED = 4;// 上传失败
    private static final int SYNC_RECOVER = 5;// 恢复标题栏
    private static final int DELAY = 1000;// 恢复标题栏前的延迟(毫秒)
    private Page page;
    private CustomActivity customActivity;
    private TitleBarStyle titleBarStyle;
    /**
     * Result code of the last run: SYNC_SUCCESS, DOWNLOAD_FAILED, UPLOAD_FAILED or SYNC_FAILED,
     * set by initState.
     */
    private int state;

    public StudyRecordTask(Page page) {
        super(StudyRecordTask.class.getSimpleName());
        this.page = page;
        customActivity = page.customActivity;
        titleBarStyle = page.titleBarStyle;
    }

    @Override
    public void showRunningState() {
        handler.sendEmptyMessage(SYNC_HRONIZING);
    }

    @Override
    public void showResult(boolean result) {
        handler.sendEmptyMessage(state);
    }

    @Override
    public boolean run() {
        // 1.提交本地未上传的学习记录
        boolean uploadState = uploadAllStudyRecord();
        // 2.下载该账户的所有学习记录
        boolean downloadState = downloadAllStudyRecord();

        // 初始化状态
        state = initState(uploadState, downloadState);

        // Only a full success counts as true for the runner, even though DOWNLOAD_FAILED is shown
        // with a success icon.
        return state == SYNC_SUCCESS;
    }

    /**
     * With zero unsent records this returns true without calling uploadRecords.
     */
    private boolean uploadAllStudyRecord() {
        // 上传未上传的学习记录.
        return App.getStudyRecordAction().getURecordCount(customActivity) != 0
                ? App.getStudyRecordAction().uploadRecords(customActivity, null) : true;
    }

    private boolean downloadAllStudyRecord() {
        boolean ret = true;
        Resource eLearning = App.eLearning;
        // A missing resource tree counts as a failed download.
        if (eLearning == null || eLearning.resources == null) {
            ret = false;
        } else {
            Resource[] semesters = eLearning.resources;
            // Every course is visited even after a failure, and ret &= keeps ret false once any
            // download fails: three courses returning true, false, true give false. With no
            // semesters or courses ret stays true.
            for (Resource semester : semesters) {
                if (semester != null && semester.resources != null) {
                    Resource[] courses = semester.resources;
                    for (Resource course : courses) {
                        if (Course.hasDownloaded(course.resources)) {// 只下载已下载的课程的学习记录
                            ret &= App.getStudyRecordAction().downloadRecords(customActivity, course.id);
                        }
                    }
                }
            }
        }
        return ret;
    }

    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case SYNC_HRONIZING:
                    titleBarStyle.rightElementStyle = TitleBarStyle.RIGHT_RUNNING;
                    titleBarStyle.centerElementBody = "正在同步学习记录...";
                    changeTitleBar();
                    break;
                case SYNC_SUCCESS:
                    titleBarStyle.rightElementStyle = TitleBarStyle.RIGHT_RIGHT;
                    titleBarStyle.centerElementBody = "同步成功";
                    changeTitleBar();
                    sendEmptyMessageDelayed(SYNC_RECOVER, DELAY);
                    break;
                case SYNC_FAILED:
                    titleBarStyle.rightElementStyle = TitleBarStyle.RIGHT_WRONG;
                    titleBarStyle.centerElementBody = "同步失败";
                    changeTitleBar();
                    sendEmptyMessageDelayed(SYNC_RECOVER, DELAY);
                    break;
                case UPLOAD_FAILED:
                    titleBarStyle.rightElementStyle = TitleBarStyle.RIGHT_WRONG;
                    titleBarStyle.centerElementBody = "同步失败";
                    changeTitleBar();
                    sendEmptyMessageDelayed(SYNC_RECOVER, DELAY);
                    break;
                case DOWNLOAD_FAILED:
                    // The upload worked but the download did not, so the submission is still
                    // reported as done with the success icon.
                    titleBarStyle.rightElementStyle = TitleBarStyle.RIGHT_RIGHT;
                    titleBarStyle.centerElementBody = "提交成功";
                    changeTitleBar();
                    sendEmptyMessageDelayed(SYNC_RECOVER, DELAY);
                    break;
                case SYNC_RECOVER:
                    titleBarStyle.rightElementStyle = TitleBarStyle.RIGHT_SYNRECORD;
                    // Idle title for the course list page; it differs from the combined task's
                    // restore text.
                    titleBarStyle.centerElementBody = "我的课程";
                    changeTitleBar();
                    break;
            }
        }
    };

    private void changeTitleBar() {
        page.updateTitleBar(titleBarStyle);
    }

    /**
     * true/true gives SYNC_SUCCESS, true/false DOWNLOAD_FAILED, false/true UPLOAD_FAILED,
     * false/false SYNC_FAILED.
     */
    private int initState(boolean uploadState, boolean downloadState) {
        if (uploadState) {
            if (downloadState) {
                return SYNC_SUCCESS;
            } else {
                return DOWNLOAD_FAILED;
            }
        } else {
            if (downloadState) {
                return UPLOAD_FAILED;
            } else {
                return SYNC_FAILED;
            }
        }
    }

    /**
     * 是否有学习记录需要上传
     */
    public static boolean hasUploadStudyRecord(Context context) {
        // The combined task uses this to skip the whole study record step when nothing is pending.
        return App.getStudyRecordAction().getURecordCount(context) > 0;
    }
}
