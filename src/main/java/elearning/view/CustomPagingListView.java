package elearning.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with one header row for pull-to-refresh (onUpdateLast) and one footer row that asks for
 * the next page (onUpdateMore) when it comes into view; the footer is blank except while a page loads (a list
 * that does not page, like My courses, shows no "more"). Item positions therefore start at 1.
 */
public class CustomPagingListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnUpdateListener {
		void onUpdateMore();

		void onUpdateLast();
	}

	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private TextView header;
	private TextView footer;
	private int headerHeight;
	private int state = DONE;
	private boolean isLoadingMore = false;
	private boolean footerVisible = false;
	private boolean isTracking = false;
	private float startY;
	private OnUpdateListener listener;

	public CustomPagingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = createRow(context);
		footer = createRow(context);
		header.setText("下拉刷新");
		// Measured once with unspecified specs to get the header's natural height; a top padding
		// of minus that height hides the header.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		setHeaderPadding(-headerHeight);
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	private TextView createRow(Context context) {
		TextView row = new TextView(context);
		row.setGravity(Gravity.CENTER);
		row.setPadding(0, 20, 0, 20);
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		return row;
	}

	private void setHeaderPadding(int top) {
		// 20 is the row's normal vertical padding. top shifts it, so -headerHeight hides the row
		// and 0 shows it in full.
		header.setPadding(0, top + 20, 0, 20);
	}

	public void setOnRefreshListener(OnUpdateListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the header as refreshing; the caller starts the reload itself.
	 */
	public void updateLastState() {
		state = REFRESHING;
		header.setText("正在刷新...");
		setHeaderPadding(0);
	}

	public void onUpdateLastComplete() {
		state = DONE;
		header.setText("下拉刷新");
		setHeaderPadding(-headerHeight);
	}

	public void onUpdateMoreComplete() {
		isLoadingMore = false;
		footer.setText("");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Tracking begins on DOWN, or on the first MOVE once the header row is first visible,
			// so a pull that starts mid-list counts from the top.
			if (!isTracking && getFirstVisiblePosition() == 0) {
				isTracking = true;
				startY = ev.getY();
			}
			if (isTracking && state != REFRESHING) {
				// Halved, so the header follows the finger at half speed. A 200 px drag with a 60
				// px header gives pull 100, past the header, so RELEASE.
				int pull = (int) ((ev.getY() - startY) / 2);
				if (pull > 0) {
					state = pull >= headerHeight ? RELEASE : PULL;
					header.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
					setHeaderPadding(pull - headerHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTracking = false;
			if (state == RELEASE) {
				updateLastState();
				if (listener != null) {
					listener.onUpdateLast();
				}
			} else if (state == PULL) {
				onUpdateLastComplete();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Asks for more once each time the footer comes into view (also when a short or empty list
	 * shows it), and not while a request is still running.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the header and footer rows, so this is true once the footer row
		// is on screen.
		boolean visible = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (visible && !footerVisible && !isLoadingMore && listener != null) {
			isLoadingMore = true;
			footer.setText("正在加载...");
			post(new Runnable() {
				public void run() {
					listener.onUpdateMore();
				}
			});
		}
		footerVisible = visible;
	}
}
