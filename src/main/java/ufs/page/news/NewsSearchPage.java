/*
 * Provides a news search screen: the user enters keywords, picks a news type from a popup grid and
 * sets two dates, and a search then runs on a worker thread whose results come back to the UI
 * through a Handler. The chosen type is kept as its title in typeText and its id in that view's
 * tag, and the date fields hold their own text, which onClick reads when the search button is
 * pressed. The worker sends a status code of -1, 0 or 1 to the handler, which shows a tip or swaps
 * in the result list and then hides the loading view. Tapping a result stores it in
 * NewsListPage.currentNews and opens the detail page.
 */
package ufs.page.news;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.CustomActivity;
import elearning.NetworkReceiver;
import elearning.constants.PageIdBase.InfomationCenterPageId;
import elearning.util.LogUtil;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;
import elearning.view.LoadingViewManager;
import elearning.view.Page;
import elearning.view.TitleBarStyle;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ufs.entity.news.News;
import ufs.entity.news.NewsSearchManager;
import ufs.page.news.component.NewsItemView;

public class NewsSearchPage extends Page implements OnClickListener {
	public static final String TITLE_TEXT = "新闻搜索";
	/**
	 * Parallel to typeIds: the title at index i is shown for the id at index i, so both arrays
	 * must keep the same length and order (17 entries each). Index 0 is the default set in the
	 * constructor.
	 */
	public static final String[] typeTitles = new String[] { "全部", "教务", "新闻",
			"学籍", "教学", "选课", "教材", "考试", "成绩", "补考", "毕设", "作业", "其他", "统考",
			"学位", "答疑", "学费" };
	public static final String[] typeIds = new String[] { "", "1", "2", "4",
			"5", "6", "7", "11", "12", "13", "14", "16", "18", "20", "21",
			"22", "23" };

