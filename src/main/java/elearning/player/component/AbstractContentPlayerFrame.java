/*
 * Base for frames that show slide content: it looks up the play/pause button, content area, web
 * view and image view in the player activity, and gives empty hooks for drawer resizing and
 * play-state changes that subclasses may override. A nested helper fades views in and out.
 */
package elearning.player.component;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.feifanuniv.elearningmain.R;

public abstract class AbstractContentPlayerFrame extends AbstractSlidePlayerFrame{
	public ImageView 	playSwitchBtn;
	public SlideNode 	slideNode;
	public AnimationControler animationControler = new AnimationControler();

	public RelativeLayout layout;
	public WebView		 webView;
	public ImageView 	 imageView;
	
	
	/**
	 * findViewById works on the activity's current content view, so the layout holding these IDs
	 * must be set before construction; Controler.init calls setContentView before it creates its
	 * parts.
	 */
	public AbstractContentPlayerFrame(Controler component) {
		super(component);
		playSwitchBtn = (ImageView) context.findViewById(R.id.player_controler_btn);
		layout = (RelativeLayout) context.findViewById(R.id.player_content);
		webView = (WebView)  context.findViewById(R.id.player_html);
		imageView = (ImageView) context.findViewById(R.id.player_imageView);
	}
	
	public void changeSizeWhileDrawerChanged(int maxWidth){}

	public void changePlayStateTo(boolean isPlaying){}

	
    /**
     * Fades over 400 ms; show runs only when the view is not visible and hide only when it is, so
     * repeated calls do not replay the fade, and hide uses INVISIBLE, so the view keeps its space
     * in the layout.
     */
    class AnimationControler {
        private long ANIMATION_DURATION = 400;
        private Animation showAnimation;
        private Animation hideAnimation;

        AnimationControler() {
            showAnimation = new AlphaAnimation(0,1);
            showAnimation.setDuration(ANIMATION_DURATION);
            hideAnimation = new AlphaAnimation(1,0);
            hideAnimation.setDuration(ANIMATION_DURATION);
        }

        void show(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                view.startAnimation(showAnimation);
                view.setVisibility(View.VISIBLE);
            }
        }

        void hide(View view) {
            if (view.getVisibility() == View.VISIBLE) {
            	view.startAnimation(hideAnimation);
            	view.setVisibility(View.INVISIBLE);
            }
        }
    }

}
