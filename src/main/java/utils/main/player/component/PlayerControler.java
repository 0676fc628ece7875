/*
 * Gesture layer over the video player. A tap toggles the controls and lock button, and a
 * horizontal swipe seeks. A vertical swipe changes the volume on the right half of the screen and
 * the brightness on the left half. Each gesture records its start point and size on ACTION_DOWN.
 * It picks a direction on the first move, updates a feedback message while moving and acts or
 * clears up on ACTION_UP. One Handler delays the hiding of the feedback text and the lock button;
 * each scheduling call removes the pending message first, so the newest request restarts the 2 s
 * timer.
 */
package utils.main.player.component;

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
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import io.vov.vitamio.utils.StringUtils;

public class PlayerControler extends AbstractContentPlayerFrame implements View.OnTouchListener {
    public PlayerControler(Controler controler) {
        super(controler);
        // playContentFg is already set here, because field initializers run after super() and
        // before the rest of this body; super() supplies the context they read.
        playContentFg.setOnTouchListener(this);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        progressBarL = (ProgressBar) context.findViewById(R.id.progressBarL);
        // The brightness bar is scaled 0..80, and the volume bar uses the stream's own maximum.
        progressBarL.setMax(80);
        progressBarS = (ProgressBar) context.findViewById(R.id.progressBarS);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
        progressBarS.setMax(maxVolume);
        seekBar = (SeekBar) context.findViewById(R.id.player_video_seekBar);
        lockButton = (ImageButton) context.findViewById(R.id.player_lock_button);
        mChangeProgressMsg = (TextView) context.findViewById(R.id.change_progress);

        init();
    }

