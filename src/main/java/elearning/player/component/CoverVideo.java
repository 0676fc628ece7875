/*
 * Plays the slide's cover video without sound in a SurfaceView and keeps it in step with the main
 * playback. The player is built only once the surface exists, in surfaceCreated. Until its
 * preparation completes, isLoadFinished stays false and the start, pause and seek calls from
 * Controler are ignored. finish releases the player and clears that flag.
 */
package elearning.player.component;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.feifanuniv.elearningmain.R;

import elearning.App;

public class CoverVideo implements SurfaceHolder.Callback{

	private MediaPlayer mediaPlayer;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Controler controler;
	private boolean isLoadFinished = false;

	public CoverVideo(Controler controler){
		this.controler = controler;
		surfaceView = (SurfaceView) controler.context.findViewById(R.id.player_right_cover_video);
		surfaceView.setVisibility(View.VISIBLE);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If the surface is created again while a player exists, the old player is stopped and
		// released before the new one replaces it.
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			// Both channel volumes are 0, so the cover video plays without sound.
			mediaPlayer.setVolume(0, 0);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        mediaPlayer.setDataSource(controler.slide.coverVideo);
	        mediaPlayer.setDisplay(holder);
	        // The listener is set before the synchronous prepare(), so it is there when the
	        // preparation is reported.
	        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					isLoadFinished = true;
					mediaPlayer.start();
					Log.w("onPrepared","coverVideo");
				}
			});
	        mediaPlayer.prepare();
	        // The width is fixed at App.getPxSize(300) and the height follows the video's aspect
	        // ratio using integer division: a 640x360 video with a width of 600 gets 360*600/640 =
	        // 337.
	        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					Log.w("onVideoSizeChanged",width+":"+height);
					int w = App.getPxSize(300);
					int h = (height * w)/width;
			        surfaceView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void start(){
		if(mediaPlayer!=null&&isLoadFinished){
			mediaPlayer.start();
		}
	}
	
	public void pause(){
		if(mediaPlayer!=null&&isLoadFinished){
			mediaPlayer.pause();
		}
	}

	/**
	 * timepoint is an absolute position in milliseconds; Controler passes the node's position in
	 * the whole audio.
	 */
	public void play(int timepoint){
		if(mediaPlayer!=null&&isLoadFinished){
			mediaPlayer.seekTo(timepoint);
		}
	}

	public void finish(){
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		if(surfaceView!=null){
			surfaceView.destroyDrawingCache();
		}
		// Clearing the flag makes later start, pause and play calls skip the released player.
		isLoadFinished = false;
	}

	

}
