/*
 * Lists the user's semesters from App.eLearning, one SemesterView per semester holding a
 * CoverCourseView per course. loadCouseCallback fetches the data, and its doUI stores it in
 * App.eLearning and calls finishLoading, which ends loading and calls init to rebuild the list.
 * Semester views are cached by position and dropped on every reload. Course views are cached by id
 * across reloads and moved into new semester views. Study records are synced on the right button,
 * or automatically when network settings allow. A hidden school list can swap in another school's
 * course data.
 */
package elearning.view.page;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.feifanuniv.elearningmain.R;

import config.Resource;

import elearning.App;
import elearning.CustomActivity;
import elearning.NetworkReceiver;
import elearning.constants.PageIdBase.CoursePageId;
import elearning.entity.AllELearningManager;
import elearning.entity.ELearningManager;
import elearning.entity.MyExpandableListAdapter;
import elearning.entity.SettingManager;
import elearning.entity.Survey;
import elearning.entity.SurveyManager;
import elearning.util.DialogListener;
import elearning.util.DialogUtil;
import elearning.util.asyn.AsynCallback;
import elearning.view.CustomPagingListView;
import elearning.view.ListPage;
import elearning.view.TitleBarStyle;
import elearning.view.page.component.ActiveState;
import elearning.view.page.component.CoverCourseView;
import elearning.view.page.component.ErrorMsgComponent;
import elearning.view.page.component.SemesterView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ufs.page.base.component.StudyRecordTask;
import ufs.page.base.component.TaskRunner;

public class MyCoursePage extends ListPage {
	public static final String TITLE_TEXT = "我的课程";
	
	private BaseAdapter adapter;
	private ExpandableListView expandableListView;
	/**
	 * Cleared before each rebuild so getItemView builds semester views from the new data.
	 */
	private Map<Integer,SemesterView> semesterViewMap = new HashMap<Integer, SemesterView>();
	/**
	 * Never cleared here, so a course keeps one view across reloads and semesters.
	 */
	private Map<String,CoverCourseView> courseViewMap = new HashMap<String, CoverCourseView>();
	private CustomPagingListView listView;
	/**
	 * Set only by pull-to-refresh, so doThread skips the full loading view while the list shows
	 * its own indicator; reset after the fetch.
	 */
	private boolean isRefresh = false;
	private boolean isTop;

	public MyCoursePage(CustomActivity customActivity) {
		super(customActivity);

		setFirstPage(true);
		titleBarStyle = new TitleBarStyle(TITLE_TEXT);
		titleBarStyle.rightElementStyle = TitleBarStyle.RIGHT_SYNRECORD;
		LayoutInflater.from(customActivity).inflate(R.layout.my_course, this);
		listView = (CustomPagingListView) findViewById(R.id.mycourse_list);
		
		// The activation flag is read from stored preferences. The monitor is registered only when
		// the flag is not yet set.
		isActived = customActivity.getSharedPreferences("ELearning", Context.MODE_PRIVATE)
				.getBoolean("isActivated", false);
		if (!isActived) {
			// mActiveState is a field initializer, so it already exists when the constructor body
			// reaches here.
			mActiveState.registeMonitor(customActivity);
		}
		
		setList();
	}
	
