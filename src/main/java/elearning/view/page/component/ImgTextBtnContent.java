/*
 * Inflates one expandable-list row that shows a message's time and title, with the title bolded
 * according to hasRead. Only the IMessage constructor inflates the layout and binds data. The
 * attribute constructors leave the views and message unset, so refresh and data binding need the
 * first constructor.
 */
package elearning.view.page.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.model.IMessage;

/**
 * ImgTextBtn下的展开布局的一个item项
 *
 */
public class ImgTextBtnContent extends LinearLayout {

	private TextView mTime;
	private TextView mTitle;
	private IMessage mMessage;

	public ImgTextBtnContent(Context context, IMessage iMessage) {
		super(context);
		inflate(context);
		initView(iMessage);
	}

	public ImgTextBtnContent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ImgTextBtnContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		// Re-applies the bold state; call after the message's read state changes.
		mTitle.getPaint().setFakeBoldText(mMessage.hasRead());// 设置是否加粗
	}

	/**
	 * bindView needs the inflated children, so the constructor inflates first. setData then needs
	 * both mMessage and the bound views.
	 */
	private void initView(IMessage iMessage) {
		mMessage = iMessage;
		bindView();
		setData();
		setListener();
	}

	private void setListener() {

	}

	private void setData() {
		mTime.setText(mMessage.getTime());
		mTitle.setText(mMessage.getTitle());
		mTitle.getPaint().setFakeBoldText(mMessage.hasRead());// 设置是否加粗

	}

	private void bindView() {
		mTime = (TextView) findViewById(R.id.message_time);
		mTitle = (TextView) findViewById(R.id.message_title);
	}

	private void inflate(Context context) {
		LayoutInflater.from(context).inflate(R.layout.img_text_btn_content,
				this);
	}


}
