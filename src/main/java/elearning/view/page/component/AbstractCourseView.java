/*
 * Abstract course cover widget that holds one Course, draws its title and cover (dimmed until the
 * course is downloaded), and turns a click into either a Course.xml download or opening the
 * course. bindData wraps the given resource, draws it at once, registers a callback with
 * CourseFactory, then starts a LOAD through the returned bridge. Factory results, download errors
 * and deletion completion are all posted to one Handler, which redraws the widget and hides the
 * loading state. Subclasses supply the loading indicator, the delete button and what opening
 * means. bindView must run before bindData, since showCover uses the cover view without a null
 * check.
 */
package elearning.view.page.component;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import config.Course;
import config.CourseFactory;
import config.CourseFactoryBridge;
import config.FSFile;
import config.ICourseFactoryActionCallback;
import config.Resource;
import config.ResourceFactory;

import elearning.CustomActivity;
import elearning.NetworkReceiver;
import elearning.constants.PageIdBase.CoursePageId;
import elearning.data.ImageGetter;
import elearning.data.ImageGetterEntity;
import elearning.entity.ELearningManager;
import elearning.entity.SettingManager;
import elearning.util.DialogListener;
import elearning.util.DialogUtil;
import elearning.util.ToastUtil;
import elearning.util.download.DownloadIndicator;
import elearning.util.download.DownloadTask;
import elearning.util.download.DownloadTaskManager;
import elearning.util.download.DownloadUtil;
import elearning.util.download.FileUtil;
import elearning.util.download.IDownloadIndicator;
import elearning.util.download.util.NetworkTips;
import elearning.view.Page;
import elearning.view.page.CoursePage;
import elearning.view.page.CourseStudyAnalysisPage;

import java.io.File;

/**
 * 可以绑定到页面中的课程封面控件抽象类，内部持有课程数据
 */
public abstract class AbstractCourseView extends RelativeLayout
{
    /**
     * Every instance passes this same key to DownloadUtil.getInstance, so all Course.xml downloads
     * from these views go through the instance obtained for it.
     */
    private static final String DOWNLOAD_KEY = "COURSE_XML_DOWNLOAD_KEY";

    //// 初始化传入的数据
    public CustomActivity customActivity;

    //// 界面控件
    private TextView titleTv;
    private ImageView coverIv;

    //// 数据相关
    public Course course;//课程
    /**
     * Handed to CourseFactory.bindCallback together with the course when the data is bound.
     */
    private String viewKey; //当前绑定到界面显示的课程封面控件的key，唯一确定当前对象
    /**
     * Set only in bindData; load, downloadCourseXml and the delete confirmation call doAction on
     * it, so they need bindData to have run first.
     */
    public CourseFactoryBridge bridge;
    
    /**
     * 构造方法
     */
    public AbstractCourseView(CustomActivity activity) {
        super(activity);
        customActivity = activity;
    }

    /**
     * 将课程封面放入指定的界面中
     */
    public void bindView(TextView titleTv, ImageView coverIV) {
        // showTitle tolerates a null title view, but showCover does not, so a real cover view must
        // be bound here.
        this.titleTv = titleTv;
        this.coverIv = coverIV;

        // 设置封面默认图片
        this.coverIv.setBackgroundResource(R.drawable.course_cover_default);
    }

    /**
     * 给指定的视图位置绑定课程数据
     */
    public void bindData(Resource course, String viewKey) {
        // 只有绑定的课程发生变化时才重新绑定
        if (this.course != course) {
            this.viewKey = viewKey;

            // 将传递过来的资源映射到自己编写的资源上
            if (course instanceof Course) {
                // A Course is kept as the same reference; any other Resource is wrapped in a new
                // Course.
                this.course = (Course) course;
            } else {
                this.course = new Course(course);
            }

            // Draws from the data already at hand, before the factory check below returns a
            // refreshed course.
            showData();

            // 校验课程数据有效性
            bridge = CourseFactory.getInstance(customActivity).bindCallback(this.course, viewKey, new ICourseFactoryActionCallback() {
                // The factory may replace the course object; the new one is stored here and
                // globally, and the redraw goes through the handler so it runs on the thread whose
                // looper the handler was created with.
                @Override
                public void resultCourse(Course course) {
                    AbstractCourseView.this.course = course;
                    ELearningManager.setCourse(course);
                    handler.sendEmptyMessage(MSG_WHAT_TIMESTAMP_CHANGED_TO_UI);
                }

                @Override
                public void onCourseDeletingProgressChanged(int progress) {
                    // Intermediate progress values are ignored, so the loading state stays visible
                    // until deletion reaches 100.
                    if (progress == 100) {
                        handler.sendEmptyMessage(MSG_WHAT_DELETING_PRGRESS_CHANGED_TO_UI);
                    }
                }
            });

            // The loading state shown here is hidden by the handler once the factory reports back
            // through resultCourse.
            load();
        }
    }

    /**
     * 显示数据
     */
    public void showData() {
        //显示标题
        showTitle();

        //显示封面
        showCover();
    }

    /**
     * 加载数据
     */
    public void load() {
        showLoadingState();
        bridge.doAction(CourseFactory.CourseFactoryAction.LOAD);
    }

