package elearning.component;

import android.os.Handler;
import android.os.Message;

import elearning.constants.Constant;
import elearning.entity.SemesterOption;
import elearning.view.Page;
import elearning.view.SemesterOptionView2;

import java.util.List;

/**
 * Drop-down list over a page (SemesterOptionView2). Picking a row closes it and calls
 * onItemClick with the row position; tapping the backdrop only closes it.
 */
public abstract class BaseDropDown {
	private SemesterOptionView2.LoadingView dropDownView;
	private boolean isShow = false;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message from the view means it has closed. Only CHECK carries a row, as an
			// Integer in msg.obj.
			isShow = false;
			if (msg.what == Constant.DropDownList.CHECK) {
				onItemClick((Integer) msg.obj);
			}
		}
	};

	public BaseDropDown(Page page, List<SemesterOption> dataList) {
		// The view is made once per drop-down; show and close reuse it.
		dropDownView = SemesterOptionView2.getIntance().make(page, dataList, handler);
	}

	protected abstract void onItemClick(int position);

	public void show() {
		dropDownView.show();
		isShow = true;
	}

	public void close() {
		dropDownView.hide();
		isShow = false;
	}

	public boolean isShow() {
		return isShow;
	}
}
