/*
 * List view that saves its scroll offset each time scrolling comes to rest and can later jump back
 * to it. It also holds a remembered checked row.
 */
package elearning.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

public class CustomListView extends ListView {

	private int scrolledX;
	private int scrolledY;

	public int lastCheckedPosition = AdapterView.INVALID_POSITION;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the idle state is recorded, so the saved offset is where the last scroll
				// stopped, not a value from mid-fling.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					scrolledX = getScrollX();
					scrolledY = getScrollY();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	public void scrollBack() {
		scrollTo(scrolledX, scrolledY);
		// After restoring, both offsets reset to 0 and the checked row to invalid, so a second
		// scrollBack with no scroll in between goes to 0,0.
		clearScrollHistory();
	}

	private void clearScrollHistory() {
		scrolledX = 0;
		scrolledY = 0;
		lastCheckedPosition = AdapterView.INVALID_POSITION;
	}

	public void setCheckedPostion(int position) {
		lastCheckedPosition = position;
	}
}
