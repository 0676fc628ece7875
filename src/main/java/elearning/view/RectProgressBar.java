/*
 * Draws a filled rectangle from the left edge, with a width that is the given percent of the
 * view's width, and redraws it on every setProgress call.
 */
package elearning.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.feifanuniv.elearningmain.R;

/**
 * 矩形进度条：从左侧按进度（0~100）填充
 */
public class RectProgressBar extends View {
	private int progress = 0;
	private Paint paint = new Paint();

	public RectProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.blue));
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer math multiplies before dividing: width 300 at progress 45 gives 13500 / 100 =
		// 135 px. The progress value is used exactly as given.
		canvas.drawRect(0, 0, getWidth() * progress / 100, getHeight(), paint);
	}
}
