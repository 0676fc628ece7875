/*
 * Shows one slide node at a time in one of three views: a picture in an image view, a web page in
 * a WebView, or a video in a Vitamio VideoView. It also sizes that view to the available window.
 * play picks the view from the node's content type and hides the other two. For video,
 * stepSlideNode prepares a new source and registers prepare, resize, error and completion
 * listeners. On completion of a video that carries its own audio, the player asks the controller
 * to play the next node. getTimepoint and getGlobalTimepoint turn the video position into a
 * position on the slide's whole audio timeline. Touch gestures, the lock button and shared views
 * such as webView, imageView and playContentFg come from PlayerControler and its parent.
 */
package elearning.player.component;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.feifanuniv.elearningmain.R;

import config.Resource;
import config.ResourceFactory;

import elearning.App;
import elearning.entity.Branch;
import elearning.util.GotoCommand;
import elearning.util.LogUtil;
import elearning.webkit.WebViewSetting;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.net.URLDecoder;

/**
 * vitamio 播放器
 */
public class PlayerContentVitamio extends PlayerControler{
	private VideoView videoView;
	/**
	 * Width limit for the windowed video layout; it starts as the screen width and is replaced by
	 * changeSizeWhileDrawerChanged.
	 */
	private int maxWindowWidth = App.screenWidth;
	/**
	 * Rewritten by every call to the four-argument changeSize, so it holds the height from the
	 * latest layout pass.
	 */
	private int maxWindowHeight = 0;
	
	public PlayerContentVitamio(Controler controler) {
		super(controler);
		videoView = (VideoView)context.findViewById(R.id.vitamio);
	}
	
	@Override
	public void start() {
		if( slideNode != null && slideNode.contentType == SlideNode.ContentType.VIDEO){
			videoView.start();
		}
	}
	
	@Override
	public void pause() {
		if( slideNode != null && slideNode.contentType == SlideNode.ContentType.VIDEO){
			videoView.pause();
		}
	}
	
	/**
	 * 播放指定的 slideNode
	 */
	@Override
	public void play(SlideNode newSlideNode) {
		// The video's own sound stays on only for nodes whose audio is the video track; any other
		// node mutes the video view.
		if(newSlideNode.audioType == SlideNode.AudioType.VIDEO_OWN)
			muting(false);
		else
			muting(true);
		
		if( newSlideNode.contentType == SlideNode.ContentType.IMG ){
			controler.setFullScreenAvailable(true);
			slideNode = newSlideNode;
			// Hiding videoView through setVisibility also calls stopPlayback, so switching to an
			// image or a web page ends any running video.
			setVisibility(webView, false);
			setVisibility(videoView, false);
			setVisibility(imageView, true);
			setVisibility(playContentFg, true);
			setVisibility(lockButton, false);
			changeImage(slideNode.contentPath);
		}else if( newSlideNode.contentType == SlideNode.ContentType.WEB ){
			controler.setFullScreenAvailable(false);
			setVisibility(webView, true);
			setVisibility(videoView, false);
			setVisibility(imageView, false);
			setVisibility(playContentFg, false);
			setVisibility(lockButton, false);
			// If the path is the same as the current node's, the loaded page is kept and only the
			// node reference changes, so the page does not reload.
			if( slideNode != null && slideNode.contentPath.equals(newSlideNode.contentPath) ){
				slideNode = newSlideNode;
			}else{
				webviewSetting();
				slideNode = newSlideNode;
				webView.loadUrl(ResourceFactory.getHost(slideNode.contentPath));
			}
		}else{
			controler.setFullScreenAvailable(true);
			setVisibility(webView, false);
			setVisibility(videoView, true);
			setVisibility(imageView, false);
			setVisibility(playContentFg, true);
			// For the same video file the prepared source is reused: the code seeks to the new
			// node's offset and restarts without preparing again.
			if( slideNode != null && slideNode.contentPath.equals(newSlideNode.contentPath) ){
				slideNode = newSlideNode;
				videoView.seekTo( newSlideNode.videoTimePoint );
				videoView.start();
			}else{
				slideNode = newSlideNode;
				stepSlideNode();
			}
		}
	}

	@Override
	public void changeSlideNodeInBg(final SlideNode newSlideNode) {
		// Does nothing before the first node is set. While a video is showing, only the node
		// reference is swapped and playback continues; any other content is replaced at once
		// through play.
		if( slideNode != null ){
			if( slideNode.contentType != SlideNode.ContentType.VIDEO ){
				play(newSlideNode);
			}else{
				slideNode = newSlideNode;
			}
		}
	}
	
	@Override
	public int getDuration() {
		// Reports the video length only when the video supplies the audio; otherwise it returns 0.
		return slideNode == null || slideNode.audioType != SlideNode.AudioType.VIDEO_OWN? 0: (int)videoView.getDuration();
	}

