/*
 * Spinning progress indicator: an image rotated around its centre, optionally with a line of text
 * below it. init builds the animation, the image and, when text is given, the label; show and hide
 * only toggle visibility. With no text the view fills with the bg colour and centres the icon.
 * With text the icon sits a quarter of the screen height down and the text 30 pixels beneath it.
 */
package elearning.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.App;

public class RollProgressBar extends RelativeLayout {

	/**
	 * Fixed id so the text view can be placed BELOW the image.
	 */
	private final int ROLLID = 1; // roll`s imageView`s id

	private ImageView rollIv; // imageview

	private TextView textView; //loading content

	public RollProgressBar(Context context) {
		super(context);
		init(null);
	}

	public RollProgressBar(Context context , String content) {
		super(context);
		init(content);
	}

	public RollProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(null);
	}

	private void init(String content) {

		// One turn from 0 to 359 degrees about the image centre, taking 1000 ms at constant speed.
		Animation operatingAnim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);

		operatingAnim.setDuration(1000);

		operatingAnim.setFillAfter(true);

		operatingAnim.setRepeatMode(Animation.INFINITE);

		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

		Animation.AnimationListener animationListener = new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
			
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Starting the same animation again when it ends keeps the icon turning.
				rollIv.startAnimation(animation);
			}
			
		};
		
		operatingAnim.setAnimationListener(animationListener);
			
		rollIv = new ImageView(getContext());
		rollIv.setAnimation(operatingAnim);
		rollIv.setMaxWidth(64);
		rollIv.setMaxHeight(64);
		rollIv.setId(ROLLID);
		rollIv.setImageResource(R.drawable.roll_progressbar_fg);
		operatingAnim.startNow();

		LayoutParams imageLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		// Null and the empty string both give the icon-only layout, and textView then stays null.
		if(content == null || content.equals("")){
			setBackgroundColor(getResources().getColor(R.color.bg));
			imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(rollIv, imageLayoutParams);			
		}else{
			imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			imageLayoutParams.setMargins(0, App.screenHeight / 4,0, 0);//loading图片的上下左右四个边距
			//y坐标正方向向下，并在图标下面现实文字内容
			addView(rollIv, imageLayoutParams);	
			
			textView = new  TextView(getContext());
			textView.setMinHeight(50);
			textView.setMinWidth(100);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(18);
			textView.setTextColor(getResources().getColor(R.color.loading_text_green));
			textView.setText(content);
			
			LayoutParams tvLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			tvLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			tvLayoutParams.addRule(RelativeLayout.BELOW,ROLLID);
			tvLayoutParams.setMargins(0, 30,0, 0);
			addView(textView,tvLayoutParams);
		}
		// Clickable, so touches on the indicator are consumed instead of reaching views beneath
		// it.
		setClickable(true);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

}
