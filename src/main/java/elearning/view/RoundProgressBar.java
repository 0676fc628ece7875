/*
 * Circular progress control drawn over a semi-transparent grey fill. It draws a filled disc, a
 * translucent ring around it, and a progress arc starting at the top. The arc is either a ring
 * segment with a percentage or a filled pie slice. All sizes follow the view height, since the
 * disc radius is a sixth of it. A pause flag draws a bitmap over the disc; clicks toggle the flag
 * and notify an optional listener, while setProgress clears it. Setters redraw through
 * postInvalidate, so they can be called off the UI thread.
 */
package elearning.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;

import com.feifanuniv.elearningmain.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 自定义圆形进度条
 * 
 */
public class RoundProgressBar extends View implements OnClickListener{

	private Paint paint = new Paint(); // 画笔
	private int roundColor;     //圆环的颜色
	private int roundProgressColor; //圆环中扇形和扇形外络线的颜色
	private int textColor = Color.BLACK; //字体颜色
	private float textSize; //文本字号大小
	private float roundWidth; //非扇形圆环的宽度
	private int max;	//最大进度值
	private int progress; //当前进度值
	private boolean textIsDisplayable;	//是否显示文本
	private int style; //进度条样式 
	/**
	 * True draws the bitmap over the disc; starts true and is cleared by setProgress or a click.
	 */
	private boolean isPause = true; //进度条显示进度条 或暂停符号

	public static final int STROKE = 0; //环形
	public static final int FILL = 1; //扇形

	private OnProgressStateChangedLinster  onProgressStateChangedLinster;

