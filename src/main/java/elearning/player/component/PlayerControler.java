/*
 * Turns touches on the playback overlay into player commands. A tap toggles play and pause, or
 * leaves full screen. A horizontal drag seeks, and a vertical drag changes the music volume on the
 * right half or the window brightness on the left half. The direction of a gesture is fixed on the
 * first move that is not exactly diagonal, and all values are measured from the state captured at
 * ACTION_DOWN. A lock button blocks all gestures and the seek bar. Every touch shows this button
 * again, and a sleeping thread posts a message to the handler to hide it after two seconds.
 */
package elearning.player.component;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.feifanuniv.elearningmain.R;

/***
 * 滑动调整屏幕亮度、音量及播放进度
 */
public class PlayerControler extends AbstractContentPlayerFrame implements View.OnTouchListener {
	private AudioManager audioManager;
	private ProgressBar progressBarS;
	private ProgressBar progressBarL;
	private SeekBar seekBar;
	
	public RelativeLayout playContentFg;
	private RelativeLayout progressBarLLayout;
	private RelativeLayout progressBarSLayout;
	private Thread thread;
	protected ImageButton lockButton;
	
	private float brightness;
	private int currentVolume;
	private int maxVolume;
	private int currentProgerss;
	/**
	 * Reset to 0 on each ACTION_DOWN; it stays 0 while the drag has equal horizontal and vertical
	 * distance.
	 */
	private int hasCharge;//动作的方向  1:横向, -1:竖向, 0:未判定
	private int startX = 0,startY = 0;
	private int endX, endY;
	private int fillX, fillY;
	private boolean isLeftPressed, isRightPressed;
	private float changeNO;
	public boolean isLocked = false;//true 锁住屏幕，禁止触摸操作
	
	public PlayerControler(Controler controler) {
		super(controler);
		playContentFg = (RelativeLayout) context.findViewById(R.id.player_controler);
		progressBarLLayout = (RelativeLayout) context.findViewById(R.id.progressBarL_layout);
		progressBarSLayout = (RelativeLayout) context.findViewById(R.id.progressBarS_layout);
		playContentFg.setOnTouchListener(this);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		progressBarL = (ProgressBar)context.findViewById(R.id.progressBarL);
		progressBarL.setMax(80);
		progressBarS = (ProgressBar) context.findViewById(R.id.progressBarS);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 最大音量
		progressBarS.setMax(maxVolume);
		seekBar = (SeekBar)context.findViewById(R.id.player_video_seekBar);
		lockButton = (ImageButton) context.findViewById(R.id.player_lock_button);
		init();
	}

