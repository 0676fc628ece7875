/*
 * Page that places an image-text button container inside a scroll view and keeps the title bar in
 * step with it. When the container reports a new name and index, the title text changes, and a
 * left button appears for any index other than 0. The back key and the left title element both ask
 * the container to step back. The page also reads the stored activation flag and, while it is
 * unset, watches the activity for activation so it can update its local flag.
 */
package elearning.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import elearning.CustomActivity;
import elearning.entity.ImgTextBtnInfo;
import elearning.util.DialogListener;
import elearning.util.DialogUtil;
import elearning.view.page.component.ActiveState;
import elearning.view.page.component.ImgTextBtnContainer;

public abstract class ITBContainerPage extends Page {

	public ImgTextBtnContainer container;
	private ScrollView mScrollView;
	/**
	 * A report of activation only sets the local flag; nothing else on the page is rebuilt.
	 */
	protected ActiveState mActiveState = new ActiveState() {
		@Override
		protected void onActiveChanged() {
			isActived = true;
		}
	};
	protected boolean isActived;

	public ITBContainerPage(CustomActivity activity, ImgTextBtnInfo[] imgTextBtnInfos) {
		super(activity);
		container = initContainer();
		container.setOnContentChangedListener(new ImgTextBtnContainer.OnContentChanged() {
			@Override
			public void onChanged(String name, int index) {
				// The new style is built from the name and the current style before its left
				// element is chosen.
				titleBarStyle = new TitleBarStyle(name, titleBarStyle);
				// Index 0 gets no left element and the adjusting title update; any other index
				// gets a button and the update without adjustment.
				if (index != 0) {
					titleBarStyle.leftElementStyle = TitleBarStyle.STYLE_BTN;
					customActivity.updateTitleBarStyleWithoutAdjust(titleBarStyle);
				} else {
					titleBarStyle.leftElementStyle = TitleBarStyle.STYLE_NULL;
					customActivity.updateTitleBarStyle(titleBarStyle);
				}
			}
		});

		// initTitleBar must run first, because create reads the title text from titleBarStyle.
		initTitleBar();
		container.create(titleBarStyle.centerElementBody, imgTextBtnInfos);
		mScrollView = new ScrollView(customActivity);
		mScrollView.addView(container);
		mScrollView.setVerticalScrollBarEnabled(false);
		// Stretches the container to the scroll view's height when its content is shorter.
		mScrollView.setFillViewport(true);
		RelativeLayout.LayoutParams lpLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(mScrollView, lpLayoutParams);
		// A stored true skips the monitor; otherwise the page waits on the activity for an
		// activation change.
		isActived = getActiveState();
		if (!isActived) {
			mActiveState.registeMonitor(activity);
		}
	}

	protected ImgTextBtnContainer initContainer() {
		return new ImgTextBtnContainer(customActivity);
	}

	protected void initTitleBar() {
	};

	public void refresh() {
		if (container != null) {
			container.refresh(titleBarStyle.centerElementBody);
		}
	}

	@Override
	public boolean onBackKeyDown() {
		// Returns the container's answer unchanged, so back handling is whatever showBack reports.
		return container.showBack();
	}

	@Override
	public boolean onLeftElementPressed() {
		return container.showBack();
	}

	protected void showActiveDialog() {
		DialogUtil dialogUtil = new DialogUtil(customActivity);
		dialogUtil.setMessage("亲,该功能需要先激活用户");
		dialogUtil.setPositiveButton("激  活");
		dialogUtil.setCancelButton("不激活");
		dialogUtil.setDialogListener(new DialogListener() {

			@Override
			public void positive(Dialog dialog) {
				customActivity.gotoActiveActivity();
				dialog.dismiss();
			}

			@Override
			public void cancel(Dialog dialog) {
				dialog.dismiss();
			}

		});
		dialogUtil.showDialog();
	}

	/**
	 * Reads the same preference file and isActivated key that the launch controller checks; a
	 * missing key counts as not activated.
	 */
	protected boolean getActiveState() {
		return customActivity.getSharedPreferences("ELearning", Activity.MODE_PRIVATE).getBoolean(
				"isActivated", false);
	}

	/**
	 * Both checks compare the running package name with a fixed constant declared below.
	 */
	protected boolean isZjqs() {
		return PACKAGE_ZJQS.equals(customActivity.getPackageName());
	}

	protected boolean isZsdx() {
		return PKG_ZSDX.equals(customActivity.getPackageName());
	}

	private static final String PACKAGE_ZJQS = "edu.www.zjjy";
	private static final String PKG_ZSDX = "edu.www.zsdx";
}