	private Bitmap bitmap; //图片本身

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.RoundProgressBar);

		//获取自定义属性和默认值
		roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.WHITE);
		roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor,0xFF619FDE);
		// Unset attributes fall back to the defaults given here, such as a 6-pixel ring width and
		// a max of 100.
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 6);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		// Read as an integer and used only to offset the percentage baseline; the drawn text size
		// is the radius.
		textSize = mTypedArray.getInteger(R.styleable.RoundProgressBar_roundprogress_text, 20);
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgress_text_color, 0xFF619FDE);
		textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, STROKE);
		mTypedArray.recycle();
		setOnClickListener(this);
		// With progress 0 the guard in setMaxAndOriginal fails, so this call changes nothing: max
		// stays as read from the attributes and progress stays 0.
		setMaxAndOriginal(100, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0x80AAAAAA);

		int centreY = getHeight()/2; //获取圆心的y坐标
		int centreX = getWidth()/2;
		// Example: a 300-pixel-high view gives radius 50, with the disc centred at half the width
		// and height.
		int radius = getHeight()/6; //半径

		/**
		 * 画最外层的大圆环
		 */
		paint.setColor(roundColor); //设置圆环的颜色
		paint.setStyle(Paint.Style.FILL); //设置实心
		paint.setAntiAlias(true);  //消除锯齿
		canvas.drawCircle(centreX, centreY, radius, paint); //画出圆环


		// The ring's stroke is centred on radiusC, so with radius 50 and roundWidth 6 it spans 50
		// to 56, just outside the disc.
		int radiusC = (int) (radius + roundWidth/2);
		// Alpha is set after the colour, so the ring keeps roundColor at about 59 percent opacity.
		paint.setAlpha(150);
		paint.setStyle(Paint.Style.STROKE); //设置空心
		paint.setStrokeWidth(roundWidth); //设置圆环的宽度
		canvas.drawCircle(centreX, centreY, radiusC, paint); //画出圆环

		paint.setAlpha(255);
		paint.setStrokeWidth(roundWidth+1);
		paint.setColor(roundProgressColor);  //设置进度的颜色
		// Bounds lie on radius plus half the ring width, so the arc follows the ring's centre
		// line.
		RectF oval = new RectF(centreX-radius-roundWidth/2, centreY-radius-roundWidth/2, centreX+radius+roundWidth/2, centreY+radius+roundWidth/2);  //用于定义的圆弧的形状和大小的界限

		switch (style) {
		case STROKE:{ //空心
			paint.setStyle(Paint.Style.STROKE);  //设置空心
			// 270 degrees is the top of the circle; the sweep is a float, so progress 25 of 100
			// gives 90 degrees clockwise.
			canvas.drawArc(oval, 270, 360.0F * progress / max, false, paint);  //根据进度画圆弧
			break;
		}
		case FILL:{
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// Zero progress draws no slice; otherwise the sweep uses integer maths, so progress 1
			// of 7 gives 51 degrees rather than 51.4.
			if(progress !=0)
				canvas.drawArc(oval, 270, 360 * progress / max, true, paint);  //根据进度画圆弧
			break;
		}
		default:
			break;
		}

		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(radius);   

		// Truncated percentage: progress 33 of 200 is 16.5, drawn as 16.
		int percent = (int)(((float)progress / (float)max) * 100);  //中间的进度百分比，先换成float
		float textWidth = paint.measureText(percent + "");   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间        

		/**
		 * 画进度百分比
		 */
		if(textIsDisplayable && percent != 0 && style == STROKE){
			// Centred horizontally by the measured width, with the baseline textSize/2 below the
			// centre.
			canvas.drawText(percent+"", centreX - textWidth / 2, centreY + textSize / 2, paint);  //画出进度百分比
		}

		/**
		 * 根据isPause 的标志，设置进度条的符号
		 */
		if (isPause) {
			// While paused, the bitmap is reloaded from the raw resource and scaled to the disc's
			// diameter on every draw.
			Bitmap bitmap = getBitmap();
			Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, radius * 2, radius * 2, true); //设置进度条暂停符号的像素
			canvas.drawBitmap(scaleBitmap, centreX - radius, centreY - radius, paint); //设置暂停符号的X, Y 位置
		}
	}	
	/**
	 * Opens the raw drawable stream, decodes it, closes the stream, then stores the result in the
	 * bitmap field and returns it.
	 */
	protected Bitmap getBitmap() {
		InputStream is = getResources().openRawResource(R.drawable.progress_stop1);
		BitmapDrawable bmpDraw = new BitmapDrawable(is);
		try {
			is.close();
		} catch (IOException ignored) {
		}
		bitmap = bmpDraw.getBitmap();
		return bitmap;
	}

	/**
	 * 设置最大值和初始值
	 */
	public void setMaxAndOriginal(int max, int progress) {
		// Invalid pairs are ignored entirely: max must be positive and progress within 1..max, so
		// (100, 0) or (50, 60) leave the state unchanged.
		if (max > 0 && progress > 0 && progress <= max) {
			this.max = max;
			this.progress = progress;
			isPause = true; //进度条初始化时是否有符号
			postInvalidate();
		}
	}

	/**
	 * 改变进度条状态：正常进度显示 或 暂停状态显示
	 */
	public void changeProgressState(boolean flag) {
		// true pauses and calls pause on the listener, false resumes and calls progressing; the
		// view redraws either way.
		if (flag) {
			isPause = true;
			if (onProgressStateChangedLinster != null) {
				onProgressStateChangedLinster.pause(); //如果有实现ProgressStateChangedLinster 接口，回调某些函数
			}
		} else {
			isPause = false;
			if (onProgressStateChangedLinster != null) {
				onProgressStateChangedLinster.progressing(); //如果有实现ProgressStateChangedLinster 接口，回调某些函数
			}
		}
		postInvalidate();
	}


	/**
	 * 设置进度
	 * @param progress
	 */
	public synchronized void setProgress(int progress) {
		// Clamps into 0..max, so 150 with max 100 becomes 100, and clears pause without notifying
		// the listener.
		if (progress < 0) {
			progress = 0;
		}
		this.progress = progress > max ? max :progress;
		if (isPause) {
			isPause = false;
		}
		postInvalidate();
	}



	@Override
	public void onClick(View v) { 
		// Each click flips the pause state through changeProgressState, so the listener hears
		// about it.
		if (isPause) {
			changeProgressState(false);
		} else {
			changeProgressState(true);
		}	
	}

	public void setOnProgressStateChangedLinster(OnProgressStateChangedLinster onProgressStateChangedLinster) {
		this.onProgressStateChangedLinster = onProgressStateChangedLinster;
	}

	public interface  OnProgressStateChangedLinster{
		void progressing();
		void pause();
	}

}
