/*
 * Shows a slide node's content as an image, a web page or a video, and plays the video through an
 * Mp4VideoView. play chooses a branch by contentType and shows only that branch's view. For web
 * and video content, an unchanged contentPath only swaps the node (a video also seeks to
 * videoTimePoint), while a new path reloads. stepSlideNode opens the file slice and attaches the
 * prepare, completion and error listeners. Timepoints and duration come from the video only for
 * VIDEO_OWN nodes. changeSize rescales only the image to fit the available height.
 */
package elearning.player.component;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.feifanuniv.elearningmain.R;

import config.FSFile;
import config.Resource;
import config.ResourceFactory;

import elearning.App;
import elearning.entity.Branch;
import elearning.util.GotoCommand;
import elearning.util.LogUtil;
import elearning.webkit.WebViewSetting;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;

public class PlayerContentAndroid extends PlayerControler {
	private int	maxWindowWidth	= App.screenWidth;
	private int	maxWindowHeight	= 0;
	private Mp4VideoView	videoView;
	
	public PlayerContentAndroid(Controler controler) {
		super(controler);
		// Looks up the video view in the activity's layout; the image, web and overlay views come
		// from the parent class.
		videoView = (Mp4VideoView) context.findViewById(R.id.videoview);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public void start() {
		if (slideNode != null && slideNode.contentType == SlideNode.ContentType.VIDEO) {
			videoView.start();
		}
	}
	
	public void pause() {
		if (slideNode != null && slideNode.contentType == SlideNode.ContentType.VIDEO) {
			videoView.pause();
		}
	}

	@Override
	public void play(SlideNode newSlideNode) {
		if (newSlideNode.audioType == SlideNode.AudioType.VIDEO_OWN) {
			muting(false);
		} else {
			muting(true);
		}
		if (newSlideNode.contentType == SlideNode.ContentType.IMG) {
			controler.setFullScreenAvailable(true);
			// The node is stored before changeImage because changeSize reads its contentType.
			slideNode = newSlideNode;
			setVisibility(webView, false);
			setVisibility(videoView, false);
			setVisibility(imageView, true);
			setVisibility(playContentFg, true);
			setVisibility(lockButton, false);
			changeImage(slideNode.contentPath);
		} else if (newSlideNode.contentType == SlideNode.ContentType.WEB) {
			// Web pages cannot go full screen; the overlay and lock button are hidden so the page
			// receives touches.
			controler.setFullScreenAvailable(false);
			setVisibility(webView, true);
			setVisibility(videoView, false);
			setVisibility(imageView, false);
			setVisibility(playContentFg, false);
			setVisibility(lockButton, false);
			// The same page stays loaded and only the node is swapped, so the page does not
			// reload.
			if (slideNode != null && slideNode.contentPath.equals(newSlideNode.contentPath)) {
				// 同一页面 只更新SlideNode
				slideNode = newSlideNode;
			} else {
				// The client is set before loadUrl so that video-link interception also covers the
				// first load.
				webviewSetting();
				slideNode = newSlideNode;
				webView.loadUrl(ResourceFactory.getHost(slideNode.contentPath));
			}
		} else {
			controler.setFullScreenAvailable(true);
			setVisibility(webView, false);
			setVisibility(videoView, true);
			setVisibility(imageView, false);

			setVisibility(playContentFg, true);
			// The video view was just made visible, not hidden, so its playback is intact and
			// seeking within the loaded file is enough.
			if (slideNode != null && slideNode.contentPath.equals(newSlideNode.contentPath)) {
				slideNode = newSlideNode;
				videoView.seekTo(newSlideNode.videoTimePoint);
				videoView.start();
			} else {
				slideNode = newSlideNode;
				stepSlideNode();
			}
		}
	}
	
	/*
	 * 当前为视频时只更新SlideNode 其他内容直接切换播放
	 */
	@Override
	public void changeSlideNodeInBg(SlideNode newSlideNode) {
		// Ignored when nothing is shown yet. A running video keeps playing and only takes the new
		// node's offsets, while other content is replaced through play.
		if (slideNode != null) {
			if (slideNode.contentType == SlideNode.ContentType.VIDEO) {
				slideNode = newSlideNode;
			} else {
				play(newSlideNode);
			}
		}
	}
	
	@Override
	public int getTimepoint() {
		// Returns -1 unless the video carries the slide's audio, which lets callers tell that this
		// player is not the time source.
		return slideNode == null || slideNode.audioType != SlideNode.AudioType.VIDEO_OWN ? -1 : videoView.getCurrentPosition();
	}
	
	public int getDuration() {
		return slideNode == null || slideNode.audioType != SlideNode.AudioType.VIDEO_OWN ? 0 : videoView.getDuration();
	}
	@Override
	public int getGlobalTimepoint() {
		int i = getTimepoint();
		LogUtil.e("getGlobalTimepoint", i+" - "+String.valueOf(slideNode));
		if (i != -1) {
			// Example: timePointInAllAudio 30000, videoTimePoint 5000 and current 8000 give 33000
			// on the slide timeline.
			i += slideNode == null ? 0 : (slideNode.timePointInAllAudio - slideNode.videoTimePoint);
		}
		return i;
	}

	private void setVisibility(View view, boolean visibile) {
		if (view != null) {
			if (visibile) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
				// Hiding the video also stops it, so every image or web branch ends any running
				// video.
				if (view == videoView) {
					videoView.stopPlayback();
				}
			}
		}
	}
	
