/*
 * Row view for one topic overview in a forum's topic list, filled at construction with the title,
 * counts, time, author and pinned icon. ZSDX schools show the reply count and the created-time
 * string. Other schools show replies/clicks and a formatted last-post time.
 */
package ufs.page.bbs.components;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.App.SchoolType;
import elearning.util.DateUtil;
import elearning.view.page.component.ListViewItem;

import ufs.entity.bbs.BBSForumUFS.BBSTopicOverview;

public class BBSForumItemView extends ListViewItem{
	
	/** 标题 */
	private TextView title;
	/** 浏览量 */
	private TextView count;
	/** 最后回复时间 */
	private TextView describe;
	/** 用户名 */
	private TextView userName;
	private ImageView isTop;
	private ImageView replay;
	private ImageView hasPic;
	/** 帖子对象 */
	public BBSTopicOverview bbsTopic;
	
	public BBSForumItemView(Context context, BBSTopicOverview bbsTopic) {
		
		super(context);
		this.bbsTopic = bbsTopic;
		/** 绑定控件 */
		LayoutInflater.from(context).inflate(R.layout.course_discuss_item, this);
		
		title = (TextView) findViewById(R.id.tv_post_theme);
		count = (TextView) findViewById(R.id.tv_post_viewcount);
		describe = (TextView) findViewById(R.id.tv_post_lastPost_time);
		userName = (TextView) findViewById(R.id.tv_post_lastPost);
		isTop = (ImageView) findViewById(R.id.IV_post_ontop);
		replay = (ImageView) findViewById(R.id.IV_post_replay);
		hasPic = (ImageView) findViewById(R.id.IV_post_ICON);
		
		// 设置标题
		title.setText(Html.fromHtml(bbsTopic.Title).toString().trim());
			   
			   RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) describe.getLayoutParams();
			   // Clears any margins the layout gives the time label.
			   layoutParams.setMargins(0, 0, 0, 0);
			   
				if (App.schoolType == SchoolType.ZSDX) {
					// Hidden only when both replies and clicks are zero, yet only replies are
					// shown: ReNum 0 with Click 5 reads "0 回复".
					if (bbsTopic.ReNum == 0 && bbsTopic.Click == 0) {
						count.setVisibility(View.GONE);
					}else {
						count.setText(bbsTopic.ReNum + " 回复");
					}
				
				describe.setText(bbsTopic.createdTime);
			}else {
		// 设置点击量(回复量)
		count.setText(bbsTopic.ReNum + "/" + bbsTopic.Click);
		// 设置最后回复时间
		describe.setText(DateUtil.getDateFromMillis(bbsTopic.LastPostTime));
			}

		// 设置用户名
		
			if (bbsTopic.NickName != null && !bbsTopic.NickName.equals("null")) {
			// NickName is preferred, then UserName; a null or literal "null" value is skipped, and
			// when neither is usable the label is hidden.
			userName.setText(bbsTopic.NickName);
			} else if (bbsTopic.UserName != null && !bbsTopic.UserName.equals("null")) {
				userName.setText(bbsTopic.UserName);
			} else {
				userName.setVisibility(View.GONE);
			}
		// 根据属性设置文本前的图标
		isTop.setVisibility(bbsTopic.IsTop ? View.VISIBLE : View.GONE);
		// The reply and picture icons are hidden for every topic; only the pinned icon depends on
		// the data.
		replay.setVisibility(View.GONE);
		hasPic.setVisibility(View.GONE);
		
	}
}
