/*
 * Builds a clickable row or tile from an ImgTextBtnInfo. The list form lays out the icon, the
 * stretching text and, when the info asks for it, a trailing arrow. The square form stacks the
 * icon over the text and never adds the arrow. A null info leaves only the padded, empty layout.
 * Containers and tests read the public fields to find the page a button opens and whether it is
 * enabled.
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
 * 图文按钮: 显示配置项的图标(resIcon)和文字(Text).
 * 列表式为一行(图标, 文字, 右侧展开按钮); 方块式图标在上文字在下. info 为 null 时是补齐用的空按钮.
 */
public class ImgTextBtn extends LinearLayout {

	public ImgTextBtnInfo imgTextBtnInfo;
	public boolean isAvailable = true;
	private ImageView mBtn;

	public ImgTextBtn(Context context, ImgTextBtnInfo imgTextBtnInfo) {
		this(context, imgTextBtnInfo, false);
	}

	public ImgTextBtn(Context context, ImgTextBtnInfo imgTextBtnInfo, boolean isSquare) {
		super(context);
		this.imgTextBtnInfo = imgTextBtnInfo;
		int margin = getResources().getDimensionPixelSize(R.dimen.itb_margin);
		setOrientation(isSquare ? VERTICAL : HORIZONTAL);
		setGravity(isSquare ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
		setPadding(margin, margin, margin, margin);
		mBtn = new ImageView(context);
		mBtn.setImageResource(R.drawable.icon_arrow);
		// Returns before any child is added, so the arrow can still take a listener but is never
		// shown.
		if (imgTextBtnInfo == null) {
			return;
		}
		// 有背景图时文字用白色
		if (imgTextBtnInfo.resBg != 0) {
			setBackgroundResource(imgTextBtnInfo.resBg);
		} else {
			setBackgroundColor(getResources().getColor(R.color.white));
		}
		ImageView icon = new ImageView(context);
		icon.setImageResource(imgTextBtnInfo.resIcon);
		addView(icon);
		TextView text = new TextView(context);
		text.setText(imgTextBtnInfo.Text);
		text.setTextColor(getResources().getColor(imgTextBtnInfo.resBg != 0 ? R.color.white : R.color.text));
		text.setGravity(Gravity.CENTER);
		text.setPadding(margin, 0, margin, 0);
		// -2 is WRAP_CONTENT. In a row the text gets width 0 and weight 1, so it fills the space
		// between the icon and the arrow.
		addView(text, isSquare ? new LayoutParams(-2, -2) : new LayoutParams(0, -2, 1));
		if (!isSquare && imgTextBtnInfo.isBtnShow()) {
			addView(mBtn);
		}
	}

	/**
	 * 不可用的按钮变淡, 点击时由容器提示
	 */
	public void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
		setAlpha(isAvailable ? 1f : 0.4f);
	}

	/**
	 * 右侧展开按钮的点击
	 */
	public void setBtnOnClickListener(OnClickListener listener) {
		mBtn.setOnClickListener(listener);
	}

	public void performBtnClick() {
		mBtn.performClick();
	}
}