	private void stepSlideNode() {
		try {
			// Stops the previous video before the new source is set.
			videoView.stopPlayback();
			LogUtil.e("slideNode.contentPath", slideNode.contentPath);
			String url = slideNode.contentPath;
			if (controler.slide.isHtmlPresentation) {
				// Paths in HTML presentations are URL-encoded and are decoded before they are
				// resolved to a file.
				url = URLDecoder.decode(url);
			}
			FSFile fsFile = ResourceFactory.getFSFile(url);
			File f=new File(fsFile.absolutePath);
			f.setReadable(true, false);
			FileInputStream inputStream = new FileInputStream(f);
			FileDescriptor id = inputStream.getFD();
			
			// Plays the slice at fsFile.index; a length of 0 falls back to the bytes readable from
			// the stream.
			videoView.setDataSource(id, fsFile.index, fsFile.length == 0 ? inputStream.available() : fsFile.length);

			inputStream.close();
			
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					//如果没有音频 更新slide总时间
					if(controler.slide.audioDuration==0){
						controler.setSeekBarMax(getDuration());
					}
					videoView.start();
					videoView.seekTo(slideNode.videoTimePoint);
					// For the video view this call only refreshes maxWindowHeight and returns
					// before touching layout.
					changeSize(controler.isFullScreen, videoView, 0, 0);
				}
			});
			
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Only a video that carries the slide's audio advances the slide; otherwise
					// the audio player drives progress.
					if (slideNode.audioType == SlideNode.AudioType.VIDEO_OWN) {
						SlideNode nextSlideNode = controler.slide.getSlideNodeByIndex(slideNode.index + 1);
						// When the lookup returns a node with the same index, an HTML presentation
						// stops rather than replaying it.
						if (nextSlideNode.index == slideNode.index && controler.slide.isHtmlPresentation) {
							controler.stop();
						} else {
							controler.play(nextSlideNode);
						}
					}
				}
			});
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						Toast.makeText(context, "请稍等...", Toast.LENGTH_LONG).show();
						videoView.stopPlayback();
						controler.changePlayer();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning true marks the error as handled, so MediaPlayer does not go on to
					// call the completion listener.
					return true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void muting(boolean muting) {
	}
	
	public void finish() {
		if (videoView != null) {
			videoView.stopPlayback();
			videoView = null;
		}
		if (webView != null) {
			// The web view is detached from the layout before destroy.
			layout.removeView(webView);
			WebSettings webSettings = webView.getSettings();
			webSettings.setBuiltInZoomControls(true);
			webView.setVisibility(View.GONE);
			webView.destroy();
			webView = null;
		}
	}
	
	public void changePlayStateTo(boolean isPlay) {
		if (isPlay) {
			// While playing, the play button fades out and the overlay becomes transparent; when
			// paused, the play icon is shown over a background colour.
			animationControler.hide(playSwitchBtn);
			playContentFg.setBackgroundResource(R.color.transparent);
		} else {
			playSwitchBtn.setImageResource(R.drawable.player_btn_play);
			animationControler.show(playSwitchBtn);
			playContentFg.setBackgroundResource(R.color.bg);
		}
	}
	
	private void changeImage(String path) {
		Bitmap bitmap = null;
		try {
			InputStream is = ResourceFactory.loadFile(path);
			bitmap = BitmapFactory.decodeStream(is);
			if (bitmap != null) {
				// Stores the natural size as "width-height" for changeSize to read back.
				imageView.setTag(bitmap.getWidth() + "-" + bitmap.getHeight());
				changeSize(controler.isFullScreen);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the try, so a failed decode sets a null bitmap and clears the view.
		imageView.setImageBitmap(bitmap);
	}
	
	

	@Override
	public void changeSize(boolean fullScreen) {
		// Web content has no size handling here.
		if (slideNode.contentType == SlideNode.ContentType.IMG) {
			changeSize(fullScreen, imageView, 0, 0);
		} else 	if (slideNode.contentType == SlideNode.ContentType.VIDEO) {
			changeSize(fullScreen, videoView, 0, 0);
		} 
	}
	

	@Override
	public void changeSizeWhileDrawerChanged(int visibleWidth) {
		maxWindowWidth = visibleWidth;
		// Passes videoView, so only maxWindowHeight is recomputed.
		changeSize(false, videoView, 0, 0);
	};
	
	public void changeSize(boolean isFullScreen, View view, int width, int height) {
		if (isFullScreen) {
			maxWindowHeight = App.screenHeight;
		} else {
			// Outside full screen, the height left after the title bar and the bottom bar is used.
			maxWindowHeight = App.screenHeight - context.titleBar.getHeight() - App.getPxSize(context.getResources().getDimensionPixelSize(R.dimen.slidePlayer_bottomBar_height));
		}
		LogUtil.e("changeSize maxWindowHeight ", "" + maxWindowHeight);
		if (view == webView || view == videoView) {
			return;
		}
		RelativeLayout.LayoutParams params = null;
		if (height == 0 || width == 0) {
			try {
				// The tag set in changeImage holds "width-height". If it is missing, the image
				// failed to decode and its layout is left as it is.
				String[] wh = ((String) imageView.getTag()).split("-");
				width = Integer.parseInt(wh[0]);
				height = Integer.parseInt(wh[1]);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		// Keeps the aspect ratio at the full available height, e.g. height 1600 with an 800x600
		// image gives w = 1600*800/600 = 2133; multiplying first avoids losing the fraction.
		int w = maxWindowHeight * width / height;
		// 强制高宽
		params = new RelativeLayout.LayoutParams(w, maxWindowHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setLayoutParams(params);
	}

	// 隐藏动画 类
	class AnimationControler {
		/**
		 * In milliseconds; both fades use it.
		 */
		private long	ANIMATION_DURATION	= 400;
		private Animation	showAnimation;
		private Animation	hideAnimation;
		
		AnimationControler() {
			// Both animations are built once and reused on every show and hide.
			showAnimation = new AlphaAnimation(0, 1);
			showAnimation.setDuration(ANIMATION_DURATION);
			hideAnimation = new AlphaAnimation(1, 0);
			hideAnimation.setDuration(ANIMATION_DURATION);
		}
		
		void show(final View view) {
			// Fades only when the visibility actually changes, so repeated calls do not restart
			// the animation.
			if (view.getVisibility() != View.VISIBLE) {
				view.startAnimation(showAnimation);
				view.setVisibility(View.VISIBLE);
			}
		}
		
		void hide(final View view) {
			if (view.getVisibility() == View.VISIBLE) {
				view.startAnimation(hideAnimation);
				// INVISIBLE keeps the button's space in the layout.
				view.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void webviewSetting() {
		WebViewSetting.set(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 视频链接交给独立的播放界面打开
				boolean result = true;
				// A .flv or .mp4 link opens a separate activity with a one-resource Branch, and
				// returning true stops the WebView from loading it.
				if (url.endsWith(".flv") || url.endsWith(".mp4")) {
					Branch branch = new Branch();
					branch.resourceType = "Content";
					branch.content = url.replace("file://", "");

					Resource r = new Resource();
					r.id = branch.id;
					r.content = branch.content;
					r.resourceType = "Content";
					r.title = branch.title;
					branch.resources = new Resource[] { r };
					GotoCommand.openActivity(context, branch, true);
				} else {
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			/* 页面中的相关资源请求 */
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				LogUtil.e("shouldInterceptRequest", "" + url);
				// Embedded video requests also open the separate activity; returning null leaves
				// the request to the WebView's normal loading.
				if (url.endsWith(".flv") || url.endsWith(".mp4")) {
					Branch branch = new Branch();
					branch.resourceType = "Content";
					branch.content = url.replace("file://", "");

					Resource r = new Resource();
					r.id = branch.id;
					r.content = branch.content;
					r.resourceType = "Content";
					r.title = branch.title;
					branch.resources = new Resource[] { r };
					GotoCommand.openActivity(context, branch, true);
					return null;
				}
				return super.shouldInterceptRequest(view, url);
			}
		});
	}
	
	
}
