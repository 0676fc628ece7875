// Stand-in for the Vitamio player library, which can't be had: only the listener types the
// players use; widget.VideoView calls them from Android's own MediaPlayer callbacks.
package io.vov.vitamio;

public class MediaPlayer {
	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}
}