	private List<News> currentNewsList = new ArrayList<News>();
	private BaseAdapter adapter;
	private ListView listView;
	private EditText keyworkdsText;
	private TextView typeText;
	private TypeView typeView;
	private TextView subDateAText;
	private TextView subDateBText;
	private Button searchBtn;
	private String currentSearchConditions = "";
	private TextView currentDatePickerTextView;
	/**
	 * Created in a field initializer, so it is bound to the Looper of the thread that builds the
	 * page; search's worker posts here so that the list and dialogs are handled on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Codes come from search: -1 when the manager returned null, 0 for an empty list, and
			// 1 with the list in obj.
			switch (msg.what) {
			case -1:
				customActivity.showTipsDialog("服务器无响应，请稍后尝试");
				break;
			case 0:
				customActivity.showTipsDialogWithoutGoBack("找不到相关结果，请重新填写搜索条件");
				break;
			case 1:
				// Replaces the field rather than copying into it; the adapter reads
				// currentNewsList on every call, so notifyDataSetChanged picks up the new list.
				currentNewsList = (List<News>) msg.obj;
				adapter.notifyDataSetChanged();
				break;
			}
			// Runs for every code, including unknown ones, so the loading view shown in search is
			// always hidden.
			LoadingViewManager.getIntance().make(NewsSearchPage.this, null)
					.hide();
		}

	};

	public NewsSearchPage(CustomActivity activity) {
		super(activity);
		titleBarStyle = new TitleBarStyle(TitleBarStyle.STYLE_BTN, "", TitleBarStyle.STYLE_TEXT, TITLE_TEXT, TitleBarStyle.STYLE_NULL, null);
		LayoutInflater.from(customActivity).inflate(R.layout.news_search, this);

		listView = (ListView) findViewById(R.id.news_search_listview);
		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// A fresh view is built on each call and convertView is ignored; the row number
				// passed is 1-based, e.g. position 0 gives 1.
				return new NewsItemView(customActivity, position + 1,
						currentNewsList.get(position));
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return currentNewsList.size();
			}
		};
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The chosen item is handed to the detail page through this static field, so it
				// must be set before openNewPage is called.
				NewsListPage.currentNews = currentNewsList.get(arg2);
				customActivity
						.openNewPage(InfomationCenterPageId.NEWS_DETAIL);
			}
		});
		listView.setAdapter(adapter);

		keyworkdsText = (EditText) findViewById(R.id.news_search_keyworkds);
		typeText = (TextView) findViewById(R.id.news_search_type);
		subDateAText = (TextView) findViewById(R.id.news_search_date1);
		subDateBText = (TextView) findViewById(R.id.news_search_date2);
		searchBtn = (Button) findViewById(R.id.news_search_search);

		typeText.setOnClickListener(this);
		typeText.setText(typeTitles[0]);
		typeText.setTag(typeIds[0]);
		subDateAText.setOnClickListener(this);
		subDateBText.setOnClickListener(this);
		searchBtn.setOnClickListener(this);

		keyworkdsText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the EditText still handles it;
				// the popup is hidden here because touching this field does not go through
				// onClick.
				if (typeView != null)
					typeView.hide();
				return false;
			}
		});
	}

	@Override
	public void receiveFocus() {
	}

	@Override
	public void missFocus() {
		if (typeView != null)
			typeView.hide();
	}

	@Override
	public void onClick(View v) {
		// Any click other than one on the type field closes an open popup; typeText is excluded so
		// that its branch below can toggle the popup.
		if (typeView != null && v != typeText)
			typeView.hide();
		if (v == typeText) {
			// The popup is built lazily on first use and reused afterwards.
			if (typeView == null)
				typeView = new TypeView();
			if (typeView.isShowing())
				typeView.hide();
			else
				typeView.show();
		} else if (v == subDateAText) {
			currentDatePickerTextView = subDateAText;
			showDatePicker();
		} else if (v == subDateBText) {
			currentDatePickerTextView = subDateBText;
			showDatePicker();
		} else if (v == searchBtn) {
			if (!NetworkReceiver.isNetworkAvailable()) {
				customActivity.showTipsDialogWithoutGoBack("网络状态异常，请稍后尝试！");
				return;
			}
			String keywords = keyworkdsText.getText().toString();
			// Length is checked after trimming, e.g. " a " trims to "a" (1 char) and is rejected,
			// while the untrimmed text is what gets sent.
			if (keywords.trim().length() < 2) {
				Toast.makeText(customActivity, "关键字数量太少！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// The tag holds an id from typeIds, set in the constructor or by a button in TypeView.
			String type = (String) typeText.getTag();
			LogUtil.e("type", type);
			String subDateA = subDateAText.getText().toString();
			String subDateB = subDateBText.getText().toString();
			// Make sure the earlier date is submitted first
			String submitDateA = subDateA;
			String submitDateB = subDateB;
			// No swap happens when either date fails to parse, since isBigger then returns false.
			if (isBigger(subDateA, subDateB)) {
				submitDateA = subDateB;
				submitDateB = subDateA;
			}
			search(keywords, type, submitDateA, submitDateB);
		}
	}

	private void search(final String keyWords, final String typeId,
			final String subDateA, final String subDateB) {
		// Clears the list in place before the request so that old results vanish while loading;
		// this is the list object the handler installed last.
		currentNewsList.clear();
		adapter.notifyDataSetChanged();
		LoadingViewManager.getIntance().make(this, null).show();
		ThreadProvider.getInstance().scheduleTask(new WorkerTask() {

			@Override
			public void run() {
				Bundle bundle = new Bundle();
				try {
					// The keyword is URL-encoded as GBK before going into the bundle; the other
					// values are passed as given.
					String keyword = URLEncoder.encode(keyWords, "GBK");
					bundle.putString("Keywords", keyword);
					bundle.putString("TypeId", typeId);
					bundle.putString("SubmitDateA", subDateA);
					bundle.putString("SubmitDateB", subDateB);
				} catch (Exception e) {
					e.printStackTrace();
				}
				List<News> notices = new NewsSearchManager(
						customActivity).getDataFromServer(bundle);
				Message message = new Message();
				// Null and empty results are kept apart so the handler can tell no response from
				// no results.
				if (notices == null) {
					message.what = -1;
				} else if (notices.size() == 0) {
					message.what = 0;
				} else {
					message.what = 1;
					message.obj = notices;
				}
				handler.sendMessage(message);
			}

		});
	}

	// True if date a is after date b; unparsable dates count as not after
	private boolean isBigger(String a, String b) {
		// Uses the default-locale date format; if either string does not match it, the
		// ParseException path leaves after as false.
		DateFormat dateFormat = DateFormat.getDateInstance();
		boolean after = false;
		try {
			Date date1 = dateFormat.parse(a);
			Date date2 = dateFormat.parse(b);
			after = date1.after(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return after;
	}

	private void showDatePicker() {
		if (currentDatePickerTextView != null) {
			int year = 0;
			int mouth = 0;
			int day = 0;
			String hasSetDateString = currentDatePickerTextView.getText()
					.toString();
			// Empty text opens the picker on today; otherwise it opens on the date already shown,
			// falling back to today if that text does not parse, because c keeps its current time.
			if (hasSetDateString.equals("")) {
				Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				mouth = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			} else {
				Calendar c = Calendar.getInstance();
				DateFormat dateFormat = DateFormat.getDateInstance();
				try {
					c.setTime(dateFormat.parse(hasSetDateString));
				} catch (ParseException e) {
				}
				year = c.get(Calendar.YEAR);
				mouth = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}

			// Calendar.MONTH is 0-based, the same form DatePickerDialog expects, so no adjustment
			// is needed here.
			DatePickerDialog b = new DatePickerDialog(customActivity,
					subDateSetListener, year, mouth, day);
			b.show();
		}
	}

	/**
	 * Shared by both date fields; currentDatePickerTextView, set in onClick before showDatePicker
	 * runs, decides which field receives the date.
	 */
	DatePickerDialog.OnDateSetListener subDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			if (currentDatePickerTextView != null) {
				Calendar c = Calendar.getInstance();
				int cYear = c.get(Calendar.YEAR);
				int cMouth = c.get(Calendar.MONTH);
				int cDay = c.get(Calendar.DAY_OF_MONTH);
				// Dates in the future are replaced by today
				if (isBigger(year + "-" + monthOfYear + "-" + dayOfMonth, cYear
						+ "-" + cMouth + "-" + cDay)) {
					currentDatePickerTextView.setText(cYear + "-"
							+ (cMouth + 1) + "-" + cDay);
					Toast.makeText(customActivity, "请选择有效的日期",
							Toast.LENGTH_SHORT).show();
				} else {
					currentDatePickerTextView.setText(year + "-"
							+ (monthOfYear + 1) + "-" + dayOfMonth);
				}
			}
		}
	};

	/**
	 * A non-focusable popup under typeText that holds a scrollable grid of type buttons, three per
	 * row.
	 */
	class TypeView {
		private LinearLayout popupWindowLayout = new LinearLayout(
				customActivity);
		private PopupWindow popupWindow;

		void show() {
			popupWindow.showAsDropDown(typeText, 0, 0);
		}

		void hide() {
			popupWindow.dismiss();
		}

		boolean isShowing() {
			return popupWindow.isShowing();
		}

		private ImageView getLineView(int width, int height) {
			ImageView imageView = new ImageView(customActivity);
			imageView.setBackgroundColor(Color.parseColor("#cccccc"));
			imageView
					.setLayoutParams(new RelativeLayout.LayoutParams(width,
							height));
			return imageView;
		}

		public TypeView() {
			popupWindowLayout.setOrientation(LinearLayout.VERTICAL);
			// The top divider's width of 283 dp equals one 1 dp left divider plus three 94 dp
			// buttons in each row.
			popupWindowLayout.addView(getLineView((int) (283 * App.density),
					(int) (1 * App.density)));
			// Ceiling division: 17 titles give 17/3 = 5 plus 1 for the remainder, so there are 6
			// rows starting at indexes 0, 3, ..., 15.
			int count = typeTitles.length / 3
					+ (typeTitles.length % 3 == 0 ? 0 : 1);
			for (int i = 0; i < count; i++) {
				popupWindowLayout.addView(initRowView(i * 3));
			}
			ScrollView scrollView = new ScrollView(customActivity);
			scrollView.addView(popupWindowLayout);
			// The last argument, false, makes the popup non-focusable, so it does not take focus
			// from the rest of the page.
			popupWindow = new PopupWindow(scrollView,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, false);
		}

		private LinearLayout initRowView(int index) {
			LinearLayout layout = new LinearLayout(customActivity);
			layout.setOrientation(LinearLayout.HORIZONTAL);

			layout.addView(getLineView((int) (1 * App.density),
					(int) (46 * App.density)));
			for (int i = 0; i < 3; i++) {
				Button button = new Button(customActivity);
				button.setLayoutParams(new RelativeLayout.LayoutParams(
						(int) (94 * App.density), (int) (46 * App.density)));
				button.setBackgroundResource(R.drawable.search_typeview_bg);
				button.setTextSize(18);
				// Slots past the end get a blank button with no tag or listener, e.g. the last
				// row, starting at 15, fills 15 and 16 and leaves its third slot empty, keeping
				// the grid aligned.
				if (index + i < typeTitles.length) {
					button.setTag(typeIds[index + i]);
					button.setText(typeTitles[index + i]);
					button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Copies both the title and the id tag to typeText, which onClick
							// later reads as the search type.
							typeText.setText(((Button) v).getText());
							typeText.setTag(v.getTag());
							hide();
						}
					});
				}
				layout.addView(button);
			}

			return layout;
		}
	}
}