	private void init() {
		lockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon and seek bar follow the state before the flip below, so a press while
				// unlocked shows the locked icon and disables the seek bar.
				if(isLocked){
					lockButton.setImageResource(R.drawable.player_lock_unlocked);
					seekBar.setEnabled(true);
				}else{
					lockButton.setImageResource(R.drawable.player_lock_locked);
					seekBar.setEnabled(false);
				}
				hideLockAfter2Sec();
				isLocked = !isLocked?true:false;
			}
		});
		hideLockAfter2Sec();
	}


    @Override  
	public boolean onTouch(View v, final MotionEvent event) {
		lockButton.setVisibility(View.VISIBLE);
		hideLockAfter2Sec();
		// When locked, every touch is consumed but ignored, so no gesture or tap reaches the
		// player.
		if(isLocked){
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getPressedInfo(event);
			hasCharge = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			setActionPoint(event);
			if (hasCharge == 0) {
				chargeSlideOrientation();
			} else {
				slideAction();
			}
			break;
		case MotionEvent.ACTION_UP:
			setActionPoint(event);
			doActonUp();
			break;
		}
		return true;
	}

	private void doActonUp() {
		// A release within 4 px of the press on both axes counts as a tap.
		if (Math.abs(endX - startX) < 5 && Math.abs(endY - startY) < 5) {
			clicked();
		}
		disMiss();
	}

	private void setActionPoint(MotionEvent event) {
		endY = (int) event.getY();
		endX = (int) event.getX();
	}

	private void chargeSlideOrientation() {
		int dis = Math.abs(endX - startX) - Math.abs(endY - startY);
		if (dis > 0) {
			hasCharge = 1;
		} else if (dis < 0) {
			hasCharge = -1;
		}
	}

	private void slideAction() {
		if( hasCharge == -1  ){
			slideVertical();	
		}else if(hasCharge == 1){
			slideHorizontal();
		}
	}

	private void slideHorizontal() {
		// A drag across the full overlay width moves the seek position by 10000 from the progress
		// at press time. For example, 250 px on a 1000 px overlay adds 2500. A new node is played
		// on every move event.
		changeNO = (float)((endX-startX)*10000)/fillX;
		controler.play(controler.slide.createSlideNodeByTimepoint(currentProgerss+(int)changeNO));
	}

	private void slideVertical() {
		if (isRightPressed) {
			// The product is divided as integers before the float conversion. For example, a 200
			// px rise on a 600 px overlay with maxVolume 15 gives 3000/600 = 5 steps.
			changeNO = ((startY - endY) * maxVolume)/fillY;
			changeVoice((int)(currentVolume + changeNO));
		} else {
			changeNO = ((startY - endY)) / (float)fillY;
			// A window brightness of -1 means the window follows the system setting; it is treated
			// as full brightness before the drag is added.
			if(brightness == -1){
				brightness = 1;
			}
			changeAppBrightness(context, brightness + changeNO);
		}
	}

	private void clicked() {
		if(controler.isFullScreen){
			controler.restoreScreen();
		}else{
			if(controler.isPlaying)
				controler.pause();
			else
				controler.start();
		}
	}

	private void getPressedInfo(MotionEvent event) {
		startX = (int) event.getX();
		startY = (int) event.getY();
		fillX = playContentFg.getWidth();
		fillY = playContentFg.getHeight();
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 当前音量
		brightness = context.getWindow().getAttributes().screenBrightness;// 当前亮度
		// Only one of the two side flags is set here; disMiss clears both on release.
		if ( startX > fillX / 2 ) {
			isRightPressed = true;
		} else {
			isLeftPressed = true;
		}
		currentProgerss = seekBar.getProgress();
	}

	/**
	 * 调节音量
	 */
	private void changeVoice(int voice) {
		progressBarSLayout.setVisibility(View.VISIBLE);
		// The raw requested volume goes to the AudioManager, while the progress bar is clamped to
		// 0..maxVolume.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voice, 0);
		if(voice > maxVolume){
			progressBarS.setProgress(maxVolume);
		}else if(voice < 0){
			progressBarS.setProgress(0);
		}
		else
			progressBarS.setProgress(voice);
	}

	/**
	 * 设置当前Activity亮度
	 */
	private void changeAppBrightness(Context context, float brightness) {
		progressBarLLayout.setVisibility(View.VISIBLE);
		Window window = ((Activity) context).getWindow();	WindowManager.LayoutParams lp = window.getAttributes();
		if (brightness >= 1) {
			lp.screenBrightness = 1f;
		} else if (brightness <= 0.2) {
			lp.screenBrightness = 0.2f;
		} else {
			lp.screenBrightness = brightness;
		}
		// Brightness is kept in 0.2..1 and mapped onto the 0..80 bar, so 1.0 gives 80 and 0.2
		// gives 0.
		progressBarL.setProgress((int)((lp.screenBrightness-0.2)*100));
		window.setAttributes(lp);
	}
	
	private void disMiss() {
		isRightPressed = false;
		isLeftPressed = false;
		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(500);
		animation.setFillAfter(false);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// A new press during the 500 ms fade sets a side flag again and keeps that side's
				// overlay visible.
				if (!isLeftPressed) {
					progressBarLLayout.setVisibility(View.GONE);
				}
				if (!isRightPressed) {
					progressBarSLayout.setVisibility(View.GONE);
				}
			}
		});
		animation.start();
		if (progressBarLLayout.getVisibility() == View.VISIBLE)
			progressBarLLayout.startAnimation(animation);
		if (progressBarSLayout.getVisibility() == View.VISIBLE)
			progressBarSLayout.startAnimation(animation);
	}
	
	private void hideLockAfter2Sec(){
		// Acts as a toggle on the thread field. If no thread is stored, a new one sleeps 2 s and
		// then posts 1 to hide the button. If one is stored, it is interrupted and the field is
		// cleared. A thread interrupted while sleeping posts 0, which calls this method again and
		// starts a fresh 2 s timer.
		if( thread == null ){
			thread = new Thread(){
				@Override public void run() {
					try {
						Thread.sleep(2*1000);
						handler.sendEmptyMessage(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}
				}
			};
			thread.start();
		}else{
			thread.interrupt();
			thread = null;
		}
	}
	/**
	 * The handler is bound to the looper of the thread that builds this object, so the lock
	 * button's visibility changes on that thread and not on the timer thread.
	 */
	Handler handler = new Handler() {
	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 0:
			hideLockAfter2Sec();
			break;
		case 1:
			lockButton.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	};
};

}
