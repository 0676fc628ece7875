/*
 * Shows one info's icon and text in an indented grey row. The info is kept so that refresh can
 * show it again after its icon or text fields change.
 */
package elearning.view.page.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.entity.ImgTextBtnInfo;

/**
 * ImgTextBtn下展开的子按钮: 一行图标和文字, 点击由ChildContainer交给容器打开
 */
public class ImgTextBtnChild extends LinearLayout {

	private ImgTextBtnInfo mInfo;
	private ImageView mIcon;
	private TextView mText;

	public ImgTextBtnChild(Context context, ImgTextBtnInfo imgTextBtnInfo) {
		super(context);
		mInfo = imgTextBtnInfo;
		int margin = getResources().getDimensionPixelSize(R.dimen.itb_margin);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 需要横向间距的子按钮向右缩进
		setPadding(mInfo.isNeedMargin() ? margin * 4 : margin, margin, margin, margin);
		setBackgroundColor(getResources().getColor(R.color.gray_f5));
		mIcon = new ImageView(context);
		addView(mIcon);
		mText = new TextView(context);
		mText.setTextColor(getResources().getColor(R.color.text));
		mText.setPadding(margin, 0, 0, 0);
		addView(mText);
		// Runs last, after both views exist, because refresh writes into them.
		refresh();
	}

	/**
	 * 按配置项当前的图标和文字重新显示
	 */
	public void refresh() {
		mIcon.setImageResource(mInfo.resIcon);
		mText.setText(mInfo.Text);
	}
}
