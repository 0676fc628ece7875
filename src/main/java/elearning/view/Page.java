/*
 * Base view for an activity's screens, holding the arguments bundle, title and title bar style. It
 * gives default no-op or false-returning responses to focus, lifecycle and title bar events.
 * Loading overlay, tip and title bar updates go through Handler objects created with the page.
 * These are bound to the Looper of the thread that constructs it, so the public methods only post
 * messages and may be called from worker threads. The title bar style is applied only while this
 * page is the activity's current page.
 */
package elearning.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import elearning.CustomActivity;

abstract public class Page extends RelativeLayout implements OnPageFocusChangedListener,
		OnTitleBarClickedListener {

	public CustomActivity customActivity = null;

	public Bundle bundle = null;

	public String title = null;

	public TitleBarStyle titleBarStyle = null;

	public int showAnimationStyle;
	
	private boolean isFirstPage = false;
	
	public boolean needCache = true;
	
	public Page(CustomActivity customActivity, Bundle bundle) {
		super(customActivity);
		this.bundle = bundle;
		this.customActivity = customActivity;
		
		titleBarStyle = new TitleBarStyle("");

	}

	public Page(CustomActivity customActivity) {
		this(customActivity, null);
	}

	public void updateTitleBar() {

		updateTitleBar(titleBarStyle);
	}

	public void updateTitleBar(TitleBarStyle titleBarStyle) {

		this.titleBarStyle = titleBarStyle;

		// The style is applied later on the handler's thread, and only if this page is still
		// current at that moment.
		titleBarHandler.sendEmptyMessage(0);
	}

	public boolean isSingle(){
		return false;
	}
	
	/**
	 * 展示页面加载的进度条
	 */
	public void showLoadingView(String str){
		Message message = new Message();
		message.obj =str;
		// What 1 shows the overlay with str; a null str leaves the overlay's default text.
		message.what = 1;
		handleLoadingViewEvent.sendMessage(message);
	}
	public void showLoadingView(int resID){
		this.showLoadingView(this.getResources().getString(resID));
	}
	public void showLoadingView(){
		this.showLoadingView(null);
	}
	public void hideLoadingView(){
		// What 0 hides the overlay attached to this page.
		this.handleLoadingViewEvent.sendEmptyMessage(0);
	}
	public void showTips(String str){
		// Null tips are skipped, so the tips handler never receives a null string.
		if(str != null){
			Message msg = new Message();
			msg.obj = str;
			this.handleTipsEvent.sendMessage(msg);
		}
	}
	
	private Handler handleLoadingViewEvent = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String str = null;
				if(msg.obj != null){
					str = (String) msg.obj;
				}
				LoadingViewManager.getIntance().make(Page.this, str).show();
				break;
			case 0:
				// make finds the overlay attached to this page; if there is none it builds one,
				// and hide drops it again at once. Falling into default adds nothing.
				LoadingViewManager.getIntance().make(Page.this, null).hide();
			default:
				break;
			}
			// Calling the base dispatch afterwards still lets handleMessage run for these
			// messages.
			super.dispatchMessage(msg);
		};
	};
	
	private Handler handleTipsEvent = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			String str =(String) msg.obj;
			TipsViewManager.showShortTips(customActivity, str);
		};
	};

	public boolean onBackKeyDown() {
		
		closeBoard();
		return false;

	}

	@Override
	public boolean onLeftElementPressed() {

		closeBoard();

		return false;
	}

	@Override
	public boolean onRightElementPressed() {

		// do nothing

		return false;
	}

	@Override
	public boolean onRightDropDown() {

		return false;
	}



	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		return;
	}

	@Override
	public void missFocus() {
	}
	
	

	public boolean isFirstPage() {
		return isFirstPage;
	}
	public void setFirstPage(boolean isFirstPage) {
		this.isFirstPage = isFirstPage;
	}
	protected void closeBoard() {
		InputMethodManager imm = (InputMethodManager) this.customActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = customActivity.getCurrentFocus();
		// Without a focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if(view != null)
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	public void recycle() {
		
	}
	
	
	@Override
	public void destory(){
		
	}
	private Handler titleBarHandler =new Handler(){
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if(customActivity.currentPage == Page.this){
				customActivity.updateTitleBarStyleWithoutAdjust(Page.this.titleBarStyle);
			}
		};
	};	
}