	/**
	 * 不是视频自带音频时返回-1
	 */
	@Override
	public int getTimepoint() {
		return slideNode == null || slideNode.audioType != SlideNode.AudioType.VIDEO_OWN? -1: (int)videoView.getCurrentPosition();
	}

	/**
	 * 获取整个音频上的时间点
	 */
	@Override
	public int getGlobalTimepoint() {
		int i = getTimepoint();
		LogUtil.e("getGlobalTimepoint",i+" - "+slideNode);
		if( i != -1 ){
			// Shifts the video position by the node's offset on the whole audio. For example,
			// position 15000 in a node with timePointInAllAudio 60000 and videoTimePoint 10000
			// gives 15000 + (60000 - 10000) = 65000. A result of -1 is passed through unchanged.
			i += slideNode==null? 0: (slideNode.timePointInAllAudio - slideNode.videoTimePoint);
		}
		return i;
	}

	private void setVisibility(View view,boolean visibile){
		if( view != null ){
			if( visibile ){
				// 0 and 8 are View.VISIBLE and View.GONE. Hiding the video view also stops its
				// playback.
				view.setVisibility(0);
			}else{
				view.setVisibility(8);
				if( view == videoView ){
					videoView.stopPlayback();
				}
			}
		}
	}
	
	/**
	 * 每次插入和替换slideNode后调用这个方法
	 */
	private void stepSlideNode(){
		try {
			// Called whenever the video file changes. It stops the old source, sets the new URL
			// and registers fresh listeners, and these listeners read the slideNode field at the
			// moment they fire.
			videoView.stopPlayback();
			LogUtil.e("slideNode.contentPath", slideNode.contentPath);
			// For HTML presentations the stored path is URL-decoded before the host is resolved;
			// other paths are used as stored.
			videoView.setVideoURL(ResourceFactory.getHost(controler.slide.isHtmlPresentation ? URLDecoder.decode(slideNode.contentPath) : slideNode.contentPath));
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer arg0) {
					// When the slide has no separate audio length, the seek bar range comes from
					// the video duration.
					if( controler.slide.audioDuration == 0 ){
						controler.setSeekBarMax(getDuration());
					}
					videoView.start();
					// start runs before seekTo, so playback begins and then jumps to the node's
					// offset inside the video.
					videoView.seekTo( slideNode.videoTimePoint );
				}
			});
			videoView.setOnScreenSizeChangedListener(new VideoView.OnScreenSizeChangedListener() {
				@Override
				public void onScreenSizeChanged() {
					changeSize(controler.isFullScreen, videoView, 0, 0);
				}
			});
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					//播放出错时，停止播放并切换播放器
					try {
						LogUtil.e("what = "+what, "extra="+extra);
						Toast.makeText(context, "播放出错，正在切换播放器", Toast.LENGTH_LONG).show();
						videoView.stopPlayback();
						controler.changePlayer();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning true marks the error as handled after playback has stopped and the
					// controller has been asked to change player.
					return true;
				}
			});
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					if( slideNode.audioType == SlideNode.AudioType.VIDEO_OWN ){
						// getSlideNodeByIndex returns the first node when index+1 is out of range.
						// Playback stops only if the returned node has the same index as the
						// current one in an HTML presentation; in any other case the returned node
						// is played.
						SlideNode newSlideNode = controler.slide.getSlideNodeByIndex(slideNode.index+1);
						if( newSlideNode.index == slideNode.index && controler.slide.isHtmlPresentation){
							controler.stop();
						}else{
							controler.play(newSlideNode);
						}
					}
				}
			});
		} catch (Exception e) {
			// Any failure while setting up the source is printed and swallowed, so the view is
			// left without a playing video.
			e.printStackTrace();
		}
	}

	@Override
	public void muting(boolean flag){
		if( videoView != null ){
			if( flag )
				videoView.setVolume(0.0f, 0.0f);
			else
				videoView.setVolume(getCurrentVolume(), getCurrentVolume());
		}
	}

	@Override
	public void finish() {
		// Stops and releases both views and sets their fields to null. Code that runs afterwards
		// reaches them only through the null checks in muting and finish.
		LogUtil.e("vitamio","finish");
		if( videoView != null ){
			videoView.stopPlayback();
			videoView = null;
			LogUtil.e("vitamio","finished");
		}
		if( webView != null ){
			layout.removeView(webView);
			WebSettings settings = webView.getSettings();
			settings.setBuiltInZoomControls(true);
			webView.setVisibility(View.GONE);
			webView.destroy();
			webView = null;
		}
	}
	
	/**
	 * @param play true为播放
	 */
	@Override
	public void changePlayStateTo(boolean play){
		if(play){
			animationControler.hide(playSwitchBtn);
			playContentFg.setBackgroundResource(R.color.transparent);
		}else{
			playSwitchBtn.setImageResource(R.drawable.player_btn_play);
			animationControler.show(playSwitchBtn);
			playContentFg.setBackgroundResource(R.color.bg);
		}
	}

	private void changeImage(String imgPath){
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(ResourceFactory.loadFile(imgPath));
			if( bitmap != null ){
				// Stores the decoded size as "width-height" on the image view, and the
				// four-argument changeSize reads it back. The tag is set only when decoding
				// succeeds.
				imageView.setTag(bitmap.getWidth()+"-"+bitmap.getHeight());
				changeSize(controler.isFullScreen);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If decoding failed, bitmap is null and the image view is cleared.
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * 按全屏模式调整尺寸
	 */
	@Override
	public void changeSize(boolean fullScreen) {
		// Reads slideNode without a null check, so it expects a node to have been played. Web
		// content is never resized.
		if( slideNode.contentType == SlideNode.ContentType.IMG )
			changeSize(fullScreen, imageView, 0, 0);
		else if( slideNode.contentType == SlideNode.ContentType.VIDEO )
			changeSize(fullScreen, videoView, 0, 0);
	}
	
	/**
	 * 改变视频大小如果有左侧菜单
	 */
	@Override
	public void changeSizeWhileDrawerChanged(int width){
		maxWindowWidth = width;
		changeSize(false, videoView, 0, 0);
	}

	/**
	 * 控制视频或图片的尺寸
	 * @param fullScreen 全屏
	 * @param view 要修改尺寸的视图
	 * @param imageWidth 图片原始宽度
	 * @param imageHeight 图片原始高度
	 */
	public void changeSize(boolean fullScreen,View view,int imageWidth,int imageHeight) {
		if(fullScreen){
			maxWindowHeight = App.screenHeight;
		}else{
			// In windowed mode the title bar and the bottom control bar height are taken off the
			// screen height.
			maxWindowHeight = App.screenHeight -context.titleBar.getHeight() -App.getPxSize( context.getResources().getDimensionPixelSize(R.dimen.slidePlayer_bottomBar_height) );
		}
		LogUtil.e("changeSize maxWindowHeight ", ""+maxWindowHeight);
		if( view == webView ){
			// webView 的尺寸不做调整
		}else if( view == videoView ){
			if( fullScreen ){
				videoView.setVideoLayout(1, 0.f);
			}else{
				// In windowed mode the video is fitted inside maxWindowWidth by maxWindowHeight.
				videoView.setVideoLayout(1, 0.f, maxWindowWidth, maxWindowHeight);
			}
		}else{ 
			if(imageWidth == 0 || imageHeight == 0){
				try {
					String[] args = ((String)imageView.getTag()).split("-");
					imageWidth = Integer.parseInt(args[0]);
					imageHeight = Integer.parseInt(args[1]);
				} catch (Exception e) {
					// No size tag: the image failed to decode, so its layout is left as it is.
					e.printStackTrace();
					return;
				}
			}
			
			// Scales to the available height keeping the aspect ratio. Example: height 600 with a
			// 800x400 image gives width 1200.
			int newWidth = maxWindowHeight * imageWidth/ imageHeight;

			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(newWidth,maxWindowHeight);
			l.addRule(RelativeLayout.CENTER_IN_PARENT);
			imageView.setLayoutParams(l);
		}
	}
	
	private void webviewSetting(){
		WebViewSetting.set(webView);
		webView.setWebViewClient(new WebViewClient(){
				public boolean shouldOverrideUrlLoading(WebView view, String url)	{
					boolean flag = true;
					if( url.endsWith(".flv") || url.endsWith(".mp4") ){
						Branch branch=new Branch();
						branch.resourceType = "Content";
						branch.content = url.replace( "file://", "");
						Resource childRes=new Resource();
						childRes.id=branch.id;
						childRes.content=branch.content;
						childRes.resourceType="Content";
						childRes.title=branch.title;		
						branch.resources=new Resource[]{childRes};
						
						GotoCommand.openActivity(PlayerContentVitamio.this.context, branch,true);
					}else{
						flag = super.shouldOverrideUrlLoading(view, url);
					}
					return flag;
				}
				
				@Override
				public void onPageFinished(WebView view, String url){
					super.onPageFinished(view, url);
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}
				
				@Override
				public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
					LogUtil.e("shouldInterceptRequest", ""+url);
					WebResourceResponse wre = null;
					// The same video check is applied to resource requests. Returning null here
					// lets the WebView still load the request itself after the player activity is
					// opened.
					if( url.endsWith(".flv") || url.endsWith(".mp4") ){
						Branch branch=new Branch();
						branch.resourceType = "Content";
						branch.content = url.replace( "file://", "");
						Resource childRes=new Resource();
						childRes.id=branch.id;
						childRes.content=branch.content;
						childRes.resourceType="Content";
						childRes.title=branch.title;		
						branch.resources=new Resource[]{childRes};
						
						GotoCommand.openActivity(PlayerContentVitamio.this.context, branch,true);
					}else{
						wre = super.shouldInterceptRequest(view, url);
					}
					return wre;
				}
			});
	}
}
