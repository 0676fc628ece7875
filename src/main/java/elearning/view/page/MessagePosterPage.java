/*
 * Lets the user write a message, pick its type from a popup list and submit it. Picking a type
 * stores its numeric id as the tag of typeText. Submit checks for text, network and a chosen type
 * before post() sends it. post() sends on a worker thread and reports back through handler. There,
 * a failure toasts, a success toasts and goes back, and either case hides the loading view. Losing
 * focus clears the text fields and hides the keyboard.
 */
package elearning.view.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.CustomActivity;
import elearning.NetworkReceiver;
import elearning.entity.MessagePostManager;
import elearning.util.ToastUtil;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;
import elearning.view.LoadingViewManager;
import elearning.view.Page;
import elearning.view.TitleBarStyle;

/**
 * 留言发表页面
 */
public class MessagePosterPage extends Page {
	private PopupWindow popupWindow;
	private TextView edit_post_content;
	private ListView listView;
	private TextView typeText;
	
	/**
	 * Parallel to TOPIC_ID by index, both ten entries long. Picking list position 3 shows
	 * TOPIC_TYPE[3] and stores id 6.
	 */
	public static final String[] TOPIC_TYPE = new String[]{"求助","意见","原创","建议","讨论","推荐","祝贺","公告","注意","转帖"};
	//主题id
	public static final int[] TOPIC_ID = new int[]{1,2,3,6,7,8,9,10,11,12};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:  //留言发送失败
				ToastUtil.toast(customActivity, R.string.bbs_msg12);
				break;
			case 1: //留言发送成功
				ToastUtil.toast(customActivity, R.string.bbs_msg11);
				customActivity.goBackPage();
				break;
			}
			LoadingViewManager.getIntance().make(MessagePosterPage.this, null).hide();
		}		
	};
	
	public MessagePosterPage(CustomActivity customActivity) {
		super(customActivity);
		titleBarStyle = new TitleBarStyle("留言", TitleBarStyle.RIGHT_SUBMIT, "提  交");
		LayoutInflater.from(customActivity).inflate(R.layout.leave_message_post, this);
		//popupwindow
		View view = LayoutInflater.from(customActivity).inflate(R.layout.leave_message_listview, null);
		// Width wraps the list; height comes from a fixed dimension resource.
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, customActivity.getResources().getDimensionPixelSize(R.dimen.guest_leave_type_popupwindow_weigh));
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_button));  //设置背景图片，不设置就没有动画效果
		// Outside touches plus focusability let a tap outside the popup dismiss it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(new ArrayAdapter<String>(customActivity, R.layout.leave_message_list_item, R.id.item, TOPIC_TYPE));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				typeText.setText(TOPIC_TYPE[position]+"");
				// The tag, not the text, carries the id read back by onRightElementPressed.
				typeText.setTag(TOPIC_ID[position]);
				popupWindow.dismiss();
			}
		});
		typeText = (TextView)findViewById(R.id.leave_msg_type);
		// Tapping the type field toggles the popup: it shows under the field or closes if already
		// open.
		typeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!popupWindow.isShowing()) {
					popupWindow.showAsDropDown(typeText, 0, 0);
				}else {
					popupWindow.dismiss();
				}
			}
		});
		edit_post_content = (TextView) findViewById(R.id.edit_post_content);
	}

	@Override
	public void receiveFocus() {
		
	}
	
	/**
	 * Returns true only when a post was started; each failed check toasts or opens the type list
	 * and returns false.
	 */
	public boolean onRightElementPressed() {
		boolean ret = false;
		String content = edit_post_content.getText().toString();
		// Only spaces and newlines are stripped for the blank test. "  \n" is rejected, but a tab
		// counts as content.
		if(content.equals("") || content.replace(" ", "").replace("\n", "").equals("")) {
			//	留言内容不能为空
			ToastUtil.toast(customActivity, R.string.bbs_error_msg8);
		}else {
			if(!NetworkReceiver.isNetworkAvailable()) {
				ToastUtil.toast(customActivity, R.string.net_fail);
			}else{
				// The tag is null until a type is picked; the type list is shown instead of posting.
				Integer typeId = (Integer)typeText.getTag();
				if(typeId == null) {
					if(!popupWindow.isShowing()) {
						popupWindow.showAsDropDown(typeText, 0, 0);
					}
				}else {
					post(typeId, content);
					ret = true;
				}
			}
		}
		
		return ret;
	}
	
	private void post(final int topicId, final String content){
		// The loading view is shown before the worker starts and is hidden by handler once a
		// result message arrives.
		LoadingViewManager.getIntance().make(this, customActivity.getResources().getString(R.string.prompt_msg11)).show();
		ThreadProvider.getInstance().scheduleTask(new WorkerTask(){
			@Override
			public void run() {
				// The send runs off the calling thread; its result is passed as what 1 or 0 so the
				// toasts and navigation run on the handler's thread.
				boolean post = new MessagePostManager().sendPost(customActivity, topicId, content);
				if(post){
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(0);
				}
			}
		});
	}
	
	@Override
	public void missFocus() {
		// Clears the text of both fields so the next visit starts empty.
		edit_post_content.setText(null);
		typeText.setText(null);
		// Hides the soft keyboard using this page's window token.
		InputMethodManager imm = (InputMethodManager) customActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}
	
}
