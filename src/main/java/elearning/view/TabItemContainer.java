/*
 * A horizontal bar of tabs that keeps exactly one tab highlighted and reports changes. init()
 * builds one equally weighted TabItemView per TabItem. It then selects either the flagged default
 * tab or the tab that was current before, by simulating a click. The click handler is the only
 * place that changes the selection. Picking a new tab unhighlights the old one, notifies the
 * listener and starts an event list for the new id. Clicking the current tab only refreshes its
 * highlight.
 */
package elearning.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import elearning.data.EventManager;
import elearning.entity.TabItem;

/**
 * 页签包含器
 */
public class TabItemContainer extends LinearLayout {

	private Context context;
	/**
	 * 0 means no tab has been selected yet; once a tab is picked, this keeps its id across a later
	 * init().
	 */
	public int currentTabItemId = 0;
	private TabItemView currentTabItemView;
	/**
	 * Comes from the last item flagged Default; if none is flagged, it keeps its earlier value.
	 */
	public int defaultTabItemId; // 默认页签id

	public OnTabChangedListener onTabChangedListener;

	public TabItemContainer(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
	}

	public TabItemView getcurrentTabItemView(){
		return currentTabItemView;
	}
	/**
	 * Tabitem转变事件
	 */
	public static interface OnTabChangedListener {

		public void changed(int id);
	}

	/**
	 * 页签切换事件监听器
	 */
	public void setOnTabChangedListener(OnTabChangedListener l) {
		onTabChangedListener = l;
	}

	/**
	 * 加载默认页签
	 */
	public void loadDefault() {
		setPressed(defaultTabItemId);
	}

	/**
	 * 设置页签点击
	 * 
	 * @param id
	 *            点击页签ID
	 */
	public void setPressed(int id) {
		// Finds the child with a matching id and runs its click listener through performClick(),
		// so the selection goes through the same logic as a real tap. Every child is assumed to be
		// a TabItemView.
		TabItemView tabItemView;
		for (int i = 0; i < getChildCount(); i++) {
			tabItemView = (TabItemView) getChildAt(i);
			if (tabItemView.getId() == id) {
				tabItemView.performClick();
			}
		}
	}

	/**
	 * 初始化页签
	 * 
	 * @param tabItems
	 *            页签信息
	 */
	public void init(TabItem[] tabItems) {
		if (tabItems == null)
			return;

		removeAllViews();

		// -1 is MATCH_PARENT; with weight 1 each tab takes an equal share of the bar.
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(-1, -1);
		l.weight = 1;
		l.gravity = Gravity.CENTER;

		for (int i = 0; i < tabItems.length; i++) {
			TabItem tabItem = tabItems[i];
			TabItemView tabItemView = generateTabItemView(tabItem);
			if (tabItem.Default) {
				defaultTabItemId = tabItem.Id;
			}
			addView(tabItemView, l);
		}

		// After a rebuild the old id is pressed again. Because it already equals currentTabItemId,
		// the click takes the same-tab branch: it highlights the new view without notifying the
		// listener.
		if (currentTabItemId == 0) {
			loadDefault();
		} else {
			setPressed(currentTabItemId);
		}

	}

	/**
	 * 生成TabItemView
	 * 
	 * @param tabItem
	 *            页签信息
	 * @return TabItemView
	 */
	private TabItemView generateTabItemView(TabItem tabItem) {
		TabItemView tabItemView = new TabItemView(context);
		tabItemView.setId(tabItem.Id);
		tabItemView.init(tabItem);
		tabItemView.setClickable(true);
		tabItemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the TabItem set in TabItemView.init().
				TabItem mTabItem = (TabItem) v.getTag();
				if (currentTabItemId == mTabItem.Id) {
					currentTabItemView = (TabItemView) v;
					currentTabItemView.pressed();
					return;
				}

				currentTabItemId = mTabItem.Id;
				if (currentTabItemView != null) {
					currentTabItemView.unpressed();
				}
				currentTabItemView = (TabItemView) v;
				currentTabItemView.pressed();
				if (onTabChangedListener != null) {
					onTabChangedListener.changed(mTabItem.Id);
				}
				collectInfo(currentTabItemId);
			}
		});
		return tabItemView;
	}
	
	/**
	 * Every tab change starts a new event list named after the tab id; ids 1 and 2 also start a
	 * named event.
	 */
	private void collectInfo(int id) {
		EventManager.getInstance().startNewEventList(String.valueOf(id));
		switch (id) {
		case 1:
			EventManager.getInstance().startEvent("study", "major", "");
			break;
		case 2:
			EventManager.getInstance().startEvent("affairs", null, null);
			break;
		}
	}
}
