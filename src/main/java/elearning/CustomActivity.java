package elearning;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.feifanuniv.elearningmain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elearning.constants.Constant;
import elearning.util.DialogListener;
import elearning.util.DialogUtil;
import elearning.view.LoadingViewManager;
import elearning.view.OnActiveStateChanged;
import elearning.view.Page;
import elearning.view.TabItemContainer;
import elearning.view.TitleBar;
import elearning.view.TitleBarStyle;

/**
 * 页面容器: 标题栏, 页面区, 页签; 按 pageId 打开页面并维护返回栈
 */
public class CustomActivity extends Activity implements OnActiveStateChanged {

	public interface OnPageInitListener {
		Page getPage(int requestCode, CustomActivity activity);
	}

	private static OnPageInitListener onPageInitListener;

	public Page currentPage;
	public Map<Integer, Page> pageHashMap = new HashMap<Integer, Page>();
	public List<Page> pageHistory = new ArrayList<Page>();

	protected TitleBar titleBar;
	protected ViewGroup pageContainer;
	protected TabItemContainer tabItemContainer;
	private DialogUtil tipsDialog;
	private List<Handler> activeHandlers = new ArrayList<Handler>();

	public static void setOnPageInitListener(OnPageInitListener listener) {
		onPageInitListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		pageContainer = (ViewGroup) findViewById(R.id.page_container);
		tabItemContainer = (TabItemContainer) findViewById(R.id.tab_container);
		titleBar.setElementPressedListener(new TitleBar.ElementPressedListener() {
			public void leftPressed() {
				if (currentPage != null && !currentPage.onLeftElementPressed()) {
					goBackPage();
				}
			}

			public void rightPressed() {
				if (currentPage != null) {
					currentPage.onRightElementPressed();
				}
			}

			public void dropPressed() {
				if (currentPage != null) {
					currentPage.onRightDropDown();
				}
			}
		});
	}

	public void openNewPage(int pageId) {
		Page page = pageHashMap.get(pageId);
		if (page == null) {
			page = onPageInitListener.getPage(pageId, this);
			if (page == null) {
				return;
			}
			if (page.needCache) {
				pageHashMap.put(pageId, page);
			}
		}
		if (currentPage != null && currentPage != page) {
			currentPage.missFocus();
			pageHistory.add(currentPage);
		}
		if (page.isSingle()) {
			pageHistory.remove(page);
		}
		showPage(page);
	}

	/** 打开页签的根页面, 清空返回栈 */
	protected void openRootPage(int pageId) {
		for (Page page : pageHistory) {
			page.recycle();
		}
		pageHistory.clear();
		if (currentPage != null) {
			currentPage.missFocus();
			currentPage = null;
		}
		openNewPage(pageId);
	}

	private void showPage(Page page) {
		pageContainer.removeAllViews();
		pageContainer.addView(page);
		currentPage = page;
		if (page.isFirstPage()) {
			showTab();
		}
		// 有的页面在receiveFocus里才定标题
		page.receiveFocus();
		updateTitleBarStyle(page.titleBarStyle);
	}

	public void goBackPage() {
		if (pageHistory.isEmpty()) {
			finish();
			return;
		}
		Page page = currentPage;
		page.missFocus();
		page.recycle();
		if (!page.needCache) {
			pageHashMap.values().remove(page);
		}
		showPage(pageHistory.remove(pageHistory.size() - 1));
	}

	public void onKeyBack() {
		if (currentPage == null || !currentPage.onBackKeyDown()) {
			goBackPage();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onKeyBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 根页面不显示返回按钮 */
	public void updateTitleBarStyle(TitleBarStyle style) {
		if (currentPage != null && currentPage.isFirstPage() && style.leftElementStyle == TitleBarStyle.STYLE_BTN) {
			style.leftElementStyle = TitleBarStyle.STYLE_NULL;
		}
		titleBar.updateTitleBar(style);
	}

	public void updateTitleBarStyleWithoutAdjust(TitleBarStyle style) {
		titleBar.updateTitleBar(style);
	}

	public void showTipsDialogWithGoBack(String msg, final Page page) {
		showTips(msg, new DialogListener() {
			public void positive(Dialog dialog) {
				dialog.dismiss();
				if (page == currentPage) {
					goBackPage();
				}
			}

			public void cancel(Dialog dialog) {
				dialog.dismiss();
			}
		});
	}

	public void showTipsDialogWithoutGoBack(String msg) {
		showTips(msg, new DialogListener() {
			public void positive(Dialog dialog) {
				dialog.dismiss();
			}

			public void cancel(Dialog dialog) {
				dialog.dismiss();
			}
		});
	}

	public void showTipsDialog(String msg) {
		showTipsDialogWithoutGoBack(msg);
	}

	private void showTips(String msg, DialogListener listener) {
		hideTips();
		tipsDialog = new DialogUtil(this);
		tipsDialog.setMessage(msg);
		tipsDialog.setPositiveButton("确定");
		tipsDialog.setDialogListener(listener);
		tipsDialog.showDialog();
	}

	public void hideTips() {
		if (tipsDialog != null && tipsDialog.dialog != null) {
			tipsDialog.dialog.dismiss();
		}
	}

	public void showLoadingView(String str) {
		LoadingViewManager.getIntance().make(pageContainer, str).show();
	}

	public void hideLoadingView() {
		LoadingViewManager.getIntance().make(pageContainer, null).hide();
	}

	public void showTab() {
		tabItemContainer.setVisibility(View.VISIBLE);
	}

	public void hideTab() {
		tabItemContainer.setVisibility(View.GONE);
	}

	/** 激活界面: 登录界面只询问激活码 */
	public void gotoActiveActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra(Constant.ActiveConstant.ACTIVE_TAG, true);
		startActivityForResult(intent, Constant.ActiveConstant.ACTIVE_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Constant.ActiveConstant.ACTIVE_REQUEST_CODE
				&& resultCode == Constant.ActiveConstant.ACTIVE_SUCCESS) {
			sendActiveMsg(Constant.ActiveConstant.ACTIVE_SUCCESS);
		}
		if (currentPage != null) {
			currentPage.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void sendActiveMsg(int msgID) {
		for (Handler handler : activeHandlers) {
			handler.sendEmptyMessage(msgID);
		}
	}

	public void addActiveHandler(Handler h) {
		activeHandlers.add(h);
	}

	public void removeActiveHandler(Handler h) {
		activeHandlers.remove(h);
	}

	@Override
	protected void onDestroy() {
		for (Page page : pageHashMap.values()) {
			page.destory();
		}
		super.onDestroy();
	}
}