    /**
     * 点击事件
     */
    public void clickAction() {
        // 如果课程可下载但还没有下载，弹出下载对话框
        if (course.downloadable && !course.hasDownloaded() && NetworkReceiver.isNetworkAvailable()) {
            // Only a downloadable, not yet downloaded course with a network connection is
            // downloaded; with no network it falls through to open. On mobile data with the
            // Wi-Fi-only setting on, a confirmation dialog decides; with it off, the download
            // starts and a toast warns about data use.
            if (NetworkReceiver.isMobile()) {
                if (SettingManager.getIntance(customActivity).isDownloadFileOnlyWifi()) {
                    String msg = "下载课程目录会消耗少量流量，选择“允许下载”，表示您同意在蓝舟中使用流量下载，选择“否”，表示不同意(您稍后可以在更多->设置中更改相关设置）。";
                    NetworkTips.showMobileDialog(msg, customActivity, new DialogListener() {
                        @Override
                        public void positive(Dialog dialog) {
                            downloadCourse();
                        }

                        // Declining leaves the course undownloaded and changes nothing.
                        @Override
                        public void cancel(Dialog dialog) {
                        }
                    });
                } else {
                    downloadCourse();
                    NetworkTips.showMobileToast(customActivity);
                }
            } else {
                downloadCourse();
            }
        } else { // 如果课程不可下载或者已下载，直接打开
            // Also reached for a course that is not downloaded when no network is available.
            open();
        }
    }

    /**
     * 点击课程封面后的动作：下载Course.xml
     */
    private void downloadCourse() {
        // Redraws the cover at once so it shows while Course.xml is still downloading.
        showCover(); //在还没下载完就显示出课程封面
        showLoadingState();
        downloadCourseXml();
    }

    /**
     * 下载保存课程数据的xml文件
     */
    private void downloadCourseXml() {
        String path = course.getCachePath() + "/Course.xml";
        // Any earlier Course.xml is removed first so the download writes a fresh file at the same
        // path.
        FileUtil.deleteFile(new File(path));
        DownloadTask downloadTask = DownloadTaskManager.getInstance(customActivity).init(course.configUrl, path);
        DownloadUtil.getInstance(DOWNLOAD_KEY).downloadFile(downloadTask, new IDownloadIndicator() {
            @Override
            public void onProgressChanged(DownloadIndicator downloadIndicator) {
                // Only ERROR and FINISHED are acted on. ERROR posts code 0 with the state and
                // error text; FINISHED hands the saved file path to the factory as CREATE, whose
                // resultCourse callback then redraws and hides the loading state.
                switch (downloadIndicator.state) {
                    case ERROR:
                        Message msg = new Message();
                        msg.obj = downloadIndicator.stateStr + " " + downloadIndicator.errorStr;
                        msg.what = 0;
                        handler.sendMessage(msg);
                        break;
                    case FINISHED:
                        bridge.doAction(CourseFactory.CourseFactoryAction.CREATE, downloadIndicator.task.filePath);
                        break;
                }
            }
        });
    }

    /**
     * 下载课程封面
     */
    private void downloadCover() {
        // 首先获取封面的具体地址
        String coverImage = course.getParam("CoverImage");
        FSFile fsFile = course.fileSystem.findFileByPath(coverImage);
        String path = course.getCachePath() + "/" + fsFile.id;

        // 下载数据
        DownloadTask downloadTask = DownloadTaskManager.getInstance(customActivity).init(course.coverUrl, path);
        DownloadUtil.getInstance(DOWNLOAD_KEY).downloadFile(downloadTask, new IDownloadIndicator() {
            @Override
            public void onProgressChanged(DownloadIndicator downloadIndicator) {
                switch (downloadIndicator.state) {
                    case FINISHED:
                        // 下载完成后，把封面加入到课程的文件系统，并刷新界面
                        ResourceFactory.addFileToMsf(course, new File(downloadIndicator.task.filePath));
                        handler.sendEmptyMessage(MSG_WHAT_TIMESTAMP_CHANGED_TO_UI);
                        break;
                }
            }
        });
    }

    /**
     * 显示课程标题
     */
    protected void showTitle() {
        if(titleTv != null) {
            titleTv.setText(course.title);
            // Not yet downloaded courses are drawn at 30% opacity, downloaded ones fully opaque;
            // the cover uses the same rule.
            titleTv.setAlpha(course.hasDownloaded() ? 1f : 0.3f);
        }
    }

    /**
     * 显示封面
     */
    protected void showCover() {
        coverIv.setAlpha(course.hasDownloaded() ? 1f : 0.3f);

        // 可下载时取coverUrl，不可下载时通过ResourceFactory获取封面地址
        if (course.downloadable) {
            // Downloadable courses load the cover from coverUrl; otherwise the path in the
            // CoverImage parameter is resolved through ResourceFactory.getHost.
            ImageGetter.getInstance().addTask(new ImageGetterEntity(course.coverUrl, coverIv));
        } else {
            String coverImage = course.getParam("CoverImage");
            if (coverImage != null) {
                ImageGetter.getInstance().addTask(new ImageGetterEntity(ResourceFactory.getHost(coverImage), coverIv));
            } else { // 在未下载Course.xml时，是不会存在封面图片的
                // Clears any bitmap left in the view, leaving the default background set in
                // bindView visible.
                coverIv.setImageBitmap(null);
            }
        }
    }

