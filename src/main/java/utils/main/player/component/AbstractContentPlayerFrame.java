/*
 * Base player frame that looks up the content layout, HTML view and image view in the player
 * screen. It offers subclasses a resize hook for the drawer and a shared fade controller. The
 * views are found through context, which the superclass constructor has already set.
 */
package utils.main.player.component;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.feifanuniv.elearningmain.R;

public abstract class AbstractContentPlayerFrame extends AbstractSlidePlayerFrame {

    public RelativeLayout layout;
    public WebView webView;
    public ImageView imageView;

    public AbstractContentPlayerFrame(Controler controler) {
        super(controler);
        layout = (RelativeLayout) context.findViewById(R.id.player_content);
        webView = (WebView) context.findViewById(R.id.player_html);
        imageView = (ImageView) context.findViewById(R.id.player_imageView);
    }

    /**
     * The slide node currently shown; nothing in this class reads or writes it.
     */
    public SlideNode slideNode;

    /**
     * 当目录抽屉打开或关闭时被调用。
     * 
     * @param w
     *            宽度
     */
    public void changeSizeWhileDrawerChanged(int w) {

    }

    /**
     * Fades views in and out over 400 ms. The two Animation objects are shared by every view it
     * handles.
     */
    class AnimationControler {
        private long ANIMATION_DURATION = 400;

        private Animation showAnimation = new AlphaAnimation(0, 1);
        private Animation hideAnimation;

        AnimationControler() {
            showAnimation.setDuration(ANIMATION_DURATION);
            hideAnimation = new AlphaAnimation(1, 0);
            hideAnimation.setDuration(ANIMATION_DURATION);
        }

        void show(View v) {
            // Checking visibility first means a repeated show or hide does not restart the fade on
            // a view already in that state.
            if (v.getVisibility() != View.VISIBLE) {
                v.startAnimation(showAnimation);
                v.setVisibility(View.VISIBLE);
            }
        }

        void hide(View v) {
            if (v.getVisibility() == View.VISIBLE) {
                v.startAnimation(hideAnimation);
                // INVISIBLE keeps the view's space in the layout, unlike GONE.
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    public AnimationControler animationControler = new AnimationControler();
}
