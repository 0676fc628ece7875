package elearning.view;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.feifanuniv.elearningmain.R;

/**
 * Spinner of the loading overlay: the roll image turning once a second about its centre.
 */
public class LoadingBar extends ImageView {

	public LoadingBar(Context context) {
		super(context);
		setImageResource(R.drawable.roll_progressbar_fg);
		// Ending at 359 rather than 360 keeps the loop from showing the same frame twice at the
		// seam, since 360 equals 0.
		Animation anim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		anim.setDuration(1000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setInterpolator(new LinearInterpolator());
		setAnimation(anim);
		anim.startNow();
	}
}
