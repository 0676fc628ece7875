/*
 * Shows the current course's study progress in two parts: totals built locally from stored study
 * records, and an online score entry downloaded from the server. receiveFocus fills the local
 * totals at once and either reuses the static onlineScoreStats list or starts a background
 * download of it. Worker tasks do not fill the views themselves; they post a message to handler,
 * which refreshes the views and hides the loading view. The sync button uploads and then downloads
 * records for the current course, then posts a delayed message that rebuilds both parts.
 */
package elearning.view.page;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.CustomActivity;
import elearning.NetworkReceiver;
import elearning.constants.PageIdBase.CoursePageId;
import elearning.entity.OnlineScoreStat;
import elearning.entity.StudyStatusManager;
import elearning.util.ToastUtil;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;
import elearning.view.Page;
import elearning.view.TitleBarStyle;

import java.util.ArrayList;
import java.util.List;

import ufs.entity.DRecord;
import ufs.entity.Record;
import ufs.entity.RecordUtil;
import ufs.entity.URecordColl;

/**
 * 课程学习进度
 */
public class CourseSchedulePage extends Page implements View.OnClickListener {
    private TextView courseName;
    private TextView courseStudyDuration;
    private TextView courseStudyCount;
    private TextView unUploadNumber;
    /**
     * Replaced on each GetData call by the totals RecordUtil builds from the course's stored
     * records.
     */
    Record record = new Record();
    
    private TextView courseNameTextView;
	private TextView seeCourseTimesTextView;
	private TextView seePostTimesTextView;
	private TextView effectivePostTextView;
	private TextView scoreTextView;
	private TextView totalScoreTextView;
	private Button onlinescorestat;
	private TextView remark;
	private LinearLayout ln_term;
    private TextView tv_term;
    private LinearLayout ln_onlinestat;
	/**
	 * Static, so the downloaded list outlives this page and is shared with other instances and
	 * with the page opened from onClick. A download may assign null here, which SetTextView and
	 * onClick both check.
	 */
	public static ArrayList<OnlineScoreStat> onlineScoreStats = new ArrayList<OnlineScoreStat>();
    /** 在线成绩统计 */
	public static final int DOWNLOAD_CURRENT_TREM_ONLINESCORE = 28;

    /**
     * Message code posted after a sync finishes; it reloads the local totals and downloads the
     * score list again.
     */
    public static final int REFUSH_STAT_FORM_DB = 24;
	
    public CourseSchedulePage(CustomActivity activity) {
        super(activity);
        needCache = false;
        // The title is the current course title followed by the progress label.
        this.titleBarStyle = new TitleBarStyle(App.currentCourse.title + " 学习进度", 9, "同步记录");
        LayoutInflater.from(customActivity).inflate(R.layout.course_schedule, this);
        courseName = (TextView) findViewById(R.id.course_schedule_course_name);
        courseStudyDuration = (TextView) findViewById(R.id.course_schedule_course_duration);
        courseStudyCount = (TextView) findViewById(R.id.course_schedule_course_count);
        unUploadNumber = (TextView) findViewById(R.id.TV_unupload_number);
        
        //课程使用情况及在线成绩统计
    	courseNameTextView = (TextView) findViewById(R.id.tv_course_name);
        seeCourseTimesTextView = (TextView) findViewById(R.id.tv_see_course_times);
        seePostTimesTextView = (TextView) findViewById(R.id.tv_see_post_times);
        effectivePostTextView = (TextView) findViewById(R.id.tv_effective_post);
        scoreTextView = (TextView) findViewById(R.id.tv_score);
        totalScoreTextView = (TextView) findViewById(R.id.tv_totalScore);
        onlinescorestat = (Button) findViewById(R.id.bt_onlinescorestat);
        onlinescorestat.setOnClickListener(this);
        
        remark=(TextView)findViewById(R.id.tv_remark);
        ln_term=(LinearLayout)findViewById(R.id.ln_term);
        tv_term=(TextView)findViewById(R.id.tv_term);
        ln_onlinestat=(LinearLayout)findViewById(R.id.ln_onlinestat);
    }

    @Override
    public void receiveFocus() {
        //本地获取课程使用情况
    	GetData();
        // Only a null or empty list starts a download; a list holding entries from an earlier
        // visit is shown as is until a sync downloads it again.
        if(onlineScoreStats==null || onlineScoreStats.size()==0)
        	downLoadOnlineScoreStat();
    	else
        	SetTextView();
    }
    
