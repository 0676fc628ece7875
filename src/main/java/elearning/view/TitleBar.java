/*
 * A header view that inflates its layout into itself, finds its child views and sends their clicks
 * to one listener. Each time updateTitleBar is given a TitleBarStyle, it shows or hides the back
 * control, sets the title text and status icon, and picks the right-hand image, drop button or
 * text. The constructor runs inflate, bindView, setListener and setAttrs in that order, because
 * each step needs the views the step before produced. A global layout listener caps the title's
 * width so it clears the wider side area on both sides. The stored style is read again later by
 * the rotation animation to decide whether to keep spinning.
 */
package elearning.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

public class TitleBar extends RelativeLayout implements View.OnClickListener {
	private RelativeLayout titleBarContent;
	// view container
	private TextView mBackContainer, mRightTextView;
	private ImageView mRefreshView, mDropBtn, mFuctionMenu;
	/**
	 * Static, so it holds the container of the most recently constructed TitleBar, shared by every
	 * instance.
	 */
	public static LinearLayout mTitleContainer;// center title container
	// title text view
	private TextView mTitle;

	/**
	 * Gets leftPressed, rightPressed and dropPressed from onClick; it has to be set before the
	 * first click arrives.
	 */
	private ElementPressedListener elementListener;// element press activity
	// listener
	private int bgColor;
	private int fullWidth;// titlebar width

	private TitleBarStyle currentStyle;// titlebar style current

	private Context context;
	private AttributeSet attrs;
	private LinearLayout rightElementContent;
	private ViewTreeObserver titlebarObserver;

	public void setElementPressedListener(
			ElementPressedListener elementListener) {
		this.elementListener = elementListener;
	}

	public TitleBar(Context context) {
		this(context, null);
	}

	/**
	 * Children exist only after inflate, so bindView, setListener and setAttrs must follow it in
	 * this order.
	 */
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attrs = attrs;

