/*
 * Base for the slide player's parts: it keeps the Controler and its SlidePlayer activity and
 * offers no-op playback and lifecycle methods, with the time and duration queries returning 0, for
 * subclasses to override.
 */
package elearning.player.component;

import android.content.Context;
import android.media.AudioManager;

import elearning.SlidePlayer;

public abstract class AbstractSlidePlayerFrame {
	public SlidePlayer context;
	public Controler			controler;

	public AbstractSlidePlayerFrame(Controler controler) {
		context = controler.context;
		this.controler = controler;
	}


	public void start(){

	}
	
	public void play(SlideNode slideNode){
	}
	
    public void changeSlideNodeInBg(SlideNode slideNode) {
	}
	
	public void pause(){
	}


	public int getTimepoint(){
		return 0;
	}

	public int getGlobalTimepoint(){
		return 0;
	}

	public void changeSize(boolean isFullScreen){
	}

	public void muting(boolean isMuting){
	}


	
    public  void finish(){
       
    }
    
    
    
	/**
	 * Returns the current music-stream volume level, not its maximum.
	 */
	public int getCurrentVolume(){
		// Asks the activity's AudioManager, so the value is on the music stream's own volume
		// scale.
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return currentVolume;
	}

	
	public int getDuration(){
		return 0;
	}

	
}
