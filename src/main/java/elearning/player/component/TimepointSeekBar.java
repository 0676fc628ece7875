/*
 * Binds the slide player's bottom bar (seek bar, current and total time labels, play, full-screen
 * and change-player buttons) to a Controler, from which it takes the activity and the slide.
 * Button clicks call back into the controler, and full-screen and play are toggled from its
 * isFullScreen and isPlaying flags. The controler in turn drives this bar through setTimepoint,
 * changePlayStateTo, changeScreenStateTo and setFullScreenAvailable. Seek bar progress uses the
 * same units as slide.audioDuration, and a new position is sent to the controler only when a drag
 * ends.
 */
package elearning.player.component;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.SlidePlayer;
import elearning.util.DateUtil;

public class TimepointSeekBar implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	private SlidePlayer context;
	private Controler controler;
	private Slide slide;

	private LinearLayout progressLayout;
	private SeekBar videoSeekBar;
	private TextView currentTimeTxt;
	private TextView totalTimeTxt;
	private ImageView playSwitchBtn;
	private ImageView screenSwicthBtn;
	private ImageView changePlayerBtn;

	/**
	 * The controler must already hold its context and slide, and the activity's layout must
	 * already contain these view ids, or the lookups below return null. The play button starts
	 * with the pause icon, which assumes playback begins right away.
	 */
	public TimepointSeekBar(Controler controler) {
		this.controler = controler;
		this.context = controler.context;
		this.slide = controler.slide;

		progressLayout = (LinearLayout) context
				.findViewById(R.id.player_bottom_bar);
		videoSeekBar = (SeekBar) context.findViewById(R.id.player_video_seekBar);

		currentTimeTxt = (TextView) context
				.findViewById(R.id.player_current_time);
		totalTimeTxt = (TextView) context.findViewById(R.id.player_total_time);

		playSwitchBtn = (ImageView) context.findViewById(R.id.player_video_btn);
		playSwitchBtn.setImageResource(R.drawable.player_icon_pause);
		playSwitchBtn.setOnClickListener(this);
		videoSeekBar.setOnSeekBarChangeListener(this);

		screenSwicthBtn = (ImageView) context.findViewById(R.id.bt_full_screen);
		screenSwicthBtn.setOnClickListener(this);
		changePlayerBtn = (ImageView) context
				.findViewById(R.id.bt_change_player);
		changePlayerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimepointSeekBar.this.controler.changePlayer();
			}
		});

		// Half the bottom bar height is used both as the thumb offset and as the left and right
		// padding, so the thumb is not clipped at either end; for example, a 48px bar gives 24px.
		int offset = context.getResources().getDimensionPixelOffset(
				R.dimen.slidePlayer_bottomBar_height) / 2;
		videoSeekBar.setThumbOffset(offset);
		videoSeekBar.setPadding(offset, 0, offset, 0);
		setMax(slide.audioDuration);

	}

	/**
	 * Keeps the total-time label in step with the seek bar range.
	 */
	public void setMax(int max) {
		videoSeekBar.setMax(max);
		totalTimeTxt.setText(DateUtil.transSecond2Minute(max));
	}

	public int getTimepoint() {
		return videoSeekBar.getProgress();
	}

	/**
	 * Moving the progress also fires onProgressChanged, so the current-time label follows
	 * programmatic updates too.
	 */
	public void setTimepoint(int timepoint) {
		this.videoSeekBar.setProgress(timepoint);
	}

	/**
	 * The icon shows the action a click will take: pause while playing, play while paused.
	 */
	public void changePlayStateTo(boolean play) {
		if (play) {
			playSwitchBtn.setImageResource(R.drawable.player_icon_pause);
		} else {
			playSwitchBtn.setImageResource(R.drawable.player_icon_play);
		}
	}

	public void changeScreenStateTo(boolean fullScreen) {
		if (fullScreen) {
			progressLayout.setVisibility(View.GONE);
		} else {
			progressLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * When full screen is withdrawn while active, the screen is restored first so the bottom bar
	 * does not stay hidden. INVISIBLE keeps the button's space in the layout.
	 */
	public void setFullScreenAvailable(boolean available) {
		if (!available) {
			if (controler.isFullScreen) {
				controler.restoreScreen();
			}
			screenSwicthBtn.setVisibility(View.INVISIBLE);
		} else {
			screenSwicthBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {

		// While the content is locked, both play and full-screen clicks are ignored.
		if (controler.content.isLocked) {
			return;
		}

		if (v == playSwitchBtn) {
			if (controler.isPlaying) {
				controler.pause();
			} else {
				controler.start();
			}
		}

		if (v == screenSwicthBtn) {
			if (controler.isFullScreen) {
				controler.restoreScreen();
			} else {
				controler.fullScreen();
			}
		}
	}

	public void finish() {
	}

	/**
	 * Marks each slide node on a mutable copy of a drawable. The x position is duration * width /
	 * audioDuration in integer math, so audioDuration must not be zero; for example, width 400,
	 * duration 30 and audioDuration 120 give x = 100.
	 */
	public void setPoint() {

		Bitmap bitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.updater_progress_bg)
				.copy(Bitmap.Config.ARGB_8888, true);
		int fillX = bitmap.getWidth();
		int fillY = bitmap.getHeight();
		int lastPosition = slide.audioDuration;

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);

		for (SlideNode slideNode : slide.slideNodes) {
			canvas.drawCircle(slideNode.duration * fillX / lastPosition,
					fillY / 2, 360f, paint);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeking happens only on release, so dragging updates the label without replaying each
		// intermediate position.
		controler.play(slide.createSlideNodeByTimepoint(seekBar.getProgress()));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Runs for both user drags and setProgress calls.
		currentTimeTxt.setText(DateUtil.transSecond2Minute(progress));
	}
}