		inflate(context);
		bindView();
		setListener();
		setAttrs();
	}

	private void setAttrs() {
		// The attribute is looked up with no namespace, so only an unprefixed titlebar_background
		// is found; when it is absent the result is 0 and the layout's own backgrounds stay.
		int resouceId = attrs == null ? 0 : attrs.getAttributeResourceValue(null,
				"titlebar_background", 0);
		if (resouceId != 0) {
			// The resource is read as a color and painted on the bar and on the three controls
			// that sit on it, so they all match.
			bgColor = getResources().getColor(resouceId);
			titleBarContent.setBackgroundColor(bgColor);
			mBackContainer.setBackgroundColor(bgColor);
			mFuctionMenu.setBackgroundColor(bgColor);
			mDropBtn.setBackgroundColor(bgColor);
		}

		titlebarObserver = this.getViewTreeObserver();
		titlebarObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				TitleBar.this.fullWidth = TitleBar.this.getWidth();
				int leftWidth = TitleBar.this.mBackContainer.getWidth();
				int rightWidth = TitleBar.this.rightElementContent.getWidth();
				// Reserving the wider side twice keeps equal room on both sides; e.g. a 1080 px
				// bar with a 150 px back control and a 200 px right area gives 1080 - 200*2 = 680.
				int fitWidth = TitleBar.this.fullWidth
						- Math.max(leftWidth, rightWidth) * 2;

				// A non-positive result, as before the first real layout, leaves the previous max
				// width in place; an unchanged one is not set again, since that asks for another
				// layout pass.
				if (fitWidth > 0 && fitWidth != TitleBar.this.mTitle.getMaxWidth()) {
					TitleBar.this.mTitle.setMaxWidth(fitWidth);
				}
			}
		});
	}

	private void setListener() {
		mBackContainer.setOnClickListener(this);
		mDropBtn.setOnClickListener(this);
		mFuctionMenu.setOnClickListener(this);
		mRightTextView.setOnClickListener(this);
	}

	private void bindView() {
		titleBarContent = (RelativeLayout) findViewById(R.id.titleBar_content);
		mBackContainer = (TextView) findViewById(R.id.back_container);
		mDropBtn = (ImageView) findViewById(R.id.drop_down_btn);
		mFuctionMenu = (ImageView) findViewById(R.id.right_img);
		mRefreshView = (ImageView) findViewById(R.id.refresh);
		mTitle = (TextView) findViewById(R.id.center_element);
		mRightTextView = (TextView) findViewById(R.id.right_text);
		rightElementContent = (LinearLayout) findViewById(R.id.right_element_container);

		mTitleContainer = (LinearLayout) findViewById(R.id.center_element_container);
	}

	private void inflate(Context context) {
		// With this as the root the children are attached to the TitleBar itself, which is what
		// lets bindView find them with findViewById.
		LayoutInflater.from(context).inflate(R.layout.title_bar, this);

	}

	public interface ElementPressedListener {
		public void leftPressed();

		public void rightPressed();

		public void dropPressed();
	}

	/**
	 * One instance shared by every showAnim call: a full turn about the view's centre, with the
	 * duration set before each run.
	 */
	private Animation rotateAnimation = new RotateAnimation(0, 360,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

	/**
	 * The style is stored first because each of the three updates reads currentStyle, and the
	 * animation listener reads it again later.
	 */
	public void updateTitleBar(TitleBarStyle titleBarStyle) {
		currentStyle = titleBarStyle;
		updateBackContainer();
		updateTitle();
		updateMenuContainer();
	}

	/**
	 * update menu container, include right dynamic view and drop view
	 */
	private void updateMenuContainer() {
		// Defaults are image shown, drop and text hidden; each case changes only what differs from
		// them.
		int functionMenuVisiable = View.VISIBLE;
		int dropDownVisible = View.GONE;
		int rigthTextVisible = View.GONE;
		switch (currentStyle.rightElementStyle) {
		case TitleBarStyle.RIGHT_LIST:
			mFuctionMenu.setImageResource(R.drawable.expand_button);
			break;
		case TitleBarStyle.RIGHT_DOWNLOAD:
			mFuctionMenu.setImageResource(R.drawable.btn_download);
			break;
		case TitleBarStyle.RIGHT_RUNNING:
			// The running, success and failure styles hide the image but keep its space, since
			// updateTitle shows their status icon beside the title instead.
			functionMenuVisiable = View.INVISIBLE;
			break;
		case TitleBarStyle.RIGHT_RIGHT:
			functionMenuVisiable = View.INVISIBLE;
			break;
		case TitleBarStyle.RIGHT_WRONG:
			functionMenuVisiable = View.INVISIBLE;
			break;
		case TitleBarStyle.RIGHT_LIST_EXPAND:
			mFuctionMenu.setImageResource(R.drawable.expand_button1);
			break;
		case TitleBarStyle.RIGHT_CANCEL:
			mFuctionMenu.setImageResource(R.drawable.btn_cancel_up);
			break;
		case TitleBarStyle.RIGHT_POST:
			mFuctionMenu.setImageResource(R.drawable.btn_post_up);
			break;
		case TitleBarStyle.RIGHT_SYNRECORD:
			mFuctionMenu.setImageResource(R.drawable.btn_syn_record);
			break;
		case TitleBarStyle.RIGHT_SUBMIT:
			mFuctionMenu.setImageResource(R.drawable.btn_syn_record);
			break;
		case TitleBarStyle.RIGHT_REFRESH:
			mFuctionMenu.setImageResource(R.drawable.btn_refresh_white);
			break;
		case TitleBarStyle.RIGHT_SEARCH:
			mFuctionMenu.setImageResource(R.drawable.titlebar_search_btn);
			break;
		case TitleBarStyle.RIGHT_DROPDOWN:
			dropDownVisible = View.VISIBLE;
			// The drop button takes the place of the image, which is GONE so it leaves no gap.
			functionMenuVisiable = View.GONE;
			break;
		case TitleBarStyle.STYLE_TEXT:
			mRightTextView.setText(currentStyle.rightElementBody);
			rigthTextVisible = View.VISIBLE;
			// falls through: the text replaces the image menu
		default:
			// Styles without their own case, such as STYLE_NULL or STYLE_BTN from the shorter
			// TitleBarStyle constructors, leave the image invisible but still taking space.
			functionMenuVisiable = View.INVISIBLE;
			break;
		}

		// The three visibilities are applied once after the switch, so every path sets all three
		// views.
		mFuctionMenu.setVisibility(functionMenuVisiable);
		mDropBtn.setVisibility(dropDownVisible);
		mRightTextView.setVisibility(rigthTextVisible);
	}

	/**
	 * right menu view animation
	 *
	 * @param view
	 */
	private void showAnim(final View view) {

		// The listener is replaced on each call. When a run ends it restarts at 800 ms only while
		// the style is still RIGHT_RUNNING, so the icon makes a 1000 ms first turn, then 800 ms
		// turns until the style changes.
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (TitleBar.this.currentStyle.rightElementStyle == TitleBarStyle.RIGHT_RUNNING) {
					TitleBar.this.rotateAnimation.setDuration(800);
					view.startAnimation(TitleBar.this.rotateAnimation);
				}
			}
		});
		rotateAnimation.setDuration(1000);
		view.startAnimation(rotateAnimation);

	}

	/**
	 * update middle title,include text and refresh(icon)
	 */
	private void updateTitle() {
		mTitle.setText(currentStyle.centerElementBody);

		// Running spins the icon; success and failure show a still icon and clear any spin left
		// from an earlier running style.
		if (currentStyle.rightElementStyle == TitleBarStyle.RIGHT_RUNNING) {
			mRefreshView.setImageResource(R.drawable.refresh_round);
			mRefreshView.setVisibility(View.VISIBLE);
			showAnim(mRefreshView);
		} else if (currentStyle.rightElementStyle == TitleBarStyle.RIGHT_RIGHT) {
			mRefreshView.setImageResource(R.drawable.refresh_success);
			mRefreshView.clearAnimation();
			mRefreshView.setVisibility(View.VISIBLE);
		} else {
			if (currentStyle.rightElementStyle == TitleBarStyle.RIGHT_WRONG) {
				mRefreshView.setImageResource(R.drawable.refresh_failed);
				mRefreshView.clearAnimation();
				mRefreshView.setVisibility(View.VISIBLE);
			} else {
				// For every other style the icon takes no space. Its animation is not cleared, but
				// onAnimationEnd no longer restarts it.
				mRefreshView.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * refresh left view
	 */
	private void updateBackContainer() {
		boolean showBack = false;

		// Only STYLE_BTN shows the back control. Any other code makes it INVISIBLE, so it keeps
		// its width and the layout listener's title limit does not change.
		if (currentStyle.leftElementStyle == TitleBarStyle.STYLE_BTN) {
			showBack = true;
		}
		mBackContainer.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * titlebar element press event, callback inform listener
	 */
	@Override
	public void onClick(View v) {
		// Views are matched by identity, and the image menu and the right text both report
		// rightPressed.
		if (v == mBackContainer) {
			elementListener.leftPressed();
		} else if (v == mFuctionMenu || v == mRightTextView) {
			elementListener.rightPressed();
		} else if (v == mDropBtn) {
			elementListener.dropPressed();
		}
	}

}