    /**
     * 课程界面显示加载中
     */
    public abstract void showLoadingState();

    /**
     * 隐藏加载中信息
     */
    public abstract void hideLoadingState();

    /**
     * 显示这门课的删除按钮
     */
    public abstract void showDeleteView();

    /**
     * 隐藏这门课的删除按钮
     */
    public abstract void hideDeleteView();

    /**
     * 打开这门课
     */
    public abstract void open();

    /**
     * 显示删除对话框准备删除
     */
    public void showDeleteDialog() {
        // The loading state covers the synchronous size calculation below and is hidden again
        // before the dialog appears.
        showLoadingState();
        // 首先判断当前课程是否正在下载中
        boolean isDownlading = false;
        Page page = customActivity.pageHashMap.get(CoursePageId.COURSE_STUDY_ANALYSIS);
        if (page != null) {
            CourseStudyAnalysisPage courseStudyAnalysisPage = (CourseStudyAnalysisPage) page;
            // The background download check is only possible when the study analysis page is
            // present in pageHashMap; otherwise the dialog omits the warning.
            isDownlading = courseStudyAnalysisPage.isDownloading(course.id);
        }

        // 获得这门课程总共所占空间大小
        long msfSize = FileUtil.getFileSize(new File(course.absolutePath));
        long cacheSize = FileUtil.getFileSize(new File(course.getCachePath()));
        // Sizes of the course files and its cache directory are added before formatting; for
        // example 3 MB of files plus 1 MB of cache is shown as one combined figure.
        String size = FileUtil.formatSize(msfSize + cacheSize);

        // 取消加载状态
        hideLoadingState();

        // 显示弹出对话框
        DialogUtil dialogUtil = new DialogUtil(customActivity);
        String msg = "占用空间" + size + "，确定要删除吗？";
        if (isDownlading) {
            msg = "课程正在后台下载，" + msg;
        }
        dialogUtil.setMessage(msg);
        dialogUtil.setPositiveButton("删除");
        dialogUtil.setCancelButton("取消");
        dialogUtil.setDialogListener(new DialogListener() {
            @Override
            public void positive(Dialog dialog) {
                // The background download is stopped, its cache entry removed and the course
                // page's current course cleared before the factory's DELETE runs.
                hideDeleteView(); // 确认删除后立即隐藏删除界面
                showLoadingState(); // 显示加载中信息

                Page page = customActivity.pageHashMap.get(CoursePageId.COURSE_STUDY_ANALYSIS);
                if (page != null) {
                    CourseStudyAnalysisPage courseStudyAnalysisPage = (CourseStudyAnalysisPage) page;
                    courseStudyAnalysisPage.stopDownload(course.id); // 停止后台下载
                    courseStudyAnalysisPage.removeCache(course.id); // 移除缓存信息
                }

                page = customActivity.pageHashMap.get(CoursePageId.COURSE);
                if (page != null) { // 清除课程页面的当前课程
                    CoursePage coursePage = (CoursePage) page;
                    // Cleared only when the course page holds this very course object.
                    if (coursePage.currentCourse == course) {
                        coursePage.currentCourse = null;
                    }
                }

                // Completion comes back through onCourseDeletingProgressChanged(100), which toasts
                // success, redraws and hides the loading state.
                bridge.doAction(CourseFactory.CourseFactoryAction.DELETE);

                dialog.cancel();
            }

            @Override
            public void cancel(Dialog dialog) {
                dialog.cancel();
            }
        });
        dialogUtil.showDialog();
    }

    /**
     * 处理异步网络请求数据并显示到页面
     */
    private static final int MSG_WHAT_TIMESTAMP_CHANGED_TO_UI = 1; // 消息_网络校验完成_刷新
    /**
     * Message codes: 1 redraws after a factory result, 2 also toasts after deletion completes, and
     * the literal 0 reports a download error whose text is in obj.
     */
    private static final int MSG_WHAT_DELETING_PRGRESS_CHANGED_TO_UI = 2; // 消息_课程删除完成_刷新

    /**
     * Created without an explicit Looper, so it dispatches on the looper of the thread that
     * constructs the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_TIMESTAMP_CHANGED_TO_UI:
                    showData();
                    break;

                case MSG_WHAT_DELETING_PRGRESS_CHANGED_TO_UI: {
                    ToastUtil.toast(getContext(), "课件删除成功");
                    showData();
                }
                break;

                case 0:
                    // obj holds the state and error text joined in downloadCourseXml.
                    String errorStr = (String) msg.obj;
                    ToastUtil.toast(getContext(), errorStr.equals("") ? "下载失败": errorStr);
                    break;
            }

            // Every message, whatever its code, ends the loading state started by load,
            // downloadCourse or the delete confirmation.
            hideLoadingState(); // 不论何种情况，结束后都隐藏掉加载中的状态
        }
    };
}
