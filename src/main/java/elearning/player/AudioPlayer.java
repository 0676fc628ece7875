/*
 * Plays one audio file at a time through a single shared MediaPlayer and shows a small control bar
 * with a seek bar, elapsed and total times, and a stop button. play(container, url) attaches the
 * inflated bar to the given layout, then init loads the file and prepares it asynchronously. When
 * preparation completes, playback starts and a Timer task begins posting to the main-thread
 * handler about once a second to move the seek bar. stop tears this down in order: timer, then
 * player, then bar, then a display reset. Dragging the seek bar suspends the periodic updates and
 * seeks the player on release.
 */
package elearning.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import config.FSFile;
import config.ResourceFactory;

import elearning.util.DateUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer implements SeekBar.OnSeekBarChangeListener {
	
	private RelativeLayout		container;
	private TextView			currentTimeTxt;
	private TextView			totalTimeTxt;
	
	private MediaPlayer			mediaPlayer = null;
	private SeekBar				seekBar;
    private ImageView 			stop;
    private RelativeLayout		layout;
    private Timer				timer;

	
	/**
	 * True while the user drags the thumb; SeekBarTask posts no refresh then, so the thumb is not
	 * pulled back under the finger.
	 */
	private boolean				isTracking = false;
	private String 				url;
	
    /**
     * Runs on the thread that created this handler, while the Timer thread only posts empty
     * messages here, so the seek bar and time text change on that thread; the null check covers a
     * message that arrives after stop released the player.
     */
    private Handler handler = new Handler() {

        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            if (mediaPlayer != null) {
                int position = mediaPlayer.getCurrentPosition();
                seekBar.setProgress(position);
                currentTimeTxt.setText(DateUtil.transSecond2Minute(position));
            }
        }

    };
    

    private static AudioPlayer audioPlayer;
    
    /**
     * Lazily creates the single instance with the first context passed in; later calls ignore
     * their context and return the same player, whose views were inflated from that first context.
     */
    public static AudioPlayer getInstance(Context context) {
        if (audioPlayer== null) {
        	audioPlayer = new AudioPlayer(context);
        }
        
		return audioPlayer;
	}
	
	private AudioPlayer(Context context) {
	    // layout is still null here, so the inflater gets no root and returns the new view tree
	    // unattached; play attaches it later.
	    layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.player_audio, layout, true);
        stop = (ImageView) layout.findViewById(R.id.player_audio_stop);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	stop();
            }
        });
        seekBar = (SeekBar) layout.findViewById(R.id.player_audio_video_seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        
        currentTimeTxt = (TextView) layout.findViewById(R.id.player_audio_current_time);
        totalTimeTxt = (TextView) layout.findViewById(R.id.player_audio_total_time);

	}

    public void play(RelativeLayout container,final String url) {
    	// Skipped only when this exact String instance is already loaded and the bar is attached;
    	// != compares references, so an equal but distinct string reloads the file.
    	if(this.url!=url || this.container==null){
    		this.url = url;
	        // Moving to another container first runs stop, which releases the old player and
	        // detaches the bar, then adds the bar at the bottom of the new container with
	        // wrap-content size (-2 for both dimensions); with the same container only the source
	        // changes, and init resets the existing player.
	        if(this.container !=container){
	        	stop();
	        	this.container = container;
	            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(-2, -2);
	            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            layout.setLayoutParams(p);
	        	container.addView(layout);
	        	new AnimationControler().show(layout);
	        }
	        
	        init(url);
    	}
    }

    public void play() {
    	if(mediaPlayer!=null){
    		mediaPlayer.start();
    	}
    }

    public void pause() {
    	if(mediaPlayer!=null){
    		mediaPlayer.pause();
    	}
    }
    
    /**
     * Each step is guarded, so with nothing playing or attached it only resets the display; the
     * timer is cancelled before the player is released, and a message already queued then finds
     * mediaPlayer null.
     */
    public void stop() {
    	if(timer!=null){
    		timer.cancel();
    		timer = null;
    	}
    	if(mediaPlayer!=null){
       		mediaPlayer.stop();
       		mediaPlayer.release();
       		mediaPlayer = null;
    	}
    	
     	if(container!=null){
    		new AnimationControler().hide(layout);
    		container.removeView(layout);
    		container = null;
    	}
     	
     	seekBar.setMax(0);
     	seekBar.setProgress(0);
        currentTimeTxt.setText("00:00");
        totalTimeTxt.setText("00:00");

    }


    /**
     * Reuses the player after reset or creates one, maps the decoded url to an FSFile, and hands
     * its file to the player as a descriptor slice that starts at index; errors are printed, not
     * rethrown, and the result is true in every case.
     */
    private boolean init(final String url) {
        try {
        	if(mediaPlayer== null){
        		mediaPlayer = new MediaPlayer();
        	}else{
        		mediaPlayer.reset();
        	}

        	FSFile fsFile = ResourceFactory.getFSFile(URLDecoder.decode(url));
			try {
				File file = new File(fsFile.absolutePath);
				file.setReadable(true, false);
				final FileInputStream fis = new FileInputStream(file);
				FileDescriptor fd = fis.getFD();		
				// A length of 0 means the rest of the file: the slice length becomes
				// fis.available(), so index 0 on a 5000-byte file gives bytes 0 to 5000.
				mediaPlayer.setDataSource(fd,fsFile.index,fsFile.length==0?fis.available():fsFile.length);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure opening the local file falls back to giving the player the undecoded
				// url directly.
				mediaPlayer.setDataSource(url);
			}
			
            // Preparation finishes later, on the listener registered just below.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                	// The seek bar max becomes the duration in milliseconds, so progress and
                	// seekTo share one unit; the first SeekBarTask runs with no delay and then
                	// reschedules itself.
                	mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                    seekBar.setMax(mediaPlayer.getDuration());
                    totalTimeTxt.setText(DateUtil.transSecond2Minute(seekBar.getMax()));
                    if(timer==null){
                    	timer = new Timer();
                    }
                    timer.schedule(new SeekBarTask(), 0);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Fires both for user drags and for the handler's setProgress, so the elapsed text follows
        // the thumb during a drag even while periodic updates are paused.
        currentTimeTxt.setText(DateUtil.transSecond2Minute(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    	Log.e("onStopTrackingTouch", ""+seekBar.getProgress());
    	// Jumps the player to the released thumb position, in the same millisecond units as the
    	// max, before periodic updates resume.
    	mediaPlayer.seekTo(seekBar.getProgress());
        isTracking = false;
    }

    // Refreshes the progress every second while the bar is not being dragged, and reschedules itself
    class SeekBarTask extends TimerTask {
		@Override
		public void run() {
			if(!isTracking){
		    	handler.sendEmptyMessage(0);
			}
			// Reads the field once, so a stop that nulls it on another thread cannot change the
			// reference between the check and the schedule.
			Timer t = timer;
			if(t!=null){
				try {
					t.schedule(new SeekBarTask(), 1000);
				} catch (IllegalStateException e) {
					// timer was cancelled by stop()
				}
			}
		}  	
    }
    
    
    /**
     * Each method acts only on a change of visibility, so repeated show or hide calls do not
     * restart an animation; the translations move the view from 0 to 1 pixel on each axis over 800
     * ms.
     */
    public class AnimationControler {
        private long ANIMATION_DURATION = 800;
        private Animation showAnimation;
        private Animation hideAnimation;

        AnimationControler() {
            showAnimation = new TranslateAnimation(0, 1, 0, 1);
            showAnimation.setDuration(ANIMATION_DURATION);
            hideAnimation = new TranslateAnimation(1, 0, 1, 0);
            hideAnimation.setDuration(ANIMATION_DURATION);
        }

        public void show(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                view.startAnimation(showAnimation);
                view.setVisibility(View.VISIBLE);
            }
        }

        public void hide(View view) {
            if (view.getVisibility() == View.VISIBLE) {
                view.startAnimation(hideAnimation);
                view.setVisibility(View.INVISIBLE);
            }
        }
        
    }
}
