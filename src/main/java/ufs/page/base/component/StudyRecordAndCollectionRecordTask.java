/*
 * Syncs study records and then favourite records in one task, and reports progress in the page's
 * title bar. run does the two uploads, each only when something is pending, and returns true only
 * if every step it tried succeeded. showRunningState and showResult only post message codes to the
 * handler. The handler edits the TitleBarStyle shared with the page, pushes it with
 * updateTitleBar, and after success or failure queues a restore one second later.
 */
package ufs.page.base.component;

import android.os.Handler;
import android.os.Message;

import elearning.data.EventManager;
import elearning.view.Page;
import elearning.view.TitleBarStyle;

/**
 * 学习记录与收藏记录同步任务
 */
public class StudyRecordAndCollectionRecordTask extends TipsTask {
    private static final int SYNC_HRONIZING = 0;// 正在同步
    private static final int SYNC_SUCCESS = 1;// 同步成功
    private static final int SYNC_FAILED = 2;// 同步失败
    private static final int SYNC_RECOVER = 5;// 恢复标题栏
    private static final int DELAY = 1000;// 恢复标题栏前的延迟(毫秒)
    // 标题界面
    private TitleBarStyle titleBarStyle;
    /**
     * Only its run is used here; its own title bar messages never fire because its
     * showRunningState and showResult are not called.
     */
    private StudyRecordTask studyRecordTask;
    private Page page;

    public StudyRecordAndCollectionRecordTask(Page page) {
        super(StudyRecordAndCollectionRecordTask.class.getSimpleName());
        studyRecordTask = new StudyRecordTask(page);
        this.page = page;
        titleBarStyle = page.titleBarStyle;
    }

    @Override
    public void showRunningState() {
        handler.sendEmptyMessage(SYNC_HRONIZING);
    }

    @Override
    public void showResult(boolean result) {
        handler.sendEmptyMessage(result ? SYNC_SUCCESS : SYNC_FAILED);
    }

    @Override
    public boolean run() {
        // 上传学习记录
        boolean syncStudyRecordState = true;
        // With nothing pending this step counts as success and no network call is made; when it
        // does run, StudyRecordTask.run also downloads records.
        if (StudyRecordTask.hasUploadStudyRecord(page.customActivity)) {
            syncStudyRecordState = studyRecordTask.run();
        }

        // 上传收藏记录
        boolean syncCollectionRecordState = true;
        if (EventManager.getInstance().hasUploadEvent()) {
            syncCollectionRecordState = EventManager.getInstance().uploadAction();
        }

        return syncStudyRecordState && syncCollectionRecordState;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this task, so
     * title bar changes happen there rather than on the thread calling run.
     */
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
                    // SYNC_RECOVER arrives DELAY (1000 ms) later and resets the title to its idle
                    // text and sync button.
                    sendEmptyMessageDelayed(SYNC_RECOVER, DELAY);
                    break;
                case SYNC_FAILED:
                    titleBarStyle.rightElementStyle = TitleBarStyle.RIGHT_WRONG;
                    titleBarStyle.centerElementBody = "同步失败";
                    changeTitleBar();
                    sendEmptyMessageDelayed(SYNC_RECOVER, DELAY);
                    break;
                case SYNC_RECOVER:
                    titleBarStyle.rightElementStyle = TitleBarStyle.RIGHT_SYNRECORD;
                    titleBarStyle.centerElementBody = "任务";
                    changeTitleBar();
                    break;
            }
        }
    };

    private void changeTitleBar() {
        page.updateTitleBar(titleBarStyle);
    }

}
