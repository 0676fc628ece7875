/*
 * Row view for one BBS category in a tree list, indented by depth. Clicking a leaf stores it as
 * App.currentBBSCategoryUFS and opens the forum page. Clicking a branch collapses it when it is
 * expanded. Otherwise expand fetches the child categories once through BBSCategoryManager, caches
 * them on category.childs, and has the page's adapter open the node.
 */
package ufs.page.bbs.components;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.App.SchoolType;
import elearning.NetworkReceiver;
import elearning.constants.PageIdBase.BbsPageId;
import elearning.util.ToastUtil;
import elearning.util.asyn.AsynCallback;
import elearning.view.page.component.ListViewItem;
import elearning.view.treeview.TreeNode;
import elearning.view.treeview.TreeNodeView;

import java.util.List;

import ufs.entity.bbs.BBSCategoryManager;
import ufs.entity.bbs.BBSCategoryUFS;
import ufs.page.bbs.BBSCategoryPage;

/**
 * 树形列表元素子项
 * <p>
 * <tt>BBSCategoryItemView</tt>
 */
public class BBSCategoryItemView extends TreeNodeView implements View.OnClickListener {

	/** bbs分类 */
	private BBSCategoryUFS category;
	/** 父页面 */
	private BBSCategoryPage page;
	/** 分类名标题 */
	private TextView title;
	/** 分类主题数量 */
	private TextView count;
	/** 分类描述 */
	private TextView describe;
	/** 箭头 */
	private ImageView arrow;

	public BBSCategoryItemView(BBSCategoryPage page, BBSCategoryUFS category) {
		super(page.customActivity);

		this.category = category;
		this.page = page;

		LayoutInflater.from(page.customActivity).inflate(
				R.layout.bbs_category_item, this);
		// 绑定控件
		title = (TextView) findViewById(R.id.bbs_category_item_title);
		count = (TextView) findViewById(R.id.bbs_category_item_count);
		describe = (TextView) findViewById(R.id.bbs_category_item_describe);
		arrow = (ImageView) findViewById(R.id.bbs_category_item_arrow);

		// Indent of 20 pixels per level, so level 2 gives 40.
		setPadding(category.getLevel() * 20, 0, 0, 0);// Tab

		// 判断是否有孩子节点
		if (category.HasChildBoard) {
			// INVISIBLE keeps the space; the description and count checks below may still switch
			// these views to GONE.
			count.setVisibility(View.INVISIBLE);
			describe.setVisibility(View.INVISIBLE);
			arrow.setVisibility(View.INVISIBLE);
		} else {
			// 如果没有
			arrow.setImageResource(R.drawable.icon_arrow);
		}
		//点击后改变背景
		setBackgroundResource(R.drawable.listview_item_click_change);
		title.setText(Html.fromHtml(category.Name));
		title.setMaxWidth(ListViewItem.getBBSItemViewTitleLength());

		// bbs分类的描述
		if (category.Description.equals("null") || isDzkd()) {
			describe.setVisibility(View.GONE);
		} else {
			describe.setText(Html.fromHtml(category.Description));
		}

		// bbs帖子计数统计
		if (category.TopicCount == 0 && category.TopicReplyCount == 0) {
			count.setVisibility(View.GONE);
		} else if (App.schoolType == SchoolType.ZSDX) {
			count.setText(category.TopicCount + "条");
		}else {
			count.setText(category.TopicCount + "/"
					+ category.TopicReplyCount);	
		}

		setOnClickListener(this);
	}

	private boolean isDzkd() {
		return SchoolType.DZKD == App.schoolType || SchoolType.DZKD_HC == App.schoolType;
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		if (!category.HasChildBoard) {
			App.currentBBSCategoryUFS = category;
			page.customActivity.openNewPage(BbsPageId.BBS_FORUM);
		} else if (category.isExpanded) {
			page.adapter.closeNode(category);
			category.isExpanded = false;
		} else {
			// 异步获取数据
			expand();
		}
	}

	private void expand() {
		new AsynCallback(BBSCategoryItemView.class.getSimpleName() + "_"
				+ category.Id, new Handler()) {

			@Override
			public void doUI(int what, Object obj, Bundle b) {
				// The obj is the category handed to sendMessage below, the same object as this
				// row's field; when it has no children, a toast replaces the expansion.
				BBSCategoryUFS category = (BBSCategoryUFS) obj;
				TreeNode[] childs = category.childs;
				if (childs == null || childs.length == 0) {
					ToastUtil.toast(BBSCategoryItemView.this.getContext(), R.string.toast_no_data);
				} else {
					page.adapter.expandNode(BBSCategoryItemView.this.category);
					BBSCategoryItemView.this.category.isExpanded = true;
				}

			}

			@Override
			public void doThread() {
				// Children are fetched only when none are cached, so a later expand skips the
				// network; a null or empty result leaves childs unchanged.
				if (!category.hasChilds()) {
					// 判断网络状态
					if (NetworkReceiver.isNetworkAvailable()) {
						page.showLoadingView(R.string.prompt_msg5);
						List<BBSCategoryUFS> categorys = new BBSCategoryManager(
								category.Id).getDataFromServer(null);
						if (categorys != null && categorys.size() != 0) {
							category.childs = page.adapter.initTreeNodes(
									category.tag,
									categorys.toArray(new BBSCategoryUFS[categorys
											.size()]));
						}
						page.hideLoadingView();
					} else {
						// Without a network it returns before sendMessage, so doUI never runs and
						// the node stays collapsed.
						page.showTips("网络状态异常，请稍后尝试！");
						return;
					}
				}
				sendMessage(1, category);
			}
		}.run();
	}
}
