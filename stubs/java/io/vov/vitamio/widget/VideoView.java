// Stand-in for the Vitamio player library, which can't be had: its VideoView (with the
// setVideoLayout(int, float, int, int) and OnScreenSizeChangedListener of the build the app used),
// wrapping Android's own VideoView.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends FrameLayout {
	public interface OnScreenSizeChangedListener {
		void onScreenSizeChanged();
	}

	private android.widget.VideoView video;
	private android.media.MediaPlayer player;
	private float leftVolume = 1, rightVolume = 1;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private OnScreenSizeChangedListener onScreenSizeChangedListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		video = new android.widget.VideoView(context);
		addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		video.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				player = mp;
				mp.setVolume(leftVolume, rightVolume);
				if (onPreparedListener != null) {
					// Listeners get a new, empty MediaPlayer here, unlike Vitamio, which passes
					// its player.
					onPreparedListener.onPrepared(new MediaPlayer());
				}
				// The video's size is known once it is prepared.
				if (onScreenSizeChangedListener != null) {
					onScreenSizeChangedListener.onScreenSizeChanged();
				}
			}
		});
	}

	/**
	 * A path, file:// or http:// address.
	 */
	public void setVideoURL(String url) {
		video.setVideoPath(url);
	}

	public void start() {
		video.start();
	}

	public void pause() {
		video.pause();
	}

	public void seekTo(long msec) {
		video.seekTo((int) msec);
	}

	public void stopPlayback() {
		player = null;
		video.stopPlayback();
	}

	public long getCurrentPosition() {
		return video.getCurrentPosition();
	}

	public long getDuration() {
		return video.getDuration();
	}

	public void setVolume(float leftVolume, float rightVolume) {
		this.leftVolume = leftVolume;
		this.rightVolume = rightVolume;
		try {
			if (player != null) {
				player.setVolume(leftVolume, rightVolume);
			}
		} catch (IllegalStateException e) {
			// the view released its player (its surface went away); the volume is set again when prepared
		}
	}

	/**
	 * Fills this view; Android's VideoView keeps the video's own aspect ratio inside it.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		// Both arguments are ignored here, unlike Vitamio, which sizes the video by the layout
		// mode.
		video.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	/**
	 * Fits the video into width x height, centred.
	 */
	public void setVideoLayout(int layout, float aspectRatio, int width, int height) {
		video.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
		video.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				l.onCompletion(new MediaPlayer());
			}
		});
	}

	public void setOnErrorListener(final MediaPlayer.OnErrorListener l) {
		video.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				return l.onError(new MediaPlayer(), what, extra);
			}
		});
	}

	public void setOnScreenSizeChangedListener(OnScreenSizeChangedListener l) {
		onScreenSizeChangedListener = l;
	}
}
