/*
 * Shows a drop-down overlay that lists SemesterOption rows in a ListView and reports taps to a
 * caller's Handler. A single shared manager pools overlays by host ViewGroup. An overlay joins the
 * pool when show() runs or when its backdrop is attached to a window. It leaves the pool when it
 * is hidden or detached. A row tap sends CHECK with the 0-based position and then hides the
 * overlay. A tap on the backdrop sends CLOSE instead. Each row is either a topic header or an item
 * with a title, an optional message and optional left and right icons.
 */
package elearning.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.constants.Constant;
import elearning.entity.SemesterOption;

import java.util.ArrayList;
import java.util.List;

public class SemesterOptionView2 {
	/**
	 * The shared instance, created on the first getIntance() call and reused afterwards.
	 */
	private static SemesterOptionView2 loadingViewManager = null;

	/**
	 * Overlays that are currently shown, kept free of duplicates by contains() checks.
	 */
	private List<LoadingView> loadingViews = new ArrayList<LoadingView>();

	public static SemesterOptionView2 getIntance() {
		if (loadingViewManager == null) {
			loadingViewManager = new SemesterOptionView2();
		}

		return loadingViewManager;
	}

	public LoadingView make(ViewGroup viewGroup, List<SemesterOption> list,
			Handler handler) {
		return getLoadingView(viewGroup, list, handler);
	}

	/**
	 * An overlay already attached to viewGroup gets the new list in place. Otherwise a new overlay
	 * is created, and it is pooled while it is shown.
	 */
	private LoadingView getLoadingView(ViewGroup viewGroup,
			List<SemesterOption> sourceList, Handler handler) {
		for (LoadingView listView : loadingViews) {
			ViewGroup viewParent = listView.getParent();
			if (viewParent == viewGroup) {
				listView.setSourceList(sourceList);
				return listView;
			}
		}

		LoadingView loadingView = new LoadingView(viewGroup, handler);
		loadingView.setSourceList(sourceList);
		return loadingView;
	}

	/**
	 * A resource id of 0 means no image. INVISIBLE hides the icon but keeps its space, so the
	 * titles in the row do not shift.
	 */
	private void setImage(ImageView imgView, int id) {
		if (id == 0) {
			imgView.setVisibility(View.INVISIBLE);
		} else {
			imgView.setImageResource(id);
			imgView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * One overlay: a screen-sized backdrop with the inflated dropdown_list layout pinned to its
	 * top.
	 */
	public class LoadingView implements View.OnClickListener {
		private ViewGroup viewGroup;
		private Handler handler;
		private RelativeLayout layout_2;
		private ListView mListView;
		private ListAdapter mListAdapter;
	
		public LoadingView(ViewGroup viewGroup, Handler handler) {
			this.viewGroup = viewGroup;
			this.handler = handler;
			layout_2 = new RelativeLayout(viewGroup.getContext());
			layout_2.setOnClickListener(this);
			// Keeps the pool in step with the window. Attaching adds the overlay, guarded because
			// show() may already have added it, and detaching removes it, including when the host
			// goes away without hide().
			layout_2.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					if (!loadingViews.contains(LoadingView.this)) {
						loadingViews.add(LoadingView.this);
					}
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					loadingViews.remove(LoadingView.this);
				}
			});
			layout_2.setBackgroundResource(R.color.bg);
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(App.screenWidth, App.screenHeight);
			l.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout_2.setLayoutParams(l);
			initListView(viewGroup);
		}

		@Override
		public void onClick(View v) {
			hide();
			handler.sendEmptyMessage(Constant.DropDownList.CLOSE);
		}

		/**
		 * Each call builds a new adapter and sets it on the list view, replacing the previous
		 * rows.
		 */
		public void setSourceList(List<SemesterOption> sourceList) {
			showListView(sourceList);
		}