    private void init() {
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch tests the state before the toggle, which is flipped only at the end,
                // so locking hides the controls and disables seeking.
                if (isLocked) {
                    lockButton.setImageResource(R.drawable.player_lock_unlocked);
                    seekBar.setEnabled(true);
                    controler.showControl();
                } else {
                    lockButton.setImageResource(R.drawable.player_lock_locked);
                    seekBar.setEnabled(false);
                    controler.hideControl();
                }
                hideLockAfter2Sec();

                isLocked = !isLocked;
            }
        });
    }

    public void showLock(boolean isShow) {
        if (isShow) {
            lockButton.setVisibility(View.VISIBLE);
            hideLockAfter2Sec();
        } else {
            hideLockImm();
        }
    }

    private TextView mChangeProgressMsg;
    public RelativeLayout playContentFg = (RelativeLayout) context.findViewById(R.id.player_controler);
    private RelativeLayout progressBarLLayout = (RelativeLayout) context.findViewById(R.id.progressBarL_layout);
    private RelativeLayout progressBarSLayout = (RelativeLayout) context.findViewById(R.id.progressBarS_layout);
    private SeekBar seekBar;
    private ProgressBar progressBarL, progressBarS;
    private AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    private int maxVolume, currentVolume;
    private float brightness;
    private int startX = 0, startY = 0, endX, endY, fillX, fillY, maxX, maxY;
    private boolean isRightPressed, isLeftPressed;
    public boolean isLocked = false;
    protected ImageButton lockButton;
    private int currentProgerss, lastPostion;
    private static final int HIDE_MSG = 0;
    private static final int HIDE_LOCK = 1;
    private float changeNO;
    private int hasCharge; // 0 undecided, -1 vertical, 1 horizontal

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isLocked) {
            // While locked, only a finger lift is handled, and it just shows or hides the lock
            // button.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showLock(lockButton.getVisibility() == View.GONE);
            }
        } else {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                getPressedInfo(event);
                // 0 means no direction yet, so each gesture decides its own direction afresh.
                hasCharge = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                setActionPoint(event);
                // The first move that is not a perfect diagonal fixes the direction; later moves
                // apply it.
                if (hasCharge == 0) {
                    chargeSlideOrientation();
                } else {
                    slideAction();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                setActionPoint(event);
                doActionUp();
                break;
            }
            }
        }
        return true;
    }

    private void doActionUp() {
        // Under 50 px of travel on both axes counts as a tap. A horizontal swipe seeks only on
        // release, and only while the controls are hidden, to the position the moves last
        // previewed.
        if (maxX < 50 && maxY < 50) {
            clicked();
        } else if (hasCharge == 1 && maxX >= 50 && !isControlShow()) {
            slideHorizontal();
            fastForward(lastPostion);
        }
        disMiss();
        maxX = 0;
        maxY = 0;
    }

    private void fastForward(int timePoint) {
        int targetTime = resetTagTime(timePoint);
        // Seeking to the very end, including an offset clamped there, finishes the activity
        // instead of playing.
        if (targetTime == controler.slide.getDuration()) {
            controler.finishActivity();
        } else {
            controler.play(controler.slide.createSlideNodeByTimepoint(targetTime));
        }
    }

    /**
     * Clamps s to 0..duration; for example, with duration 60000, 70000 becomes 60000 and -5
     * becomes 0.
     */
    private int resetTagTime(int s) {
        int duration = controler.slide.getDuration();
        if (s > duration) {
            s = duration;
        } else if (s < 0) {
            s = 0;
        }
        return s;
    }

    /**
     * The lock button's visibility is used as the sign that the controls are showing.
     */
    private boolean isControlShow() {
        return lockButton.getVisibility() == View.VISIBLE;
    }

    /**
     * 获取滑动极值点,用以判断往哪个方向
     * 
     * @param event
     */
    private void setActionPoint(MotionEvent event) {
        endY = (int) event.getY();
        endX = (int) event.getX();
        // maxX and maxY keep the farthest distance from the start on each axis during the gesture,
        // and doActionUp resets them.
        maxX = Math.max(maxX, Math.abs(endX - startX));
        maxY = Math.max(maxY, Math.abs(endY - startY));
    }

    private void chargeSlideOrientation() {
        // Equal horizontal and vertical distances leave the direction undecided, so the next move
        // tries again.
        int dis = Math.abs(endX - startX) - Math.abs(endY - startY);
        if (dis > 0) {
            hasCharge = 1;
        } else if (dis < 0) {
            hasCharge = -1;
        }
    }

    private void slideAction() {
        if (!isControlShow()) {
            if (hasCharge == -1) {
                slideVertical();
            } else if (hasCharge == 1) {
                slideHorizontal();
            }
        }
    }

    private void slideHorizontal() {
        if (maxX >= 50) { // 仅当手指在屏幕上滑动至少50个像素才生效
            // A drag across the full width moves 50000 progress units. For example, from 30000
            // with a 200 px drag on a 1000 px frame, the position becomes 30000 + 10000 = 40000,
            // then is clamped to the duration.
            lastPostion = (int) (currentProgerss + (float) ((endX - startX) * 50000) / fillX);
            lastPostion = resetTagTime(lastPostion);
            showChangeMsg(StringUtils.generateTime(lastPostion) + '/' + StringUtils.generateTime(seekBar.getMax()), 0);
        }
    }

    private void slideVertical() {
        if (maxY >= 50) {
            if (isRightPressed) // 右边上下滑动时改变音量
            {
                // The right side of the expression is integer arithmetic, so it rounds toward zero
                // before being stored. For example, with maxVolume 15, moving up 300 px on a 600
                // px frame gives +7 steps.
                changeNO = (startY - endY) * maxVolume / fillY;
                changeVoice((int) (currentVolume + changeNO));
            } else {
                // Brightness moves as a fraction of the frame height, upward to brighten. A
                // screenBrightness of -1 means the window follows the system setting, and it is
                // treated as full brightness.
                changeNO = (float) (startY - endY) / fillY;
                if (brightness == -1) {
                    brightness = 1;
                }
                changeAppBrightness(context, brightness + changeNO);
            }
        }

    }

    private void clicked() {
        showLock(lockButton.getVisibility() == View.GONE);
        controler.toggleControl();
        if (isControlShow()) {
            handler.removeMessages(HIDE_MSG);
            handler.sendEmptyMessage(HIDE_MSG); // 立刻隐藏提示
        }
    }

    /**
     * 获取初始状态的信息
     * 
     * @param event
     */
    private void getPressedInfo(MotionEvent event) {
        startX = (int) event.getX();
        startY = (int) event.getY();
        fillX = playContentFg.getWidth();
        fillY = playContentFg.getHeight();
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
        brightness = context.getWindow().getAttributes().screenBrightness;
        // The half of the frame where the gesture starts decides, in slideVertical, between volume
        // and brightness; disMiss clears both flags.
        if (startX > (fillX / 2)) {
            isRightPressed = true;
        } else {
            isLeftPressed = true;
        }

        currentProgerss = seekBar.getProgress();
    }

    private void changeVoice(int voiceNo) {
        // 变更声音
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voiceNo, 0);
        // Only the value shown is clamped; the stream volume was set before the clamp. For
        // example, 7 of 15 shows 46%.
        if (voiceNo > maxVolume) {
            voiceNo = maxVolume;
        } else if (voiceNo < 0) {
            voiceNo = 0;
        }
        showVolumesChanging(voiceNo * 100 / maxVolume);
    }

    private void showBrightnessChanging(float percent) {
        showChangeMsg(((int) (percent * 100)) + "%", R.drawable.brightness);
    }

    private void showVolumesChanging(int percent) {
        showChangeMsg(percent + "%", R.drawable.icon_sound);
    }

    /**
     * 更改亮度百分比
     * 
     * @param context
     * @param percent
     */
    private void changeAppBrightness(Context context, float percent) {
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The brightness is kept between 0.2 and 1.0, so a swipe can never make the screen fully
        // dark.
        if (percent >= 1.0f) {
            percent = 1.0f;
        } else if (percent <= 0.2f) {
            percent = 0.2f;
        }
        lp.screenBrightness = percent;
        ((Activity) context).getWindow().setAttributes(lp);
        showBrightnessChanging(percent);
    }

    private static final int AUTO_HIDE_MAX_TIME_2000 = 2000;
    private static final int ANIMATION_DISAPPEAR_TIME_500 = 500;

    /**
     * 界面消失
     */
    private void disMiss() {
        // Clears both press flags and then fades the bar layouts out over 500 ms. At the end of
        // the fade, a layout stays visible only if a new press on its side set the flag during the
        // fade.
        disMissMsg();
        isRightPressed = false;
        isLeftPressed = false;
        AlphaAnimation animation1 = new AlphaAnimation(1, 0);
        animation1.setDuration(ANIMATION_DISAPPEAR_TIME_500);
        animation1.setFillAfter(false);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (!isLeftPressed)
                    progressBarLLayout.setVisibility(View.GONE);
                if (!isRightPressed)
                    progressBarSLayout.setVisibility(View.GONE);
            }

        });
        animation1.start();
        if (progressBarLLayout.getVisibility() == View.VISIBLE)
            progressBarLLayout.startAnimation(animation1);
        if (progressBarSLayout.getVisibility() == View.VISIBLE)
            progressBarSLayout.startAnimation(animation1);
    }

    /**
     * HIDE_MSG hides the feedback text and HIDE_LOCK hides the lock button. Built without a
     * Looper, the Handler runs on the thread that creates this object.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
            case HIDE_MSG: {
                mChangeProgressMsg.setVisibility(View.GONE);
                break;
            }
            case HIDE_LOCK: {
                lockButton.setVisibility(View.GONE);
                break;
            }
            }
        }
    };

    private void hideLockAfter2Sec() {
        handler.removeMessages(HIDE_LOCK);
        handler.sendEmptyMessageDelayed(HIDE_LOCK, AUTO_HIDE_MAX_TIME_2000);
    }

    private void hideLockImm() {
        handler.removeMessages(HIDE_LOCK);
        handler.sendEmptyMessage(HIDE_LOCK);
    }

    private void showChangeMsg(String msg, int drawable) {
        // Cancelling the pending hide keeps the message on screen while a gesture keeps updating
        // it. disMissMsg then schedules the hide 2 s after release.
        handler.removeMessages(HIDE_MSG);
        mChangeProgressMsg.setText(msg);
        mChangeProgressMsg.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        mChangeProgressMsg.setVisibility(View.VISIBLE);
    }

    private void disMissMsg() {
        handler.removeMessages(HIDE_MSG);
        handler.sendEmptyMessageDelayed(HIDE_MSG, AUTO_HIDE_MAX_TIME_2000);
    }
}