    private void GetData(){
        courseName.setText(App.currentCourse.title);
        // Downloaded and not-yet-uploaded records for the current course id are merged by
        // RecordUtil into one Record carrying duration, study count and the number still waiting
        // to upload.
        List<DRecord> dRecords = App.getStudyRecordAction().getDRecords(customActivity, App.currentCourse.id);
        List<URecordColl> uRecordColls = App.getStudyRecordAction().getURecordColls(customActivity, App.currentCourse.id);
        record = RecordUtil.createRecord(dRecords, uRecordColls);
        courseStudyDuration.setText(StudyStatusManager.longToTimeSpan(record.totalDuration));
        courseStudyCount.setText(record.totalStudyTimes + "");
        
        // The reminder is hidden when nothing is pending; with 3 pending records it tells the user
        // 3 records are not uploaded yet.
        if(record.unUploadStudyTimes==0){
        	unUploadNumber.setVisibility(View.GONE);
        }
		else {
			unUploadNumber.setVisibility(View.VISIBLE);
			unUploadNumber.setText("您还有 "+record.unUploadStudyTimes+" 条记录未上传，请及时同步！");
		}
    }
    
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the page, and its messages run there rather than on the worker threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFUSH_STAT_FORM_DB:
            	GetData();
            	downLoadOnlineScoreStat();
                break;
			case DOWNLOAD_CURRENT_TREM_ONLINESCORE:
				SetTextView();
				break;
			default:
				break;
			}
			// Runs for every message, including unknown codes, so each worker task that posts here
			// ends its loading view.
			hideLoadingView();
		}
	};
    
	private void downLoadOnlineScoreStat() {
		// Without a network the download is skipped and the views keep whatever the current list
		// holds.
		if (!NetworkReceiver.isNetworkAvailable()) {
			ToastUtil.toast(customActivity, R.string.net_fail);
			return;
		}
		ThreadProvider.getInstance().scheduleTask(new WorkerTask() {
			@Override
			public void run() {
		        showLoadingView(null);
				StudyStatusManager vsManager=new StudyStatusManager();
				// The result replaces the shared static list as a whole before the view refresh is
				// requested.
				onlineScoreStats=vsManager.downloadOnlineFullTermScoreStat(getContext());
				handler.sendEmptyMessage(DOWNLOAD_CURRENT_TREM_ONLINESCORE);
			}
		});
	}

    /**
     * Returns false, after a toast, when there is no network; otherwise schedules the sync and
     * returns true.
     */
    public boolean onRightElementPressed() {
        if (!NetworkReceiver.isNetworkAvailable()) {
            ToastUtil.toast(customActivity, R.string.net_fail);
            return false;
        }
        // The task name joins this class name and the course id, giving each course's sync its own
        // name in ThreadProvider.
        ThreadProvider.getInstance().scheduleTask(CourseSchedulePage.class.getSimpleName() + App.currentCourse.id,
                new WorkerTask() {
                    @Override
                    public void run() {
                        // 上传学习状况
                        showLoadingView("正在上传学习状况");
                        // Upload runs before download so local records not yet uploaded reach the
                        // server before the stored records are refreshed.
                        App.getStudyRecordAction().uploadRecords(customActivity, App.currentCourse.id);
                        // 下载学习记录
                        showLoadingView("正在下载学习记录");
                        App.getStudyRecordAction().downloadRecords(customActivity, App.currentCourse.id);
                        // The loading view is hidden here, and the refresh follows 300 ms later
                        // through REFUSH_STAT_FORM_DB, which re-reads local records and
                        // re-downloads scores.
                        hideLoadingView();
                        // 刷新数据
                        handler.sendEmptyMessageDelayed(REFUSH_STAT_FORM_DB, 300);
                    }
                });
        return true;
    }
    
	@Override
	public void onClick(View v) {
		if(v == onlinescorestat){
			// An empty but non-null list still opens the full score page.
			if(onlineScoreStats==null){
				ToastUtil.toast(customActivity, "没有获取到数据");
			}else{
				customActivity.openNewPage(CoursePageId.COURSE_STUDY_SHEDULE_ALL);
			}
		}
	}
   
	/**
	 * The score section is hidden when the list is null, empty, or has no entry whose course name
	 * equals the current course title; only otherwise is it shown and filled.
	 */
	private void SetTextView(){
		if(onlineScoreStats==null)
			ChangeViewVisibility(false);
		else	// 无成绩数据  或  无当前课程
			if(onlineScoreStats.isEmpty() || !HaveCourse())
				ChangeViewVisibility(false);
			else{
				ChangeViewVisibility(true);
				SetTextViewValue();
			}
	}
	
	private void SetTextViewValue(){
		// Fills the views from the first entry whose course name matches the current course title
		// and ignores any later matches.
		for(OnlineScoreStat onlinescoresta:onlineScoreStats){
			if(!onlinescoresta.courseName.equals(App.currentCourse.title))
				continue;
			tv_term.setText(onlinescoresta.term);
			courseNameTextView.setText(onlinescoresta.courseName + "");
			seeCourseTimesTextView.setText(onlinescoresta.onlineViewCourseNumber + "");
			seePostTimesTextView.setText(onlinescoresta.onlineViewForumNumber + "");
			effectivePostTextView.setText(onlinescoresta.onlineForumPostNumber + "");
			scoreTextView.setText(onlinescoresta.score + "");
			totalScoreTextView.setText(onlinescoresta.totalScore + "");
			break;
		}
	}
	
	/**
	 * Same title match as SetTextViewValue, used to decide visibility before any values are
	 * filled.
	 */
	private boolean HaveCourse(){
		boolean haveCourse = false;
		for(OnlineScoreStat onlinescoresta:onlineScoreStats){
			if(onlinescoresta.courseName.equals(App.currentCourse.title)){
				haveCourse = true;
				break;
			}
		}
		return haveCourse;
	}
	
	/**
	 * The remark view's visibility stands for all three views, so they are switched together and
	 * only when remark's state differs from the requested one.
	 */
	private void ChangeViewVisibility(boolean show){
		if(show){
			if(remark.getVisibility()!=View.VISIBLE){
				remark.setVisibility(View.VISIBLE);
				ln_term.setVisibility(View.VISIBLE);
				ln_onlinestat.setVisibility(View.VISIBLE);
			}
		}else
			if(remark.getVisibility()!=View.GONE){
				remark.setVisibility(View.GONE);
				ln_term.setVisibility(View.GONE);
				ln_onlinestat.setVisibility(View.GONE);
			}
	}
}
