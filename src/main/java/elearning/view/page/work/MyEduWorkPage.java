/*
 * Lists work items and opens the detail page for the item that is tapped. On focus with an empty
 * list, update schedules a worker task that fetches the list, preferring server data. The task
 * posts the result to a handler with what 1 for a non-empty result, or 0 for null or empty. The
 * handler swaps the list field for the result. It then refreshes the adapter, or shows a network
 * or empty message depending on connectivity. A tap stores the item in the static
 * currentMyEduWork, which the item page reads on focus.
 */
package elearning.view.page.work;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.feifanuniv.elearningmain.R;

import elearning.CustomActivity;
import elearning.NetworkReceiver;
import elearning.constants.PageIdBase.WorkPageId;
import elearning.entity.MyEduWork;
import elearning.entity.MyEduWorkManager;
import elearning.util.ListUtil;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;
import elearning.view.ListPage;
import elearning.view.TitleBarStyle;
import elearning.view.page.component.ErrorMsgComponent;
import elearning.view.page.work.component.MyEduWorkItemView;

import java.util.ArrayList;
import java.util.List;

public class MyEduWorkPage extends ListPage {
	
	private List<MyEduWork> myEduWorkList = new ArrayList<MyEduWork>();
	public BaseAdapter adapter;
	public ListView listView;
	
	/**
	 * Static so the item page can read the tapped item without it being passed; it holds the last
	 * item clicked.
	 */
	public static MyEduWork currentMyEduWork;
	
	/**
	 * The handler is bound to the thread that built the page, so the list field and adapter change
	 * there and not on the worker thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Assigned for what 0 as well, so a null or empty result replaces the old list and
			// getCount then returns 0.
			myEduWorkList = (List<MyEduWork>) msg.obj;
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			case 0:
				// Reached only for a null or empty result; connectivity decides which of the two
				// texts mErrComponent shows.
				if(!NetworkReceiver.isNetworkAvailable()){
					showNetworkError();
				} else {
					showEmptyList(true);
				}
			
			default:
				break;
			}
		}
	};
	
	
	public MyEduWorkPage(CustomActivity customeActivity) {
		super(customeActivity);
		
		this.setFirstPage(true);
		
		titleBarStyle = new TitleBarStyle("我的教务");
		
		LayoutInflater.from(customActivity).inflate(R.layout.my_edu_work_view, this);

		// Empty hook called before the list view is looked up; subclasses can override it.
		initFuction();

		listView = (ListView)findViewById(R.id.edu_work_listView);
		initErrorMsgComponent(customeActivity);
		
		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View v, ViewGroup arg2) {
				// A new row view is built for every position and the convertView argument v is not
				// reused.
				return new MyEduWorkItemView(customActivity, myEduWorkList.get(position), position);
			}

			@Override
			public long getItemId(int id) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return myEduWorkList.get(position);
			}

			@Override
			public int getCount() {
				// The list field is replaced with the worker thread's result, so the count guards
				// against a null result.
				return myEduWorkList == null ? 0 : myEduWorkList.size();
			}
		};
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				
				// Sets the static item before opening the item page, because that page's
				// receiveFocus reads it straight away.
				currentMyEduWork = myEduWorkList.get(position);
				customActivity.openNewPage(WorkPageId.MY_WORK_ITEM);
			}
		});
		this.listView.setAdapter(adapter);
	}
	
	protected void initFuction(){
	}

	private void initErrorMsgComponent(CustomActivity customeActivity) {
		// Gives the component the texts it shows for an empty list and for a network error.
		mErrComponent = new ErrorMsgComponent(customeActivity, this);
		mErrComponent.setEmptyMsg(customeActivity.getString(R.string.list_empty_data_work));
		mErrComponent.setNetErrorMsg(customeActivity.getString(R.string.list_network_error_work));
	}


	@Override
	public void receiveFocus() {
		// Fetches only when nothing is loaded yet, so returning to this page keeps the current
		// list without a new request.
		if(myEduWorkList == null || myEduWorkList.size() == 0) {
			update();
		}
	}
	
	private void update(){
		// Clears any message left from an earlier attempt before the fetch starts.
		this.clearMsg();
		ThreadProvider.getInstance().scheduleTask(new WorkerTask() {
			@Override
			public void run() {
				showLoadingView(null);
				// Prefers server data; the handler replaces the whole list field; the result may be null.
				List<MyEduWork> result = new MyEduWorkManager(customActivity).getDataServerPriority(null);
				
				if (result == null || result.size() == 0) {
					// The what value tells the handler which branch to take: 0 for a null or empty
					// result, 1 otherwise.
					handler.obtainMessage(0, result).sendToTarget();
				} else {
					handler.obtainMessage(1, result).sendToTarget();
				}
				// Runs on the worker thread after both possible messages are sent.
				hideLoadingView();
			}
		});
	}

	class UpdateWorkTask extends UpdateTask<MyEduWork> {
        
		UpdateWorkTask() {
			bindData(myEduWorkList);
		}

		@Override
		protected void finishLoad() {
			hideLoadingView();
		}

		@Override
		protected List<MyEduWork> getResourceList(int pageNo) {
			// Always fetches from the server, unlike update, which prefers server data; pageNo is
			// ignored, so every page asks for the same list.
			return new MyEduWorkManager(customActivity).getDataFromServer(null);
		}

		@Override
		protected boolean isSame(MyEduWork temp, MyEduWork curWork) {
			// Items with equal names count as the same; TextUtils.equals also treats two null
			// names as equal.
			return TextUtils.equals(temp.name, curWork.name);
		}
		
		@Override
		protected void refresh() {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected boolean hasData() {
		return !ListUtil.isEmpty(myEduWorkList);
	}

}
