/*
 * Form page for either a new topic (sign 0) or a reply to BBSTopicPage.bbsTopicOverview (sign 1);
 * sign indexes titleName, so only 0 and 1 are valid. Submitting validates the fields and posts on
 * a worker thread through the matching manager. The result comes back through handler, which shows
 * a toast and, on success, leaves the page with cleared fields.
 */
package ufs.page.bbs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.App.SchoolType;
import elearning.CustomActivity;
import elearning.NetworkReceiver;
import elearning.util.ToastUtil;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;
import elearning.view.Page;
import elearning.view.TitleBarStyle;

import ufs.entity.bbs.CreateTopicManager;
import ufs.entity.bbs.ReplyTopicManager;

public class BBsNewTopicPage extends Page {

	private CustomActivity activity;
	private EditText title, content;
	private String titleString, contentString;
	private int index;
	private String[] titleName = { "发布新贴", "发布回复" };

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the page; what 0 means failure and keeps the input, what 1 means success.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				activity.hideLoadingView();
				ToastUtil.toast(activity, R.string.bbs_msg8);
				break;
			case 1:
				activity.hideLoadingView();
				ToastUtil.toast(activity, R.string.bbs_msg7);
				back();
				break;
			}
		};
	};

	public BBsNewTopicPage(CustomActivity customActivity, int sign) {
		super(customActivity);

		activity = customActivity;
		index = sign;
		LayoutInflater.from(customActivity).inflate(R.layout.bbs_add_topic, this);
		title = (EditText) findViewById(R.id.bbs_add_title);
		content = (EditText) findViewById(R.id.bbs_add_content);
		setTitle();
	}
	
	public void setTitle() {
		if (index == 1) {
			
			// For a reply, ZSDX prefills the title with "RE:" plus the topic title; other schools
			// hide the title field.
			if (App.schoolType == SchoolType.ZSDX) {
				title.setText("RE:" + BBSTopicPage.bbsTopicOverview.Title);
			}else {
				title.setVisibility(View.GONE);
			}
			
		}
	}

	@Override
	public boolean onRightElementPressed() {
		titleString = title.getText().toString();
		contentString = content.getText().toString();
		// A title is required for a new topic, or whenever the field is visible. Blank means empty
		// once spaces alone are removed, so a title holding only a tab passes.
		if ((index == 0 || title.getVisibility() == View.VISIBLE)
				&& (titleString == null || titleString.replace(" ", "").equals(""))) {
			ToastUtil.toast(customActivity, R.string.bbs_error_msg5);
		} else if (contentString == null
				|| contentString.replace(" ", "").equals("")) {
			ToastUtil.toast(customActivity, R.string.bbs_error_msg6);
		} else if (!NetworkReceiver.isNetworkAvailable()) {
			ToastUtil.toast(customActivity, R.string.net_fail);
		} else {
			activity.showLoadingView("正在提交");
			post(titleString, contentString, index);
			// Validation failures fall through to return false; only this path hands over to the
			// base class.
			return super.onRightElementPressed();
		}
		return false;
	}

	private void post(final String title, final String content, final int index) {
		ThreadProvider.getInstance().scheduleTask(new WorkerTask() {
			boolean success;
			@Override
			public void run() {
				if (index == 0) {
					success = new CreateTopicManager().sendPost(customActivity, title, content, BBSForumPage.bbsCategory.Id);
				}else {
					// The topic Id is turned into a string, and the category comes from
					// App.currentBBSCategoryUFS rather than the BBSForumPage.bbsCategory used for
					// new topics.
					success = new ReplyTopicManager().sendAnswer(customActivity, BBSTopicPage.bbsTopicOverview.Id+"", title, content, App.currentBBSCategoryUFS.Id);
				}
				if (!success) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		});
	}

	private void back() {
		activity.goBackPage();
		title.setText("");
		content.setText("");
	}

	@Override
	public void receiveFocus() {
		// Rebuilt on each focus so the bar title follows index, and setTitle refreshes the reply
		// prefix for the current topic.
		titleBarStyle = new TitleBarStyle(titleName[index], TitleBarStyle.RIGHT_SUBMIT,"发 表");
		setTitle();
	}

	@Override
	public void missFocus() {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

}
