/*
 * Drives one slide presentation by coordinating the audio player, content player, optional cover
 * video, slide-node drawer and timepoint seek bar. checkResources must run first to load the
 * Slide; init then reads it to choose the content player and starts a one-second Timer. Each tick
 * reads the current position on the timer thread and posts it to a handler, which moves the seek
 * bar, content and drawer to the matching slide node. play, start, pause and stop pass each
 * command on to the parts, and onResume and onPause restore and save the position in
 * SharedPreferences.
 */
package elearning.player.component;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import com.feifanuniv.elearningmain.R;

import config.Resource;

import elearning.App;
import elearning.SlidePlayer;
import elearning.util.GotoCommand;
import elearning.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class Controler {
	public  SlidePlayer 				context;
	public  Slide						slide;
	private PlayerAudio					playerAudio;
	public  PlayerControler				content;
	private CoverVideo 					coverVideo;
	private SlideNodeDrawer				drawer;
	private TimepointSeekBar			seekBar;
	
	

	public  boolean						isFullScreen = false;
	public  boolean						isPlaying = false;
	public  boolean						isStop = false;
	
	
	
	private Timer mTimer;
	
	
	/**
	 * Runs on the Timer thread and only reads positions, leaving the UI work to
	 * setTimepointHandler; a -1 from the audio player is replaced by the content player's
	 * position, but only when content is a PlayerContentAndroid.
	 */
	class SeekBarTask extends TimerTask {
		@Override
		public void run() {
			if(isPlaying){
				int timePoint = playerAudio.getGlobalTimepoint();
				if(timePoint==-1&&content instanceof PlayerContentAndroid){
					timePoint = content.getGlobalTimepoint();
				}
				setTimepointHandler.sendEmptyMessage(timePoint);
			}
		}
		
	}
	
	/**
	 * Message.what carries the timepoint in milliseconds; isPlaying is checked again because
	 * playback may have paused between the post and this dispatch.
	 */
	private Handler setTimepointHandler = new Handler() {
		 public void dispatchMessage(android.os.Message msg) {
			 super.dispatchMessage(msg);
			 if(isPlaying){
				 int timePoint = msg.what;
				 // No position reported: advance by one timer tick
				 if(timePoint==-1){
					 // For example, a bar at 5000 moves to 6000, matching the 1000 ms period set
					 // in init.
					 timePoint = seekBar.getTimepoint()+1000;
				 }
				 seekBar.setTimepoint(timePoint);
				 SlideNode slideNode = slide.createSlideNodeByTimepoint(timePoint);
				 content.changeSlideNodeInBg(slideNode);
				 drawer.playNewSlideNode(slide.createSlideNodeByTimepoint(timePoint));
			}
		 }
	 };
	 
	 
	public Controler(SlidePlayer context) {
		this.context = context;
	}
	
    public void setMaxWidth(int maxWidth) {
    	content.changeSizeWhileDrawerChanged(maxWidth);
    }

	 
	/**
	 * Must run before init, which reads slide; the Slide counts as usable only when it loaded and
	 * its audioDuration is not -1.
	 */
	public boolean checkResources(Resource resource) {
		SlideManager manager = new SlideManager(context);
		slide = manager.init(resource);
        return  (slide!=null&&slide.audioDuration!=-1);
	}
	/**
	 * Restarts the activity with the other content player's simple class name, the same kind of
	 * name init matches against the PLAYER_ERROR extra, then finishes without saving a record;
	 * before init sets content it does nothing.
	 */
	public void changePlayer(){
		if(content!=null){
			if(content instanceof PlayerContentAndroid){
				GotoCommand.gotoSlidePlayerActivityWhileError(context, context.resource,PlayerContentVitamio.class.getSimpleName());
	        }else{
	        	GotoCommand.gotoSlidePlayerActivityWhileError(context, context.resource,PlayerContentAndroid.class.getSimpleName());
	        }
			context.needSaveRecord = false;
			context.finish();
		}
	}
	
	/**
	 * A PLAYER_ERROR extra overrides the choice by slide type, and a name that matches neither
	 * class leaves content null; without the extra, MP4 slides use PlayerContentAndroid and all
	 * others PlayerContentVitamio.
	 */
	public boolean init() {
		String playerClassName = context.getIntent().getStringExtra("PLAYER_ERROR");
		context.setContentView(R.layout.player_slide);
		context.updateTitleBarStyle(context.sourceTitle);
		playerAudio 		= new PlayerAudio(this);
		drawer 				= new SlideNodeDrawer(this);
		seekBar 			= new TimepointSeekBar(this);
		
		if(playerClassName!=null){
			if(playerClassName.equals(PlayerContentAndroid.class.getSimpleName())){
				content = new PlayerContentAndroid(this);
			}else if(playerClassName.equals(PlayerContentVitamio.class.getSimpleName())){
				content = new PlayerContentVitamio(this);
			}
		}else{
			if (slide.isMp4Video) {
				content = new PlayerContentAndroid(this);
			}else {
				content = new PlayerContentVitamio(this);
			}
		}
		if(slide.coverVideo!=null){
			coverVideo = new CoverVideo(this);
		}
		// The drawer is dismissed only when there is no cover video, no cover and exactly one
		// slide node.
		if(slide.coverVideo==null&&slide.cover==null&&slide.slideNodes.length==1){
			drawer.dismiss();
		}
		// Ticks begin at once and repeat every 1000 ms until onFinish cancels the timer; ticks
		// while paused post nothing.
		mTimer = new Timer();
		mTimer.schedule(new SeekBarTask(), 0,1000);
		return true;
	}
	
	
	/**
	 * After stop, this restarts from timepoint 0: play calls start again with isStop now false, so
	 * that second call takes the resume branch.
	 */
	public void start(){
		if(isStop){
			isStop = false;
			play(slide.createSlideNodeByTimepoint(0));
		}else{
			isPlaying = true;
			seekBar.changePlayStateTo(isPlaying);
			content.changePlayStateTo(isPlaying);
			playerAudio.start();
			content.start();
			if(coverVideo!=null){
				coverVideo.start();
			}
		}
	}
	
	/**
	 * Positions every part on the node in this order and then starts playback; the cover video
	 * seeks to the node's position in the whole audio.
	 */
	public void play(SlideNode slideNode){
		playerAudio.play(slideNode);
		if(coverVideo!=null){
			coverVideo.play(slideNode.timePointInAllAudio);
		}
		content.play(slideNode);
		drawer.playNewSlideNode(slideNode);
		seekBar.setTimepoint(slideNode.timePointInAllAudio);
		start();
	}


	/**
	 * Keeps slide.audioDuration in step with the seek bar's range.
	 */
	public void setSeekBarMax(int max){
		slide.audioDuration = max;
		seekBar.setMax(max);
	}

	public void pause(){
		isPlaying = false;
		seekBar.changePlayStateTo(isPlaying);
		content.changePlayStateTo(isPlaying);
		playerAudio.pause();
		content.pause();
		if(coverVideo!=null){
			coverVideo.pause();
		}
	}
	
	/**
	 * Setting isStop makes the next start replay from the beginning instead of resuming.
	 */
	public void stop(){
		isStop = true;
		pause();
	}
	
	/**
	 * Hides the title bar and drawer and tells the seek bar and content to change layout;
	 * restoreScreen reverses each step.
	 */
	public void fullScreen(){
		isFullScreen = true;
		context.titleBar.setVisibility(View.GONE);
		drawer.hide();
		seekBar.changeScreenStateTo(isFullScreen);
		content.changeSize(isFullScreen);

	}
	
	public void restoreScreen(){
		isFullScreen = false;
		context.titleBar.setVisibility(View.VISIBLE);
		drawer.show();
		seekBar.changeScreenStateTo(isFullScreen);
		content.changeSize(isFullScreen);
	}

	public void  setFullScreenAvailable(boolean isAvailable){
		seekBar.setFullScreenAvailable(isAvailable);
	}



	/**
	 * Resumes from the saved position, or from 0 when none was saved.
	 */
	public void onResume() {
		if(slide!=null){
	        play(slide.createSlideNodeByTimepoint(getLastPosition()));
		}
    }

    /**
     * Pauses only while the activity is not finishing, but saves the seek bar position in both
     * cases.
     */
    public void onPause() {
    	if(!context.isFinishing()){
    		pause();
    	}
    	savePosition(seekBar.getTimepoint());
    }

    
    /**
     * Cancels the timer first so that no tick posts updates to parts that are being released.
     */
    public void onFinish() {
    	if(mTimer!=null){
    		mTimer.cancel();
    		mTimer = null;
    	}
    	seekBar.finish();
    	content.finish();
    	playerAudio.finish();
    	if(coverVideo!=null){
    		coverVideo.finish();
    	}
    }

    
	/**
	 * The key joins the current course id (empty when there is no course), sourceId and sourcePath
	 * with hyphens, such as "7-12-/course/a"; a negative stored value comes back as 0.
	 */
	private  int getLastPosition() {
		int currentPosition = 0;
		if(slide!=null){
			String userId = App.currentCourse==null?"":App.currentCourse.id;
			SharedPreferences sharedPre = context.getSharedPreferences(SlidePlayer.class.getSimpleName(), 0);
			currentPosition = sharedPre.getInt(userId+"-"+context.sourceId+"-"+context.sourcePath, 0);
			LogUtil.e("=====================GET", userId+"-"+context.sourceId+"-"+context.sourcePath+ ">>>>>>" +currentPosition);
		}
        return currentPosition<0?0:currentPosition;
	}

	private  void savePosition(int currentPosition) {
		// Writes only when the slide lasts more than 60000 ms, one minute, so positions in shorter
		// slides are not stored.
		if(slide!=null&&slide.getDuration()>1000*60){
			String userId = App.currentCourse==null?"":App.currentCourse.id;
			SharedPreferences sharedPre = context.getSharedPreferences(SlidePlayer.class.getSimpleName(), 0);
			SharedPreferences.Editor editor = sharedPre.edit();
			editor.putInt(userId+"-"+context.sourceId+"-"+context.sourcePath, currentPosition).commit();
			LogUtil.e("=====================SAVE", userId+"-"+context.sourceId+"-"+context.sourcePath+ ">>>>>>" +currentPosition);
		}
	}


}
