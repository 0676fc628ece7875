/*
 * Lists push notifications in pages of 20, filtered by a type chosen from the title-bar drop-down.
 * Each type gets one UpdateMsgTask, kept in updateMsgTaskMap. show switches curType, makes that
 * task's list the one the adapter reads, and loads the first page only if the list is still empty.
 * Pull-to-refresh and load-more on the list call back into the task for curType. Tapping a row
 * stores it in the static message field and opens the detail page, which reads and clears it.
 */
package elearning.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.CustomActivity;
import elearning.component.BaseDropDown;
import elearning.constants.PageIdBase.NotificationPageId;
import elearning.entity.LineMessage;
import elearning.entity.LineMsgGetterManager;
import elearning.entity.SemesterOption;
import elearning.util.DateUtil;
import elearning.util.ListUtil;
import elearning.view.CustomPagingListView;
import elearning.view.ListPage;
import elearning.view.TitleBarStyle;
import elearning.view.page.component.ErrorMsgComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PushMessagePage extends ListPage {
	private CustomPagingListView listView;
	private BaseAdapter adapter;
	private int curType;
	private BaseDropDown mDropdown;
	private static final int DEFAULT_POSITION = 0;
	/**
	 * Parallel to typeIds: a drop-down position indexes both arrays, and initTypeName maps a
	 * message's type to the name at the same index.
	 */
	public String[] typeNames = { "全部", "系统通知", "作业", "考试", "成绩", "学习事务",
			"学位统考报考", "毕业申报", "毕业论文", "毕业答辩" };
	public int[] typeIds = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };

	/**
	 * Not owned by the page: UpdateMsgTask.refresh swaps in the active task's list, so the adapter
	 * reads the type currently being shown.
	 */
	private List<LineMessage> currentLineMessages = new ArrayList<LineMessage>();
	private LineMsgGetterManager mLineGetterManager;
	/**
	 * Keyed by type id, so each type keeps its loaded pages and switching back to it does not
	 * reload them.
	 */
	private HashMap<Integer, UpdateMsgTask> updateMsgTaskMap = new HashMap<Integer, UpdateMsgTask>();
	/**
	 * Static handoff to PushMessageDetailPage. It is cleared on construction so a stale pick from
	 * an earlier page instance is not shown.
	 */
	public static LineMessage message;

	public PushMessagePage(CustomActivity customActivity) {
		super(customActivity);
		setFirstPage(true);
		message = null;
		initTitle();
		initManager(customActivity);
		initView(customActivity);
		// Needs listView and the manager from the calls above. initDropDown must still run before
		// onBackKeyDown or missFocus, which use mDropdown.
		show(DEFAULT_POSITION);
		initDropDown();
	}

	@Override
	public boolean onBackKeyDown() {
		boolean rs = false;
		// An open drop-down consumes the back key; back reaches the base page only when the
		// drop-down is closed.
		if (mDropdown.isShow()) {
			mDropdown.close();
			closeBoard();
			rs = true;
		} else {
			rs = super.onBackKeyDown();
		}
		return rs;

	}

	private void initDropDown() {
		List<SemesterOption> options = new ArrayList<SemesterOption>();
		for (String type : typeNames) {
			options.add(new SemesterOption(R.drawable.drop_down_icon, type));
		}
		mDropdown = new BaseDropDown(this, options) {

			@Override
			protected void onItemClick(int position) {
				PushMessagePage.this.show(position);
				// The same position indexes typeNames, so the title matches the filter that show
				// applied.
				titleBarStyle.centerElementBody = typeNames[position];
				updateTitleBar();
			}
		};
	}

	@Override
	public boolean onRightDropDown() {
		mDropdown.show();
		return super.onRightDropDown();
	}

	private void initView(CustomActivity customActivity) {
		LayoutInflater.from(customActivity).inflate(R.layout.push_message, this);
		mErrComponent = new ErrorMsgComponent(customActivity, this);

		listView = (CustomPagingListView) findViewById(R.id.push_message_listview);

		adapter = new BaseAdapter() {
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled. A new row inflates the layout once and caches its views in a
				// ViewHolder tag, so reused rows skip the findViewById calls.
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(customActivity).inflate(R.layout.listview_item_1, null);
					holder = new ViewHolder();
					holder.title = (TextView) convertView.findViewById(R.id.listview_item_1_text);
					holder.date = (TextView) convertView.findViewById(R.id.listview_item_1_date);
					holder.type = (TextView) convertView.findViewById(R.id.type);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				LineMessage item = currentLineMessages.get(position);
				holder.title.setText(item.title);
				holder.date.setText(DateUtil.getDateFromMillis(item.publishedTime));
				holder.type.setText("【" + item.typeName + "】");
				int toStatus = customActivity.getResources().getColor(
						item.hasRead ? R.color.message_read
								: R.color.message_unread);
				holder.type.setTextColor(toStatus);
				holder.type.setVisibility(View.VISIBLE);
				return convertView;
			}

			public long getItemId(int position) {
				return position;
			}

			public Object getItem(int position) {
				return currentLineMessages.get(position);
			}

			public int getCount() {
				return currentLineMessages.size();
			}
		};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list has a header row, so positions start at 1
				message = currentLineMessages
						.get(position - 1);
				customActivity.openNewPage(NotificationPageId.PUSH_MESSAGE_DETAIL);
			}
		});
		listView.setOnRefreshListener(new CustomPagingListView.OnUpdateListener() {

			@Override
			public void onUpdateMore() {
				// When no further page is expected, the footer is still told the load is complete
				// so the list leaves its loading state.
				if (canLoadMore()) {
					updateDate(curType, false);
				} else {
					listView.onUpdateMoreComplete();
				}
			}

			@Override
			public void onUpdateLast() {
				updateDate(curType, true);
			}

		});
		listView.setAdapter(adapter);
	}

	private boolean canLoadMore() {
		// A full last page means more may exist, so the total must be a multiple of the page size
		// 20. For example, 40 loaded allows another page but 35 does not. getTotalSize adds the
		// task's repeat count, so 38 shown plus 2 repeats still counts as 40.
		return !ListUtil.isEmpty(currentLineMessages)
				&& getTotalSize() % 20 == 0;
	}

	private int getTotalSize() {
		int repeatNum = 0;
		UpdateMsgTask tempTask = updateMsgTaskMap.get(curType);
		if (tempTask != null) {
			repeatNum = tempTask.getRepeatNum();
		}
		return currentLineMessages.size() + repeatNum;
	}

	private void initManager(CustomActivity customActivity) {
		mLineGetterManager = LineMsgGetterManager.getInstance(customActivity);
	}

	private void initTitle() {
		title = "通知";
		titleBarStyle = new TitleBarStyle(title);
		titleBarStyle.rightElementStyle = TitleBarStyle.RIGHT_DROPDOWN;
	}

	/**
	 * Requires a task for typeId to already be in the map; show creates it before any load.
	 */
	private void updateDate(int typeId, boolean isUpdateLast) {
		UpdateMsgTask updateNoticeTask = updateMsgTaskMap.get(typeId);
		updateNoticeTask.update(isUpdateLast);
	}

	@Override
	public void receiveFocus() {
		// Only redraws the rows, so read colors changed on the detail page appear; nothing is
		// reloaded.
		refresh();
	}

	@Override
	public void missFocus() {
		mDropdown.close();
	}

	@Override
	public boolean isSingle() {
		return true;
	}

	private void show(int position) {
		curType = typeIds[position];
		// Tasks are created on first selection of a type and reused after that.
		UpdateMsgTask task = updateMsgTaskMap.get(curType);
		if (task == null) {
			task = new UpdateMsgTask(curType);
			updateMsgTaskMap.put(curType, task);
		}
		// Points the adapter at this task's list before deciding whether to load.
		task.refresh();
		// An empty list puts the list view into its refreshing state and fetches the first page; a
		// list already loaded is shown as is.
		if (ListUtil.isEmpty(task.lineMsgList)) {
			listView.updateLastState();
			updateDate(curType, true);
		} else {
			clearMsg();
		}
	}

	private void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void initTypeName(LineMessage lineMsg) {
		int index = 0;
		// Scans every id; a type that matches none leaves typeName as it was.
		for (int id : typeIds) {
			if (id == lineMsg.type) {
				lineMsg.typeName = typeNames[index];
			}
			index++;
		}
	}

	class ViewHolder {
		TextView title;
		TextView date;
		TextView type;
	}

	@Override
	protected boolean hasData() {
		return !ListUtil.isEmpty(currentLineMessages);
	}

	@Override
	protected String getEmptyLastMsg() {
		return "没有新通知";
	}

	@Override
	protected String getEmptyMoreMsg() {
		return "没有更多通知";
	}

	class UpdateMsgTask extends
			UpdateTask<LineMessage> {
		/**
		 * Handed to the base class through bindData in the constructor. refresh then publishes
		 * this same instance as currentLineMessages, so items added to it appear on the next
		 * notifyDataSetChanged.
		 */
		private List<LineMessage> lineMsgList = new ArrayList<LineMessage>();
		private int typeId;

		UpdateMsgTask(int typeId) {
			super();
			this.typeId = typeId;
			bindData(lineMsgList);
		}

		@Override
		protected void finishLoad() {
			// Stops both the refresh header and the load-more footer, whichever load ran.
			listView.onUpdateLastComplete();
			listView.onUpdateMoreComplete();

		}
		@Override
		protected void specailStep(List<LineMessage> newDatas) {
			// Fills typeName on each new item from its type before the item reaches the list.
			if (!ListUtil.isEmpty(newDatas)) {
				for (LineMessage line : newDatas) {
					initTypeName(line);
				}
			}
		}

		@Override
		protected List<LineMessage> getResourceList(int currentPageNum) {
			Bundle params = new Bundle();
			params.putString("TypeId", typeId + ""); // 0为全部
			params.putString("PageIndex",
					currentPageNum + "");
			// 20 is also the divisor canLoadMore uses to judge whether a page came back full.
			mLineGetterManager.setPageSize(20);
			return mLineGetterManager.getDataFromServer(params);
		}

		@Override
		protected boolean isSame(LineMessage t1, LineMessage t2) {
			// Two messages with the same id count as the same message.
			return t2.id == t1.id;
		}

		@Override
		protected void refresh() {
			currentLineMessages = lineMsgList;
			adapter.notifyDataSetChanged();
		}

	}

}
