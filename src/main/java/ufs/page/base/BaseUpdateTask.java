/*
 * Drives pull-to-refresh and load-more paging for a list of T. update checks the network, then a
 * scheduled WorkerTask asks the subclass for a page and posts the result to a Handler, whose
 * messages replace or merge the held list, call refresh or the error hooks, and each end with
 * finishLoad. isLoading keeps one load in flight at a time, and currentPageNum is shared by the
 * task and the Handler.
 */
package ufs.page.base;

import android.os.Handler;
import android.os.Message;

import elearning.NetworkReceiver;
import elearning.util.ListUtil;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Discreption: 下拉刷新逻辑 <br>
 */
public abstract class BaseUpdateTask<T> {
	private static final int MSG_NETWORK_ERROR = 0;
	private static final int MSG_UPLOAD_LAST_ERROR = 1;
	private static final int MSG_UPLOAD_MORE_ERROR = 2;
	private static final int MSG_UPLOAD_LAST = 3;
	private static final int MSG_UPLOAD_MORE = 4;
	private static final int START_INDEX = 0;
	private List<T> resourceList = new ArrayList<>();
	private int currentPageNum = START_INDEX;
	private boolean isLoading;
	private int mRepeatNum = 0;

	/**
	 * Built with no Looper argument, so it binds to the thread that creates this task, and all
	 * list changes and hooks run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NETWORK_ERROR:
				showNetworkError();
				break;
			case MSG_UPLOAD_LAST_ERROR:
				showEmptyList(true);
				break;
			case MSG_UPLOAD_MORE_ERROR:
				showEmptyList(false);
				break;
			case MSG_UPLOAD_LAST:
				updateLast((List<T>) msg.obj);
				break;
			case MSG_UPLOAD_MORE:
				updateMore((List<T>) msg.obj);
				break;
			}
			finishLoad();

			// A failed load-more steps the page back so a retry asks for the same page: after page
			// 2 comes back empty the counter returns to 1, and the next load-more requests 2
			// again.
			if (msg.what == MSG_UPLOAD_MORE_ERROR && currentPageNum > 0)
				currentPageNum--;
		};
	};

	public final void update(final boolean isUpdateLast) {
		if (isLoading)
			return;
		isLoading = true;
		clearMsg();
		// With no network, checkNet has already cleared isLoading and queued the error, so nothing
		// is scheduled.
		if (checkNet())
			return;
		ThreadProvider.getInstance().scheduleTask(new WorkerTask() {
			@Override
			public void run() {
				currentPageNum = isUpdateLast ? START_INDEX : currentPageNum + 1;
				List<T> temp = getResourceList(currentPageNum);
				if (ListUtil.isEmpty(temp))
					detailEmpty(isUpdateLast);
				else
					callback(isUpdateLast, temp);
				// Cleared on the task's thread right after posting, so a new update can start
				// before the Handler applies this result.
				isLoading = false;
			}
		});
	}
	
	public int getRepeatNum(){
		return mRepeatNum;
	}

	/**
	 * Keeps the caller's list itself, so later merges change that same list in place before
	 * refresh.
	 */
	protected void bindData(List<T> list) {
		resourceList = list;
	}

	protected void specailStep(List<T> resourceList) {
	}

	protected abstract boolean isSame(T newItem, T existingItem);

	protected abstract void clearMsg();

	protected abstract void finishLoad();

	protected abstract void refresh();

	protected abstract List<T> getResourceList(int currentPageNum);

	protected abstract void showNetworkError();

	protected abstract void showEmptyList(boolean isUpdateLast);

	private void detailEmpty(boolean isUpdateLast) {
		handler.sendEmptyMessage(isUpdateLast ? MSG_UPLOAD_LAST_ERROR : MSG_UPLOAD_MORE_ERROR);
	}

	/**
	 * 
	 * @Method: checkNet
	 * @Description: 检查网络是否可用
	 */
	private boolean checkNet() {
		boolean isError = isNetError();
		if (isError) {
			handler.sendEmptyMessageDelayed(MSG_NETWORK_ERROR, 800);
			isLoading = false;
		}
		return isError;
	}

	private void updateLast(List<T> list) {
	    mRepeatNum = 0;
		if (resourceList == null)
			resourceList = new ArrayList<>();
		resourceList.clear();
		resourceList.addAll(list);
		specailStep(resourceList);
		refresh();
	}

	private void updateMore(List<T> list) {
		if (resourceList == null)
			resourceList = new ArrayList<>();
		// Drops incoming items matching any held one, counting each in mRepeatNum, which only
		// updateLast resets; the passed list is edited, so its iterator must support remove.
		if (!ListUtil.isEmpty(resourceList)) {
			Iterator<T> incoming = list.iterator();
			while (incoming.hasNext()) {
				T newItem = incoming.next();
				Iterator<T> existing = resourceList.iterator();
				while (existing.hasNext()) {
					T existingItem = existing.next();
					if (isSame(newItem, existingItem)) {
						incoming.remove();
						mRepeatNum++;
						break;
					}
				}
			}
		}
		resourceList.addAll(list);
		specailStep(resourceList);
		refresh();
	}

	private boolean isNetError() {
		return !NetworkReceiver.isNetworkAvailable();
	}

	private void callback(boolean isUpdateLast, List<T> temp) {
		Message msg = handler.obtainMessage();
		msg.what = isUpdateLast ? MSG_UPLOAD_LAST : MSG_UPLOAD_MORE;
		msg.obj = temp;
		handler.sendMessage(msg);
	}
}
