/*
 * Shows one forum post and its replies in a paged list, with a reply box that the title-bar button
 * toggles. On refresh the post comes from DiscussPage.clickedPostInfo. UpdateDiscussTask fetches
 * reply pages by post id and topicUrl into postReplies and records the total from page 0, so "load
 * more" stops at the end. Row views are cached by reply id in adapterView, and the first reply
 * becomes a header that shows the post body in a WebView. For QSXT the header has a like button:
 * it calls the server on a worker thread, then the handler raises the count and rebuilds the
 * cached row.
 */
package elearning.view.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.CustomActivity;
import elearning.entity.PostReply;
import elearning.entity.PostUpDownManager;
import elearning.entity.Posts;
import elearning.entity.PostsInfo;
import elearning.entity.PostsRepliesManager;
import elearning.util.DateUtil;
import elearning.util.ListUtil;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;
import elearning.view.CustomPagingListView;
import elearning.view.ListPage;
import elearning.view.TitleBarStyle;
import elearning.view.page.component.AbstractDiscussReplyView;
import elearning.view.page.component.ElementDiscussDetailView;
import elearning.view.page.component.ErrorMsgComponent;
import elearning.webkit.WebViewSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//帖子详情页面
public class DiscussDetailPage extends ListPage {
	public BaseAdapter adapter;
	private View headView;
	private CustomPagingListView listView;
	/**
	 * Set only from the page 0 result. onUpdateMore compares the number of loaded replies against
	 * it, and it stays zero until the first load returns.
	 */
	private int replyTotal = 0;

	public ArrayList<PostReply> postReplies = new ArrayList<>();

	private PostsInfo currentPostsInfo;
	private UpdateDiscussTask mUpdateDiscussTask;
	private TextView postdetail_title;
	/**
	 * Static, so it is shared by every instance. It is set to the first reply when row 0 is built,
	 * and getHeadView and setTime read it afterwards.
	 */
	public static PostReply currentPostReply;
	private RelativeLayout replyContainer;
	private EditText replyContent;
	private Button submit;
	private LinearLayout takePhoto;
	public AbstractDiscussReplyView discussReply;
	/**
	 * Id of the reply whose like request is pending. refreshCurrentReplayView uses it to drop that
	 * row's cached view and update its counts.
	 */
	public String currentReplayId;
	/**
	 * Like label most recently passed to postUpDown or setUpDrawable; refreshCurrentReplayView
	 * reads its text as the old count.
	 */
	private TextView post_up;
	/**
	 * Prepended by getHtmlString to every HTML body loaded into the header WebView.
	 */
	public static final String CSS_STYLE  = "<style>"
			+ "* {color:#434A54;}"
			+ "</style>";
	private GridView gridView;

	public DiscussDetailPage(CustomActivity context) {
		super(context);
		titleBarStyle = new TitleBarStyle(TitleBarStyle.STYLE_BTN, "", TitleBarStyle.STYLE_TEXT, "帖子详情", TitleBarStyle.RIGHT_POST, "回帖");
		LayoutInflater inflater = LayoutInflater.from(customActivity);
		inflater.inflate(R.layout.course_discuss_detail, this);
		discussReply = new AbstractDiscussReplyView(this, customActivity);

		listView = (CustomPagingListView) findViewById(R.id.course_discuss_detail_listview);
		replyContainer = (RelativeLayout) findViewById(R.id.replay_container);
		replyContent = (EditText) findViewById(R.id.replay_content);
		submit = (Button) findViewById(R.id.submit_image);
		takePhoto = (LinearLayout) findViewById(R.id.photo_image);
		gridView = (GridView) findViewById(R.id.gridView);
		mErrComponent = new ErrorMsgComponent(customActivity, this);
		mUpdateDiscussTask = new UpdateDiscussTask();

		listView.setOnRefreshListener(new CustomPagingListView.OnUpdateListener() {
			public void onUpdateLast() {
				// Cached rows are discarded so every row, the header included, is rebuilt from the
				// reloaded data.
				adapterView.clear();
				replyContainer.setVisibility(View.GONE);
				mUpdateDiscussTask.update(true);
			}

			public void onUpdateMore() {
				replyContainer.setVisibility(View.GONE);
				// Requests the next page only when some replies are loaded and fewer than the
				// total. For example, 20 of 45 loads another page, while 45 of 45 or 0 loaded just
				// ends the loading indicators.
				if (postReplies.size() < replyTotal && postReplies.size() != 0) {
					mUpdateDiscussTask.update(false);
				} else {
					listViewUpdateComplete();
				}
			}
		});

		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return getViewFromMap(position);
			}

			@Override
			public long getItemId(int position) {
				// Every row reports id 0; rows are told apart by reply id in adapterView, not by
				// item id.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return postReplies.get(position);
			}

