/*
 * One tab cell, inflated from the tabitem layout, that shows an icon and a label from a TabItem.
 * It can switch between idle and pressed looks, and each look uses its own icon, text colour and
 * background colour. init() must run before pressed() or unpressed(), because it creates the child
 * views and stores the TabItem.
 */
package elearning.view;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.entity.TabItem;

/**
 * 页签
 */
public class TabItemView extends RelativeLayout {

	private TextView textView;
	private ImageView icon;

	public Context context;
	private TabItem tabItem;

	public String getName() {
		// Returns an empty string until init() has set up the label.
		if ((textView != null) && (textView.getText() != null)) {
			return (String) textView.getText();
		}
		return "";
	}

	public TabItemView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 初始化Tab
	 */
	public void init(TabItem mTabItem) {
		tabItem = mTabItem;
		// The container's click handler reads this tag to get the tab's TabItem.
		setTag(mTabItem);
		
		LayoutInflater.from(context).inflate(R.layout.tabitem, this);
		icon = (ImageView) findViewById(R.id.tabitem_icon);
		icon.setImageResource(tabItem.resIcon);
		
		textView = (TextView) findViewById(R.id.tabitem_text);
		textView.setText(tabItem.Name);
		textView.setTextColor(getResources().getColor(tabItem.resTextColor));

		isPortrait();
		// Every tab starts in the idle look; the container highlights the selected one afterwards.
		unpressed();
	}

	/**
	 * 页签被点击
	 */
	public void pressed() {
		icon.setImageResource(tabItem.resIconPressed);
		textView.setTextColor(getResources().getColor(tabItem.resTextColorPressed));
		setBackgroundColor(getResources().getColor(tabItem.resBgPressed));
	}

	/**
	 * 页签未被点击
	 */
	public void unpressed() {
		icon.setImageResource(tabItem.resIcon);
		textView.setTextColor(getResources().getColor(tabItem.resTextColor));
		setBackgroundColor(getResources().getColor(tabItem.resBg));
	}
	
	/**
	 * Reads the orientation from the current resource configuration, not from a
	 * configuration-change callback.
	 */
	private boolean isPortrait() {
		Configuration newConfig = getResources().getConfiguration();
		return newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
	}
}
