/*
 * Builds and drives the sliding side list of knowledge points for SlidePlayer. The constructor
 * loads the optional cover image and adds one clickable row per SlideNode, with divider pairs
 * between rows. It also wires the title bar so the right button toggles the drawer and its icon
 * follows the open state. Clicking a row hands its node to the Controler; playNewSlideNode then
 * highlights the row at the node's index and scrolls it into view, which relies on node indices
 * matching row order.
 */
package elearning.player.component;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.SlidePlayer;
import elearning.util.DateUtil;
import elearning.view.TitleBar;
import elearning.view.TitleBarStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * SlideNode的抽屉
 * 
 */
public class SlideNodeDrawer {
	private SlidePlayer slidePlayer;
	private List<RelativeLayout> slideViews = new ArrayList<RelativeLayout>();
	private RelativeLayout currentSlideView;
	private SlidingDrawer drawer;
	private LinearLayout handle;
	private ScrollView scrollview;
	private LinearLayout container;
	private ImageView coverImage;
	private Controler controler;
	private TitleBarStyle titleBarStyle;

	public SlideNodeDrawer(Controler controler) {
		this.slidePlayer = controler.context;
		this.controler = controler;
		
		drawer = (SlidingDrawer) slidePlayer.findViewById(R.id.slidingdrawer);
		// These listeners read titleBarStyle, which is assigned at the end of this constructor;
		// they fire only later, on user action.
		drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				titleBarStyle.rightElementStyle = TitleBarStyle.RIGHT_LIST_EXPAND;
				updateTitlebar(titleBarStyle);
			}
		});
		
		drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				titleBarStyle.rightElementStyle = TitleBarStyle.RIGHT_LIST;
				updateTitlebar(titleBarStyle);
			}
		});
		
		handle = (LinearLayout) slidePlayer.findViewById(R.id.handle);
		scrollview = (ScrollView) slidePlayer.findViewById(R.id.player_right_controler);
		container  = (LinearLayout) slidePlayer.findViewById(R.id.player_right_controler_container);
		if(controler.slide.cover != null) {
			coverImage = (ImageView) slidePlayer.findViewById(R.id.player_right_cover_img);	
			Bitmap bm = null;
			try {
				//计算出当前手机上要将封面显示的大小和采样率
				BitmapFactory.Options opts = new BitmapFactory.Options();
			    // The first pass reads only the image size. The sample rate is the square root of
			    // the integer area ratio between the image and a box App.getPxSize(300) wide with
			    // the same aspect ratio, rounded up. A 1200x900 image with a 600-pixel box gives a
			    // 600x450 box, ratio 4 and sample rate 2.
			    opts.inJustDecodeBounds = true;						
			    BitmapFactory.decodeFile(controler.slide.cover, opts);
			    int itemWidth = App.getPxSize(300);		
			    int itemHeight=  (itemWidth * opts.outHeight) / opts.outWidth;
			    int sampleRate =  (int) Math.ceil(Math.sqrt((opts.outWidth * opts.outHeight) / (itemWidth * itemHeight)));
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = sampleRate;
				bm = BitmapFactory.decodeFile(controler.slide.cover, opts);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any failure in decoding or in the size arithmetic leaves bm null, and the view is
			// then given no bitmap.
			coverImage.setImageBitmap(bm);
			coverImage.setVisibility(View.VISIBLE);
		}
		//循环生成每个知识点节点的控件
		addLine();
		// Rows are added in slideNodes order, so a node's position in slideViews equals its
		// position in the array, which playNewSlideNode looks up by index.
		for (final SlideNode node : controler.slide.slideNodes) {
			RelativeLayout rv = generateSlideView(node);
			slideViews.add(rv);
			container.addView(rv);
			addLine();
		}
		
		titleBarStyle = new TitleBarStyle(slidePlayer.sourceTitle);
		titleBarStyle.rightElementStyle = TitleBarStyle.RIGHT_LIST;
		updateTitlebar(titleBarStyle);
	}
	
	/**
	 * Each call reinstalls the listener: the right button clicks the drawer handle to toggle the
	 * drawer, and the left button finishes the activity.
	 */
	private void updateTitlebar(TitleBarStyle style){
		slidePlayer.titleBar.updateTitleBar(style);
		slidePlayer.titleBar.setElementPressedListener(new TitleBar.ElementPressedListener() {
			
			@Override
			public void rightPressed() {
				handle.performClick();
			}
			
			@Override
			public void leftPressed() {
				slidePlayer.finish();		
			}
			
			@Override
			public void dropPressed() {
			}
		});
	}
	
	/**
	 * 添加横线
	 */
	private void addLine() {
		// Two 1-pixel strips, black then dark grey, form one divider; with the row minimum height
		// of 86, each row takes at least 88 pixels.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
		TextView line1 = new TextView(slidePlayer);
		line1.setLayoutParams(params1);
		line1.setBackgroundColor(Color.parseColor("#000000"));
		container.addView(line1);
		TextView line2 =  new TextView(slidePlayer);
		line2.setLayoutParams(params1);
		line2.setBackgroundColor(Color.parseColor("#404040"));
		container.addView(line2);
	}
	
	/**
	 * 生成slideNode的view
	 */
	private RelativeLayout generateSlideView(SlideNode slideNode) {
		RelativeLayout slideLayout = new RelativeLayout(slidePlayer);
		slideLayout.setPadding(20, 0, 20, 0);
		slideLayout.setMinimumHeight(86);
		
		TextView icon = new TextView(slidePlayer);
		icon.setBackgroundResource(R.drawable.icon_slide_player);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);  
		params.addRule(RelativeLayout.CENTER_VERTICAL);  
		// The fixed ids 1 and 2 only need to be unique within this row, so the RIGHT_OF and
		// LEFT_OF rules can find the views.
		icon.setId(1);
		slideLayout.addView(icon, params);
		
		TextView duration  = new TextView(slidePlayer);
		// The row shows the node's start on the whole timeline, formatted by DateUtil.
		duration.setText(DateUtil.transSecond2Minute(slideNode.timePointInAllAudio));
		duration.setTextSize(18);
		duration.setId(2);
		duration.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		slideLayout.addView(duration, params2);
		
		TextView title = new TextView(slidePlayer);
		title.setText(slideNode.contentTitle + "");
		title.setTextSize(16);	
		title.setSingleLine();
		title.setTextColor(Color.WHITE);
		title.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.CENTER_VERTICAL);
		params3.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		params3.addRule(RelativeLayout.LEFT_OF, duration.getId());
		params3.setMargins(10, 0, 1, 0);
		slideLayout.addView(title, params3);
		
		// The node rides on the tag so the click handler can pass it to controler.play.
		slideLayout.setTag(slideNode);
		slideLayout.setClickable(true);
		slideLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SlideNode node = (SlideNode) v.getTag();
				controler.play(node);
			}
		});
		return slideLayout;
	}
	
	/**
	 * 消失
	 */
	public void dismiss() {
		// Unlike hide, also clears the title bar's right element.
		hide();	
		titleBarStyle.rightElementStyle = TitleBarStyle.STYLE_NULL;
		updateTitlebar(titleBarStyle);
	}

	/**
	 * 隐藏
	 */
	public void hide() {
		drawer.setVisibility(View.GONE);
	}

	/**
	 * 显示
	 */
	public void show() {
		// A slide with exactly one node never shows the list.
		if (controler.slide.slideNodes.length != 1) {
			drawer.setVisibility(View.VISIBLE);
		}
	}

	public void open() {
		drawer.open();
	}

	public void close() {
		drawer.close();
	}

	public void playNewSlideNode(SlideNode slideNode) {
		// node.index must be a valid position in slideViews, or get throws.
		int index = slideNode.index;
		RelativeLayout newSlideView = slideViews.get(index);
		if (currentSlideView != newSlideView) {
			changeClickState(currentSlideView, false);
			currentSlideView = newSlideView;
			changeClickState(currentSlideView, true);
			// point approximates the bottom of the row at 88 pixels per row. With a 600-pixel
			// view, index 9 gives 880 and a scroll of 580. Index 2 gives 264, below half the view,
			// so the scroll is 0. Index 5 gives 528 and a scroll of 228.
			int point = 88 * (index + 1);
			if (scrollview.getHeight() < point) {
				scrollview.scrollTo(0,Math.abs(point - scrollview.getHeight() / 2));
			} else {
				if (point < scrollview.getHeight() / 2) {
					scrollview.scrollTo(0, 0);
				} else {
					scrollview.scrollTo(0, point - scrollview.getHeight() / 2);
				}
			}
		}
	}

	private void changeClickState(RelativeLayout toChangeSlideView, boolean isClicked) {
		// Every child of a row, the icon included, is a TextView, so the cast holds; a null row is
		// skipped, which covers the first call when nothing is highlighted yet.
		if (null != toChangeSlideView) {
			for (int i = 0; i < toChangeSlideView.getChildCount(); i++) {
				TextView textView = (TextView) toChangeSlideView.getChildAt(i);
				if (isClicked) {
					textView.setTextColor(slidePlayer.getResources().getColor(R.color.treeview_last_clicked_title));
				} else {
					textView.setTextColor(Color.WHITE);
				}
			}
		}
	}
}