			@Override
			public int getCount() {
				return postReplies == null ? 0 : postReplies.size();
			}
		};
		listView.setAdapter(adapter);
	}

	private Map<String, View> adapterView = new HashMap<String, View>();

	/**
	 * Returns the cached view for the reply at this position and builds it on first request.
	 * Position 0 becomes the header and sets currentPostReply; other positions become
	 * ElementDiscussDetailView. convertView is ignored, so each reply keeps its own view until the
	 * cache is cleared or its entry is removed.
	 */
	private View getViewFromMap(int position) {
		final String id = postReplies.get(position).id;
		if (!adapterView.containsKey(id)) {
			if (position == 0) {
				currentPostReply = postReplies.get(0);
				adapterView.put(id, getHeadView());
			} else {
				// Floor number shown for the reply. JSKF counts the header as floor 1, so position
				// 1 is shown as 2; other schools pass the position itself.
				View elementView = new ElementDiscussDetailView(this, postReplies.get(position),
						App.schoolType == App.SchoolType.JSKF ? position + 1 : position);
				adapterView.put(id, elementView);
			}
		}
		return adapterView.get(id);
	}

	/**
	 * Inflates a new header on every call and rebinds the headView, postdetail_title and post_up
	 * fields. JSKF takes title, sender and body from currentPostReply and labels the header as
	 * floor 1. Other schools take them from currentPostsInfo and label it as the thread starter.
	 * currentPostReply must already be set, which getViewFromMap does before calling here.
	 */
	public View getHeadView() {
		headView = LayoutInflater.from(customActivity).inflate(R.layout.course_discuss_headview, null);
		postdetail_title = (TextView) headView.findViewById(R.id.tv_post_title);
		TextView tv_postsender = (TextView) headView.findViewById(R.id.tv_postsender);
		TextView tv_post_sign = (TextView) headView.findViewById(R.id.tv_post_sign);
		TextView tv_postsend_time = (TextView) headView.findViewById(R.id.tv_postsend_time);
		LinearLayout tv_postdetail_content = (LinearLayout) headView.findViewById(R.id.tv_postdetail_content);
		post_up = (TextView) headView.findViewById(R.id.tv_post_up);
		WebView wv = new WebView(customActivity);
		wv.setScrollbarFadingEnabled(true);
		WebViewSetting.set(wv);
		if (App.schoolType == App.SchoolType.JSKF) {
			// The base URL is null here but App.getBaseURL() in the other branch, so relative
			// references in the body resolve against the app base only there.
			wv.loadDataWithBaseURL(null, getHtmlString(currentPostReply.detail), "text/html", "utf-8", null);
			tv_post_sign.setText("1楼");
			postdetail_title.setText(Html.fromHtml(currentPostReply.title));
			tv_postsender.setText(Html.fromHtml(currentPostReply.userName).toString().trim());
		} else {
			if(App.schoolType == App.SchoolType.QSXT){
				post_up.setVisibility(View.VISIBLE);
				// An alreadyAgreed value of 1 means the user has already liked the post: the icon
				// is highlighted and the click handler ignores further taps.
				if(currentPostReply.alreadyAgreed == 1){
					setUpDrawable(post_up);
				}
				post_up.setText(currentPostReply.upNumber+"");
				post_up.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(currentPostReply.alreadyAgreed != 1){
							currentReplayId = currentPostReply.id;
							postUpDown(post_up, 1, true,currentPostReply);							
						}
					}
				});
			}
			wv.loadDataWithBaseURL(App.getBaseURL(), getHtmlString(currentPostsInfo.datail), "text/html", "utf-8", null);
			tv_post_sign.setText(" 楼主 ");
			postdetail_title.setText(Html.fromHtml(currentPostsInfo.title));
			tv_postsender.setText(Html.fromHtml(currentPostsInfo.postName).toString().trim());
		}
		setTime(tv_postsend_time);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The container is emptied first so it holds only the newly created WebView.
		tv_postdetail_content.removeAllViews();
		tv_postdetail_content.addView(wv, layoutParams);
		return headView;
	}

	/**
	 * JSKF and XBGY show the first reply's creation date without time; other schools show the
	 * post's creation date and time.
	 */
	private void setTime(TextView textView) {
		if (App.schoolType == App.SchoolType.JSKF || App.schoolType == App.SchoolType.XBGY) {
			textView.setText(DateUtil.getDateFromMillis(DateUtil.transServerData2Long(currentPostReply.createdTime)));
		} else {
			textView.setText(DateUtil.getDateTimeFromMillis(DateUtil.transServerData2Long(currentPostsInfo.createdTime)));
		}
	}

	/**
	 * Replaces every occurrence of "style=" with text that adds a word-break:break-all rule, then
	 * prepends CSS_STYLE. The input must not be null, because contains is called on it.
	 */
	private String getHtmlString(String htmlString) {
		String htmlData;
		if (htmlString.contains("style=")) {
			htmlData = htmlString.replace("style=", "style=\"word-break:break-all\";");
		} else {
			htmlData = htmlString;
		}
        return CSS_STYLE+htmlData;
	}
	
	/**
	 * Runs the server call on a ThreadProvider worker, passing typeId, upValue (1 when isUp, else
	 * 0) and the reply id to PostUpDownManager. Only on success is message 0 sent, so the handler
	 * updates the list on its own thread; on failure nothing changes.
	 */
	public void postUpDown(final TextView tv_post_up,final int typeId,final Boolean isUp,final PostReply postReply){
		ThreadProvider.getInstance().scheduleTask(new WorkerTask() {
			
			public void run() {
				post_up = tv_post_up;
				int upValue = 0;
				if(isUp){
					upValue = 1;
				}
				Boolean isSuccess = new PostUpDownManager().getUpDownResult(typeId,upValue,postReply.id);
				if(isSuccess){
					handler.sendEmptyMessage(0);//刷新点赞的回复
				}
			}
		});
	}

	/**
	 * Bound to the thread that constructs the page. Message 0 triggers refreshCurrentReplayView.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refreshCurrentReplayView();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * setCompoundDrawables draws nothing without bounds, so the bounds are set to the drawable's
	 * minimum size first. The label is also stored in post_up.
	 */
	public void setUpDrawable(TextView postUp) {
		post_up = postUp;
		Drawable drawable = getResources().getDrawable(R.drawable.bbs_up_on);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		post_up.setCompoundDrawables(drawable, null, null, null);
	}
	
	/**
	 * Removes the cached view so getViewFromMap rebuilds it, then sets the matching reply's
	 * upNumber to the displayed count plus one and marks it liked. For example, a label of "7"
	 * becomes 8. The label text must parse as an integer.
	 */
	private void refreshCurrentReplayView() {
		if(currentReplayId != null && adapterView.containsKey(currentReplayId)){
			adapterView.remove(currentReplayId);
		}
		for(PostReply postReply : postReplies){
			if(postReply.id.equals(currentReplayId)){
				postReply.upNumber = Integer.parseInt((String) post_up.getText()) + 1;
				postReply.alreadyAgreed = 1;
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The cache is cleared and the post taken from DiscussPage.clickedPostInfo before the update,
	 * so getResourceList queries the newly selected post.
	 */
	public void refresh() {
		adapterView.clear();
		replyContainer.setVisibility(View.GONE);
		currentPostsInfo = DiscussPage.clickedPostInfo;
		closeInputMethod();
		mUpdateDiscussTask.update(true);
	}

	@Override
	public boolean onRightElementPressed() {
		// Toggles the reply box, then binds it again on every press with type 1 and no title
		// field.
		replyContainer.setVisibility(replyContainer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
		discussReply.bindview(1, null, replyContent, submit, takePhoto, gridView);
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		discussReply.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void receiveFocus() {
		// Old replies are cleared first so the previous post's rows are not shown while the new
		// ones load.
		if (!ListUtil.isEmpty(postReplies)) {
			postReplies.clear();
			adapter.notifyDataSetChanged();
		}
		listView.updateLastState();
		refresh();
	}

	private void closeInputMethod() {
		InputMethodManager imm = ((InputMethodManager) customActivity.getSystemService(Context.INPUT_METHOD_SERVICE));
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	private void listViewUpdateComplete() {
		listView.onUpdateLastComplete();
		listView.onUpdateMoreComplete();
	}

	@Override
	protected boolean hasData() {
		return !ListUtil.isEmpty(postReplies);
	}

	/**
	 * bindData hands postReplies to the base task, so loaded pages land in the list the adapter
	 * reads.
	 */
	class UpdateDiscussTask extends UpdateTask<PostReply> {

		UpdateDiscussTask() {
			bindData(postReplies);
		}

		@Override
		protected void finishLoad() {
			listView.onUpdateLastComplete();
			listView.onUpdateMoreComplete();
		}

		@Override
		protected List<PostReply> getResourceList(int pageIndex) {
			Bundle params = new Bundle();
			params.putInt("PageIndex", pageIndex);
			params.putString("TopicId", currentPostsInfo.id);
			params.putString("CategoryId", currentPostsInfo.topicUrl);
			Posts temp = new PostsRepliesManager(customActivity).getDataFromServer(params);
			ArrayList<PostReply> list = null;
			if (temp == null) {
				list = null;
			} else {
				if (pageIndex == 0) {
					replyTotal = temp.totalCount;
				}
				list = temp.replies;
			}
			return list;
		}

		@Override
		protected boolean isSame(PostReply temp, PostReply curReply) {
			return TextUtils.equals(temp.id, curReply.id);
		}

		@Override
		protected void refresh() {
			adapter.notifyDataSetChanged();
		}
	}

}