		/**
		 * Re-renders rows after the list given to setSourceList has changed in place; the adapter
		 * holds that same list reference.
		 */
		public void refresh() {
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * The drop_down animation is started just before the backdrop is added. Nothing happens if
		 * the backdrop is already attached.
		 */
		public void show() {
			if (layout_2.getParent() == null) {
				Animation animation = AnimationUtils.loadAnimation(
						viewGroup.getContext(), R.anim.drop_down);
				layout_2.startAnimation(animation);
				viewGroup.addView(layout_2);
				if (!loadingViews.contains(this)) {
					loadingViews.add(this);
				}
			}
		}

		/**
		 * The drop_up animation is started and the view is removed straight away. The overlay also
		 * leaves the pool when it had no parent.
		 */
		public void hide() {
			ViewGroup tempViewGroup = (ViewGroup) layout_2.getParent();
			if (tempViewGroup != null) {
				Animation animation = AnimationUtils.loadAnimation(
						viewGroup.getContext(), R.anim.drop_up);
				layout_2.startAnimation(animation);
				tempViewGroup.removeView(layout_2);
			}

			loadingViews.remove(this);
		}

		ViewGroup getParent() {
			return (ViewGroup) layout_2.getParent();
		}

		/**
		 * Inflating with a null root ignores the layout's own root params, so the lp built below
		 * sets the size and the top alignment.
		 */
		private void initListView(ViewGroup viewGroup) {
			View parent = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.dropdown_list, null);
			mListView = (ListView) parent.findViewById(R.id.drop_down_listview);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layout_2.addView(parent, lp);
		}

		private void showListView(List<SemesterOption> sourceList) {
			mListAdapter = new ListAdapter(sourceList, viewGroup.getContext());
			mListView.setAdapter(mListAdapter);
			// The listener captures the same handler every time, so tapping row three sends CHECK
			// with obj 2. hide() then runs right away, while the message is handled later by the
			// Handler's looper.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					Message msg = new Message();
					msg.what = Constant.DropDownList.CHECK;
					msg.obj = position;
					handler.sendMessage(msg);
					hide();
				}
			});
		}

	}

	/**
	 * Cached child views for one list row, stored as the row's tag so a recycled row is not
	 * searched again.
	 */
	class ViewHolder {
		TextView leftTitle;
		TextView rightTitle;
		TextView topTopic;
		ImageView leftImage;
		ImageView rightImage;
		RelativeLayout itemLayout;
	}

	class ListAdapter extends BaseAdapter {
		private List<SemesterOption> dataList;
		private Context context;

		public ListAdapter(List<SemesterOption> dataList, Context context) {
			this.dataList = dataList;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows instead of failing.
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList == null ? null : dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows can come from either kind, header or item, so both branches set the
		 * visibility of both the item block and the header.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			SemesterOption semesterOption = dataList.get(position);
			// A new holder is made every time but is only used for a fresh row; a recycled row
			// swaps it for the holder stored in its tag.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.dropdown_list_item, null);
				holder.leftTitle = (TextView) convertView
						.findViewById(R.id.left_title);
				holder.itemLayout = (RelativeLayout) convertView
						.findViewById(R.id.drop_down_item);
				holder.leftImage = (ImageView) convertView
						.findViewById(R.id.left_image);
				holder.rightTitle = (TextView) convertView
						.findViewById(R.id.right_title);
				holder.rightImage = (ImageView) convertView
						.findViewById(R.id.right_image);
				holder.topTopic = (TextView) convertView
						.findViewById(R.id.top_topic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (semesterOption.isTopic()) {
				holder.itemLayout.setVisibility(View.GONE);
				holder.topTopic.setVisibility(View.VISIBLE);
				holder.topTopic.setText(semesterOption.getTitle());
			} else {
				holder.itemLayout.setVisibility(View.VISIBLE);
				holder.topTopic.setVisibility(View.GONE);
				holder.leftTitle.setText(semesterOption.getTitle());

				setImage(holder.leftImage, semesterOption.getLeftResId());

				String msg = semesterOption.getMsg();
				// A null message becomes an empty string, so a recycled row never keeps the
				// previous row's text.
				if (msg == null) {
					msg = "";
				}
				holder.rightTitle.setText(msg);
				setImage(holder.rightImage, semesterOption.getRightResId());
			}

			return convertView;
		}

	}
}
