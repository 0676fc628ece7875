/*
 * Plays a slide's standalone audio file through a single MediaPlayer, tracked by the current
 * SlideNode. play does one of three things: it shuts the player down when the node's audio is
 * inside the video, seeks within the loaded file when the audio path is unchanged, or reloads
 * through stepSlideNode. canPlay is the shared gate: it is false while a file is loading and set
 * true in onPrepared, and start, pause and same-file seeks are skipped until then. When the file
 * ends, the controller is asked to play the node at the next index.
 */
package elearning.player.component;

import android.media.MediaPlayer;

import config.FSFile;
import config.ResourceFactory;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * 播放 独立音频
 *
 */
public class PlayerAudio extends AbstractSlidePlayerFrame {
	
	private MediaPlayer	mediaPlayer	= null;
	/*
	 * 音频准备完成（OnPrepared）后才允许播放、暂停和 seekTo
	 */
	boolean		canPlay		= false;
	private SlideNode	slideNode;
	
	public PlayerAudio(Controler controler) {
		super(controler);
	}
	
	public int getTimepoint() {
		return mediaPlayer == null ? -1 : mediaPlayer.getCurrentPosition();
	}
	
	public int getGlobalTimepoint() {
		int i = getTimepoint();
		if (i != -1) {
			// Turns the position inside this file into a position on the whole slide timeline,
			// e.g. timePointInAllAudio 60000, audioTimePoint 10000, current 12000 gives 62000.
			i += slideNode == null ? 0 : (slideNode.timePointInAllAudio - slideNode.audioTimePoint);
		}
		return i;
	}
	
	public int getDuration() {
		return slideNode == null || slideNode.audioType != SlideNode.AudioType.OWN ? 0 : mediaPlayer.getDuration();
	}
	
	public void start() {
		if (mediaPlayer != null && canPlay) {
			mediaPlayer.start();
		}
	}
	
	public void play(SlideNode newSlideNode) {
		// 独立音频播放器不播放 内嵌音频
		if (newSlideNode.audioType == SlideNode.AudioType.VIDEO_OWN) {
			finish();
		} else if (slideNode != null && slideNode.audioPath.equals(newSlideNode.audioPath)) {
			// While the file is still preparing, the request is dropped and onPrepared seeks to
			// the earlier node's audioTimePoint.
			if (canPlay) {
				slideNode = newSlideNode;
				mediaPlayer.seekTo(newSlideNode.audioTimePoint);
				mediaPlayer.start();
			}
		} else {
			slideNode = newSlideNode;
			
			stepSlideNode();
		}
	}
	
	/*
	 * 存在当前音频时 只切换SlideNode
	 */
	@Override
	public void changeSlideNodeInBg(SlideNode newSlideNode) {
		// Only swaps the node when audio is already loaded, so later timepoints use the new node's
		// offsets; otherwise nothing happens.
		if (slideNode != null) {
			slideNode = newSlideNode;
		}
	}
	
	public void pause() {
		if (mediaPlayer != null && canPlay) {
			mediaPlayer.pause();
		}
	}
	
	public void finish() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			canPlay = false;
			slideNode = null;
		}
	}
	
	/**
	 * 加载当前SlideNode对应的 音频，并播放
	 */
	private boolean stepSlideNode() {
		try {
			// Cleared before reset so start, pause and seeks made during loading are ignored until
			// onPrepared.
			canPlay = false;
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			} else {
				mediaPlayer.reset();
			}
			FSFile fsFile = ResourceFactory.getFSFile(slideNode.audioPath);
			File file = new File(fsFile.absolutePath);
			file.setReadable(true, false);
			FileInputStream fis = new FileInputStream(file);
			FileDescriptor id = fis.getFD();
			
			// Plays the slice at fsFile.index; a stored length of 0 falls back to fis.available(),
			// the bytes readable from the stream.
			mediaPlayer.setDataSource(id, fsFile.index, fsFile.length == 0 ? fis.available() : fsFile.length);
			// setDataSource has already taken the descriptor, so the stream is closed here.
			fis.close();
			

			mediaPlayer.prepareAsync();// prepare之后自动播放
			
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					//slide总时间未知时 以音频时长更新
					if(controler.slide.audioDuration==0){
						// With no total slide audio duration known, the seek bar range becomes
						// this file's duration.
						controler.setSeekBarMax(getDuration());
					}
					canPlay = true;
					mediaPlayer.seekTo(slideNode.audioTimePoint);
					mediaPlayer.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					controler.play(controler.slide.getSlideNodeByIndex(slideNode.index + 1));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
