/*
 * Web view that tells a listener when to show or hide a title bar as the page moves. Reaching the
 * top posts a show request. An upward swipe of more than ten pixels, while the page is scrolled
 * past the title bar height, asks for the title to be hidden.
 */
package elearning.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.feifanuniv.elearningmain.R;

import java.util.Date;

public class CustomWebView extends WebView {

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private static int TOP_POSITION = 0;
	private static int MIN_SLOP = 10;

	private Handler showTitleDelayHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// 只有最后一次发出的消息且位置在顶端时才显示标题
			if (CustomWebView.this.getScrollY() == TOP_POSITION) {
				if (msg.what == lastDate) {
					if (CustomWebView.this.mScrollChangedListener != null) {
						mScrollChangedListener.showTitle();
					}
				}
			}
		}
	};

	/**
	 * Stamp of the most recent show request, compared against msg.what in the handler.
	 */
	private int lastDate = 0;

	public void addShowTitleDelayTask(int lastDate) {
		this.lastDate = lastDate;
		showTitleDelayHandler.sendEmptyMessage(lastDate);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (getScrollY() == TOP_POSITION) {
			// The stamp is the current second of the minute, 0 to 59, so requests made within the
			// same second share a stamp.
			addShowTitleDelayTask(new Date().getSeconds());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		// Forces a redraw and a new layout pass after every size change.
		invalidate();
		requestLayout();
	}

	private int mBeginPosY;

	private int mEndPosY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mBeginPosY = (int) event.getY();
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			mEndPosY = (int) event.getY();

			// A finger moving up makes the begin Y larger than the end Y: down at 300 and up at
			// 280 gives 20, which is above the slop of 10.
			if (mBeginPosY - mEndPosY > MIN_SLOP && mScrollChangedListener != null
					&& getScrollY() > getResources().getDimensionPixelSize(R.dimen.titlebar_height)) {
				mScrollChangedListener.hideTitle();
			}
		}
		// The event always reaches the base class, so the swipe check never blocks normal
		// scrolling.
		return super.onTouchEvent(event);
	}

	private OnScrollChangedListener mScrollChangedListener;

	public void setOnScrollChangedListener(OnScrollChangedListener scrollChangedListener) {
		mScrollChangedListener = scrollChangedListener;
	}

	public interface OnScrollChangedListener {
		public void hideTitle();

		public void showTitle();
	}
}