	private void setList() {
		// 设置空View
		mErrComponent = new ErrorMsgComponent(customActivity, this);
		mErrComponent.setEmptyMsg(customActivity.getString(R.string.list_empty_course));
		listView.setOnRefreshListener(new CustomPagingListView.OnUpdateListener() {

			@Override
			public void onUpdateMore() {
				// listView不出现上拉更多
				listView.onUpdateMoreComplete();
			}

			@Override
			public void onUpdateLast() {
				if (loadCouseCallback != null) {
					// Semester views are dropped and isRefresh set before the callback runs, so
					// the reload rebuilds rows without the loading view.
					semesterViewMap.clear();
					isRefresh = true;
					loadCouseCallback.run();
				} else {
					listView.onUpdateLastComplete();
				}
			}
		});
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// Reports zero rows until data with resources exists, so the list can be shown
				// before loading.
				return App.eLearning != null && App.eLearning.resources != null ? App.eLearning.resources.length : 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return getItemView(position);
			}
		};
		listView.setAdapter(adapter);
		// 去掉分割线，条目之间留出间距
		listView.setDivider(null);
		listView.setDividerHeight(20);
	}

	public boolean onRightElementPressed() {
		syncStudyRecord();
		return true;
	}

	@Override
	public void receiveFocus() {
		isTop = true;
		loadAllCourses();
	}
	
	/**
	 * Fetches only when nothing is loaded; otherwise it just tries the automatic record sync.
	 */
	private void loadAllCourses() {
		if (App.eLearning == null) {
			loadCouseCallback.run();
		} else {
			autoSyncStudyRecord();
		}
	}

	private Handler courseHandler = new Handler();

	private AsynCallback loadCouseCallback = new AsynCallback("loadAllCourses",
			courseHandler) {
		public void doThread() {
			if (!isRefresh) {
				showLoadingView(getResources().getString(
						R.string.init_books));
			}

			// Tries the preferred data source first, then the global copy. Both may give null,
			// which init shows as an empty list.
			Resource mE = new ELearningManager(customActivity)
					.getDataServerPriority(null);
			if (mE == null) {
				mE = ELearningManager.getGlobalELearning(customActivity);
			}
			isRefresh = false;
			sendMessage(1, mE);

		};

		@Override
		public void doUI(int what, Object obj, Bundle extras) {
			// what is ignored; whatever was sent, including null, becomes the current course data.
			App.eLearning = (Resource) obj;
			finishLoading();
		};
	};

	private void finishLoading() {
		// Stops the refresh indicator, clears messages and hides the loading view before init
		// rebuilds the rows.
		listView.onUpdateLastComplete();
		clearMsg();
		hideLoadingView();
		init();
	}

	public void init() {
		if (App.eLearning == null) {
			mErrComponent.showEmptyList();
		} else {
			autoSyncStudyRecord();
			customActivity.hideTips();
			// Cached semester views are dropped before the notify below so every row is rebuilt
			// from the new data.
			semesterViewMap.clear();
			doWHDXAction();
		}
		adapter.notifyDataSetChanged();
	}
	
	public void doWHDXAction(){
		// Runs only for the WHDX school type with a logged-in user. The survey prompt appears only
		// when SurveyManager returns a non-null list.
		if(App.schoolType == App.SchoolType.WHDX && App.user != null){
			new AsynCallback("doWHDXAction", new Handler()){
				@Override
				public void doThread() {
					List<Survey> survey = SurveyManager.get(customActivity);
					if(survey != null){
						sendMessage(1);
					}
				}
				
				@Override
				public void doUI(int what, Object obj, Bundle varParam) {
					DialogUtil dialogUtil = new DialogUtil(customActivity);
					dialogUtil.setMessage("是否现在参与问卷调查？");
					dialogUtil.setPositiveButton("现在就去");
					dialogUtil.setCancelButton("下次再说");
					dialogUtil.setDialogListener(new DialogListener(){
						@Override
						public void positive(Dialog dialog) {
							dialog.cancel();
							customActivity.openNewPage(CoursePageId.SURVEY);
						}

						@Override
						public void cancel(Dialog dialog) {
							dialog.cancel();									
						}
					});
					dialogUtil.showDialog();
				}
				
			}.run();
		}
	}

	/**
	 * First call for a position builds the SemesterView for resources[position], attaches each
	 * course's cached or new view and binds it. Later calls return the cached view. Example:
	 * course "c1" shown at position 0 and later at position 1 keeps the same CoverCourseView,
	 * detached from the old semester first.
	 */
	private View getItemView(int position) {
		if (!semesterViewMap.containsKey(position)) {
				Resource semesterResource = App.eLearning.resources[position];
				SemesterView semesterView = new SemesterView(this, semesterResource);
				semesterViewMap.put(position, semesterView);
				for (Resource c : semesterResource.resources) {
					CoverCourseView ccv = courseViewMap.get(c.id);
					if(ccv == null){
						ccv = new CoverCourseView(customActivity);
						courseViewMap.put(c.id, ccv);
					}
					// A view can have only one parent, and adding one that already has a parent
					// throws, so it is removed from its old semester first.
					if(ccv.getParent() != null && ccv.getParent() != semesterView){
						((ViewGroup)ccv.getParent()).removeView(ccv);
					}
					semesterView.addCourseView(ccv);
					ccv.bindData(c, CoverCourseView.class.getSimpleName());
				}
			semesterView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					closeDeleteIcon();	//反选删除按钮
					// Every touch first hides all course delete icons, then the view handles the
					// event as usual.
					return v.onTouchEvent(event);
				}
			});
			return semesterView;
		}
		return semesterViewMap.get(position);
	}

	/**
	 * 激活状态变化后重新加载课程
	 */
	private ActiveState mActiveState = new ActiveState() {

		@Override
		protected void onActiveChanged() {
			isActived = true;
			// The reload runs on the callback's worker, off the calling thread.
			loadCouseCallback.run();
		}
	};

	private boolean isActived;

	/**
	 * The school list is created once on first use; each call then toggles whether it is shown.
	 */
	public void showOrHideTestELearningView() {
		customActivity.hideTips();
		if (expandableListView == null) {
			expandableListView = new ExpandableListView(customActivity);
			expandableListView.setVisibility(View.GONE);
			expandableListView
					.setAdapter(new MyExpandableListAdapter(customActivity));
			addView(expandableListView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			expandableListView
					.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, final int groupPosition,
								final int childPosition, long id) {
							// Without network nothing loads and the list just closes.
							if (NetworkReceiver.isNetworkAvailable()) {
								new Thread() {
									public void run() {
										// Message 1 shows the loading view before the blocking
										// fetch; the list's data is then swapped, and message 0
										// sets the title and finishes loading, on the UI thread.
										mHandler.sendEmptyMessage(1);
										final Resource testELearning = new AllELearningManager(
												customActivity,
												MyExpandableListAdapter.schools[groupPosition],
												childPosition)
												.getDataServerPriority(null);
										// Both handlers were created on the page's constructing
										// thread and share its looper. So this post runs before
										// message 0, and finishLoading sees the new data.
										courseHandler.post(new Runnable() {
											public void run() {
												App.eLearning = testELearning;
											}
										});
										Message msg = new Message();
										msg.what = 0;
										msg.obj = MyExpandableListAdapter
												.getTitle(groupPosition,
														childPosition);
										mHandler.sendMessage(msg);
									};
								}.start();
							}
							expandableListView.setVisibility(View.GONE);
							return true;
						}
					});
		}
		// Toggles the school list between shown and hidden.
		int villibity = expandableListView.getVisibility();
		if (villibity == View.VISIBLE) {
			expandableListView.setVisibility(View.GONE);
		} else {
			expandableListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean hasData() {
		return App.eLearning != null;
	}

	@SuppressLint("HandlerLeak") // 这里是for test
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Unlike handler in the post page, this does not call super.dispatchMessage.
			switch (msg.what) {
			case 0:
				titleBarStyle.centerElementBody = msg.obj.toString();
				updateTitleBar();
				finishLoading();
				break;
			case 1:
				showLoadingView(getResources().getString(R.string.init_books));
				break;
			}
		}
	};

	public void callCourseViewLoad() {
		// Calls load on every cached course view, including those for courses not in the current
		// data.
		for(String key : courseViewMap.keySet()){
			courseViewMap.get(key).load();
		}
	}
	
	private void closeDeleteIcon() {
		for(String key : courseViewMap.keySet()){
			courseViewMap.get(key).hideDeleteView();
		}
	}
	
	private void syncStudyRecord(){
		// The runner is fetched by a fixed name; each call adds a new StudyRecordTask before
		// running it.
		TaskRunner runner = TaskRunner.getInstance("TASK_NAME_SYNC_STUDY_RECORD");
		runner.addTask(new StudyRecordTask(this));
		runner.run();
	}

	private void autoSyncStudyRecord() {
		// Syncs only with network and pending records, and on mobile data only when the wifi-only
		// setting is off. Example: mobile with wifi-only on skips the sync.
		if (NetworkReceiver.isNetworkAvailable() &&
				(!NetworkReceiver.isMobile() || (!SettingManager.getIntance(customActivity).isSyncRecordOnlyWifi())) &&
				StudyRecordTask.hasUploadStudyRecord(customActivity)) {
			syncStudyRecord();
		}
	}
}
