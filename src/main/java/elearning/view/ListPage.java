/*
 * Base for list pages whose update tasks report network errors, empty results and message clearing
 * back to the page. The page then picks a short toast when the list already has data, and the
 * full-page error component when it has none.
 */
package elearning.view;

import elearning.CustomActivity;
import elearning.util.ToastUtil;
import elearning.view.page.component.ErrorMsgComponent;

import ufs.page.base.BaseUpdateTask;

public abstract class ListPage extends Page {
	public static int PAGE_SIZE = 20;
	public static String NO_MORE_PAGE = "已经是最后一页";
	protected ErrorMsgComponent mErrComponent;

	protected abstract boolean hasData();

	public abstract class UpdateTask<T> extends BaseUpdateTask<T> {

		protected UpdateTask() {
		}

		@Override
		protected void showNetworkError() {
			ListPage.this.showNetworkError();
		}

		protected void showEmptyList(boolean isUpdateLast) {
			ListPage.this.showEmptyList(isUpdateLast);
		}

		protected void clearMsg() {
			ListPage.this.clearMsg();
		}

	}

	protected String getEmptyLastMsg() {
		return "没有新数据";
	}

	protected String getEmptyMoreMsg() {
		return "没有更多数据";
	}

	protected void showNetworkError() {
		// With data already shown the list stays and only a toast appears; otherwise the error
		// component takes over the page.
		if (hasData()) {
			ToastUtil.toast(customActivity, "无网络 请稍后重试");
		} else {
			mErrComponent.showNetworkError();
		}
	}

	protected void showEmptyList(boolean isUpdateLast) {
		if (hasData()) {
			// true picks the text for refreshing the latest items, false the text for loading
			// more; subclasses may override either.
			String msg = isUpdateLast ? getEmptyLastMsg() : getEmptyMoreMsg();
			ToastUtil.toast(customActivity, msg);
		} else {
			mErrComponent.showEmptyList();
		}
	}

	protected void clearMsg() {
		// mErrComponent is never assigned in this class, so a subclass must set it before any task
		// reports back.
		mErrComponent.clearMsg();
	}

	public ListPage(CustomActivity customActivity) {
		super(customActivity);
	}
}
