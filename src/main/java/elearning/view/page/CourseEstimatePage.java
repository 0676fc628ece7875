/*
 * Loads a course evaluation form in the background, shows each item either as a rating bar or as a
 * free-text memo, and submits the collected answers. receiveFocus starts the load on a worker task
 * only when nothing is cached yet. The worker stores the result in courseEstimate and posts
 * message 0, and the handler then builds the rows on its own thread. The rating and text listeners
 * write straight into the shared CourseEstimateItem objects, so a submit sends whatever the rows
 * currently hold. The submit outcome comes back as message 1 or 2, and missFocus saves the current
 * estimate through the manager.
 */
package elearning.view.page;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.CustomActivity;
import elearning.NetworkReceiver;
import elearning.entity.CourseEstimate;
import elearning.entity.CourseEstimateItem;
import elearning.entity.CourseEstimateManager;
import elearning.util.ToastUtil;
import elearning.util.thread.WorkerTask;
import elearning.util.thread.WorkerTaskWipeRepeat;
import elearning.view.LoadingViewManager;
import elearning.view.Page;
import elearning.view.TipsViewManager;
import elearning.view.TitleBarStyle;

/**
 * 课程评价
 * 
 */
public class CourseEstimatePage extends Page {

	public static final String TITLE_TEXT = "课程评价";
	/**
	 * Loading and submitting use separate schedulers, and each worker calls done() on its own
	 * instance when it finishes.
	 */
	WorkerTaskWipeRepeat loadWipeRepeat = new WorkerTaskWipeRepeat();
	WorkerTaskWipeRepeat submitWipeRepeat = new WorkerTaskWipeRepeat();

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the page, so
	 * worker results are applied there. Message 0 means the load finished, 1 means the submit
	 * succeeded and 2 means it failed.
	 */
	private Handler handler = new Handler(){
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				// A null estimate after the load means the manager returned nothing, so the page
				// offers only a dialog that goes back.
				if (courseEstimate == null) {
					customActivity.showTipsDialogWithGoBack("网络状态异常，请稍后尝试！", CourseEstimatePage.this);
				} else {
					loadContent();
				}
				break;
			case 1:
				TipsViewManager.showShortTips(customActivity, "提交成功");
				customActivity.goBackPage();
				break;
			case 2:
				TipsViewManager.showShortTips(customActivity, "提交失败");
				break;
			default:
				break;
			}
			// This runs after every message, including unknown codes, so the spinner shown for
			// either the load or the submit is always hidden.
			LoadingViewManager.getIntance().make(CourseEstimatePage.this, "").hide();
		};
	};
	
	private LinearLayout content;
	private CourseEstimateManager courseEstimateManager;
	private CourseEstimate courseEstimate;

	public CourseEstimatePage(CustomActivity activity) {
		super(activity);
		LayoutInflater.from(customActivity).inflate(R.layout.course_estimate, this);
		content = (LinearLayout)findViewById(R.id.course_estimate_itemLayout);
		courseEstimateManager = new CourseEstimateManager();
	}
	
	/**
	 * Scores are reset to 0 because the new rating bars start at zero progress; without this, a
	 * score kept from an earlier visit would be submitted while its bar shows empty.
	 * removeAllViews stops rows being duplicated on a refocus. Rows are numbered from 1, so index
	 * 0 gets the prefix "1.".
	 */
	private void loadContent(){
		for (CourseEstimateItem courseEstimateItem : courseEstimate.courseEstimateItems) {
			courseEstimateItem.score = 0;
		}
		content.removeAllViews();
		for (int i = 0; i < courseEstimate.courseEstimateItems.length; i++) {
			content.addView(CourseEstimateItemView(customActivity, (i + 1) + ".", courseEstimate.courseEstimateItems[i]));
		}
	}

	
	@Override
	public boolean onRightElementPressed() {
		// If nothing is loaded yet, the press is ignored. Every branch returns true.
		if (courseEstimate == null) {
			return true;
		}
		if(NetworkReceiver.isNetworkAvailable()){
			for (CourseEstimateItem courseEstimateItem : courseEstimate.courseEstimateItems) {
				// Only rated items (totalScore > 0) need a positive score, so memo items are
				// skipped. For example, an item with totalScore 5 and score 0 blocks the submit.
				if(courseEstimateItem.score <=0 && courseEstimateItem.totalScore > 0){
					TipsViewManager.showShortTips(customActivity, "课程评价分数不可为0！");
					return true;
				}
			}
			LoadingViewManager.getIntance().make(this, "正在提交").show();
			// The submit runs off the UI thread. Success goes back a page through message 1;
			// failure stays on the page through message 2.
			submitWipeRepeat.scheduleWorkerTask(new WorkerTask() {
				@Override
				public void run() {
					if(courseEstimateManager.submit(courseEstimate)){
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(2);
					}
					submitWipeRepeat.done();
				}
			});
		}else{
			ToastUtil.toast(customActivity, R.string.net_fail);
		}
		return true;
	}
	
	@Override
	public void receiveFocus() {
		titleBarStyle = new TitleBarStyle(TitleBarStyle.STYLE_BTN, "", TitleBarStyle.STYLE_TEXT, TITLE_TEXT, TitleBarStyle.RIGHT_SUBMIT, "");
		// The data is fetched only once. A later focus reuses the cached estimate, but loadContent
		// still clears its scores.
		if (courseEstimate == null) {
			LoadingViewManager.getIntance().make(this, null).show();
			loadWipeRepeat.scheduleWorkerTask(new WorkerTask() {
				@Override
				public void run() {
					courseEstimate = courseEstimateManager.get(customActivity);
					handler.sendEmptyMessage(0);
					loadWipeRepeat.done();
				}
			});
		} else {
			loadContent();
		}
		
	}

	@Override
	public void missFocus() {
		courseEstimateManager.save(customActivity, courseEstimate);
		InputMethodManager imm = (InputMethodManager)customActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This hides any soft keyboard opened by a memo field.
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}
	
	/**
	 * Builds one row with the text pre + paramContent + "（）。", for example "2." followed by the
	 * item text. Items with totalScore 0 show only the memo EditText. All other items show a
	 * rating bar that starts at 0 and carries the item as its tag.
	 */
	public View CourseEstimateItemView(Context context,String pre,final CourseEstimateItem courseEstimateItem) {
		View view = LayoutInflater.from(context).inflate(R.layout.estimate_item, null);
		TextView textView = (TextView)view.findViewById(R.id.textview);
		// The 20 is scaled by App.density to get pixels.
		textView.setPadding((int)(20 * App.density),0,(int)(20 * App.density), 0);
		textView.setText(pre + courseEstimateItem.paramContent + "（）。");
		RatingBar ratingBar = (RatingBar)view.findViewById(R.id.ratingbar);
		EditText memo = (EditText)view.findViewById(R.id.memocontent);
		if(courseEstimateItem.totalScore == 0){
			memo.setVisibility(View.VISIBLE);
			ratingBar.setVisibility(View.GONE);
			addListener(courseEstimateItem,memo);
		}else{
			ratingBar.setProgress(0);
			ratingBar.setTag(courseEstimateItem);
			ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					//把值放入结构体
					CourseEstimateItem courseEstimateItem = ((CourseEstimateItem)ratingBar.getTag());
					// The bar's integer progress is stored, not the float rating.
					courseEstimateItem.score = ratingBar.getProgress();
				}
			});
		}
		return view;
	}
	
	/**
	 * Every keystroke overwrites memo with the full current text.
	 */
	private void addListener(final CourseEstimateItem courseEstimateItem, EditText memo) {
		memo.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				courseEstimateItem.memo = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}
}
