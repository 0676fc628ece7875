/*
 * Keeps one MediaPlayer at a time inside a SurfaceView. setDataSource releases any previous
 * player, builds a new one and prepares it asynchronously. onPrepared then sets the flag that
 * gates start, pause, seekTo and the position and duration getters. The surface holder from the
 * callbacks is attached to the player whenever both exist. Video size events trigger onMeasure to
 * fit the view to the video's aspect ratio. Listeners are stored so that a player created later
 * still receives them.
 */
package elearning.player.component;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * 播放文件中一段字节（课程存储中的mp4）的视频控件，按视频宽高比显示。
 * setDataSource后异步准备，准备完成前start/pause/seekTo不起作用。
 */
public class Mp4VideoView extends SurfaceView implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {
	private MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	private boolean prepared = false;
	private int videoWidth, videoHeight;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnErrorListener onErrorListener;

	public Mp4VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * 文件描述符在返回后即可关闭（MediaPlayer 自己复制一份）
	 */
	public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
		// Releasing first also resets prepared, so the controls stay no-ops until the new player
		// reports ready.
		stopPlayback();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDataSource(fd, offset, length);
		// surfaceHolder may still be null here; surfaceCreated attaches the display once the
		// surface exists.
		mediaPlayer.setDisplay(surfaceHolder);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		// Passes on the stored listeners, so ones set before this call still apply to the new
		// player.
		mediaPlayer.setOnCompletionListener(onCompletionListener);
		mediaPlayer.setOnErrorListener(onErrorListener);
		mediaPlayer.prepareAsync();
	}

	public void start() {
		if (prepared) {
			mediaPlayer.start();
		}
	}

	public void pause() {
		if (prepared) {
			mediaPlayer.pause();
		}
	}

	public void seekTo(int msec) {
		if (prepared) {
			mediaPlayer.seekTo(msec);
		}
	}

	public void stopPlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
	}

	public int getCurrentPosition() {
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return prepared ? mediaPlayer.getDuration() : 0;
	}

	/**
	 * Only stored here; onPrepared forwards to it after setting prepared, so this listener may
	 * call start.
	 */
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
		if (mediaPlayer != null) {
			mediaPlayer.setOnCompletionListener(l);
		}
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		onErrorListener = l;
		if (mediaPlayer != null) {
			mediaPlayer.setOnErrorListener(l);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		if (onPreparedListener != null) {
			onPreparedListener.onPrepared(mp);
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		videoWidth = width;
		videoHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		if (videoWidth > 0 && videoHeight > 0) {
			// 保持宽高比，放入可用区域
			if (videoWidth * height > width * videoHeight) {
				// Example: a 1280x720 video in a 1000x1000 area gives 1280*1000 > 1000*720, so
				// height becomes 1000*720/1280 = 562 and width stays 1000.
				height = width * videoHeight / videoWidth;
			} else {
				width = height * videoWidth / videoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the holder means a player created before the next surfaceCreated gets a null
		// display until that callback sets one.
		surfaceHolder = null;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
		}
	}
}
