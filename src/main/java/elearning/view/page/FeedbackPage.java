/*
 * Lets the user type a material request or feedback text, chosen by category 0 or 1, and send it
 * with the title bar's submit button. Submit checks for non-blank text and network access, then
 * post sends the text through FeedbackManager on a worker thread. The worker reports back to
 * handler with message 1 or 0, which shows a toast and, on success, leaves the page.
 */
package elearning.view.page;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.feifanuniv.elearningmain.R;

import elearning.CustomActivity;
import elearning.NetworkReceiver;
import elearning.entity.FeedbackManager;
import elearning.util.ToastUtil;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;
import elearning.view.Page;
import elearning.view.TitleBarStyle;

public class FeedbackPage extends Page {
	// 详细描述
	private static final String CONTENT = "详细描述";

	private EditText contentEdit;
	private int categoryId;
	private CustomActivity activity;

	/**
	 * Handles results posted by the worker: 1 means sent and closes the page via onKeyBack, 0
	 * means failure, and other codes are ignored.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.toast(customActivity, "发送失败，请稍后重试！");
				break;
			case 1:
				ToastUtil.toast(customActivity, "发送成功！");
				customActivity.onKeyBack();
				break;
			default:
				break;
			}
		};
	};

	public FeedbackPage(CustomActivity context, int category) {
		super(context);
		activity = context;

		needCache = false;
		categoryId = category;

		// Categories 0 and 1 pick the title here and the hint below; any other value sets neither.
		switch (categoryId) {
		case 0:
			title = "我要资料";
			break;
		case 1:
			title = "意见反馈";
			break;
		}
		titleBarStyle = new TitleBarStyle(title, TitleBarStyle.RIGHT_SUBMIT, "提交");

		LayoutInflater.from(context).inflate(R.layout.feedback, this);

		contentEdit = (EditText) findViewById(R.id.feedback_edit_content);
		switch (category) {
		case 0:
			contentEdit.setHint(R.string.title_feedback_1);
			break;
		case 1:
			contentEdit.setHint(R.string.title_feedback_2);
			break;
		}
	}

	private void post(final String content) {

		WorkerTask work = new WorkerTask() {

			@Override
			public void run() {
				showLoadingView("正在提交信息，请稍后...");

				boolean success = FeedbackManager.sendPost(content, categoryId);
				if (success) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}

				hideLoadingView();
			}
		};

		// The task is scheduled under the class name plus "_post".
		ThreadProvider.getInstance().scheduleTask(
				FeedbackPage.class.getSimpleName() + "_post", work);
	}

	@Override
	public void receiveFocus() {

	}

	@Override
	public void missFocus() {
		// 关闭软键盘
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses this page's window token so a keyboard opened for contentEdit closes when the page
		// loses focus.
		imm.hideSoftInputFromWindow(getWindowToken(), 0); // 强制隐藏键盘
	}

	@Override
	public boolean onRightElementPressed() {
		Submit();
		return true;
	}

	/**
	 * 提交
	 */
	private void Submit() {

		String content = contentEdit.getText().toString();

		// Whitespace-only text counts as empty, so "   " shows the prompt and nothing is sent.
		if ("".equals(content.trim())) {
			ToastUtil.toast(customActivity, "请您输入" + CONTENT);
			return;
		}

		if (!NetworkReceiver.isNetworkAvailable()) {
			ToastUtil.toast(customActivity, R.string.net_fail);
			return;
		}

		post(content);
	}
}
