/*
 * Lets callers reuse a loading overlay already attached to a ViewGroup, through one lazily created
 * shared manager. make searches the list for an overlay whose current parent is the given group
 * and retitles it. If none is found, it builds a new overlay, sets its text and records it. The
 * caller then calls show to attach it or hide to detach it. hide also drops the overlay from the
 * list, so the next make for that group builds a fresh one. An overlay that was made but never
 * shown has no parent, so later lookups do not match it.
 */
package elearning.view;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.App;

import java.util.ArrayList;
import java.util.List;

public class LoadingViewManager {

	/**
	 * Overlays handed out by make; an entry leaves the list only through its own hide.
	 */
	private List<LoadingView> loadingViews = new ArrayList<LoadingView>();
	
	private static LoadingViewManager loadingViewManager = null;
	
	
	/**
	 * Full-screen overlay: a background layout sized to App.screenWidth by App.screenHeight,
	 * holding a spinner with a text line beneath it, placed a quarter of the screen height from
	 * the top.
	 */
	public class LoadingView implements View.OnClickListener{
		private ViewGroup viewGroup = null;
		private RelativeLayout layout =null;
		private RelativeLayout contentLayout = null;
		private LoadingBar progressBar =null;
		private TextView textView = null;
		
		public LoadingView(ViewGroup viewGroup) {
			this.viewGroup = viewGroup;
			layout = new RelativeLayout(viewGroup.getContext());		

			
			/**
			 * Add onclick event, or touch the background, the view will get onClick event. 
			 * 
			 */
			layout.setOnClickListener(this);
			layout.setBackgroundResource(R.color.bg);
			LayoutParams layoutParams = new LayoutParams(App.screenWidth,App.screenHeight);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);		
			layout.setLayoutParams(layoutParams);
			
			contentLayout = new RelativeLayout(viewGroup.getContext());
			
			LayoutParams contentLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			contentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			contentLayoutParams.setMargins(0, App.screenHeight/4, 0, 0);
			contentLayout.setLayoutParams(contentLayoutParams);
			layout.addView(contentLayout);

			
			LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			progressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			progressBar  = new LoadingBar(viewGroup.getContext());
			// The id lets the text be placed BELOW the spinner; it only has to be unique inside
			// contentLayout.
			progressBar.setId(1);
			contentLayout.addView(progressBar,progressParams);
			
			LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			textViewParams.setMargins(0, 15, 0, 0);
			textViewParams.addRule(RelativeLayout.BELOW, progressBar.getId());
			textView = new TextView(viewGroup.getContext());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewGroup.getResources().getDimensionPixelSize(R.dimen.tabItem_textSize));
			textView.setTextColor(viewGroup.getResources().getColor(R.color.loading_text_green));
			textView.setGravity(Gravity.CENTER);
			contentLayout.addView(textView,textViewParams);
			
		}
		

		@Override
		public void onClick(View v) {
			// do nothing
		}
		
		public void setText(String str){
			// A null text falls back to a fixed default string.
			if(str == null){
				textView.setText("\u6b63\u5728\u52a0\u8f7d...");
			}else{
				textView.setText(str);
			}
		}
		
		public void show(){
			// Adding only when detached stops a repeated show from adding a view that already has
			// a parent, which Android rejects with an exception.
			if(layout.getParent() == null){
				viewGroup.addView(layout);
			}
		}
		
		public void hide(){
			if(layout.getParent() != null){
				ViewGroup tempViewGroup = (ViewGroup) layout.getParent();
				if(tempViewGroup != null){
					tempViewGroup.removeView(layout);
				}
			}
			// Removed from the list even when it was not attached, so hiding a just-made overlay
			// discards it.
			loadingViews.remove(this);
		}
		
		public ViewGroup getParent(){
			return (ViewGroup) layout.getParent();
		}
		
	}

	public LoadingView make(final ViewGroup parentView,final String str){
		return this.getLoadingView(parentView, str);
	}
	
	private LoadingView getLoadingView(ViewGroup viewGroup,String str){
		LoadingView temp = null;
		// Matching compares the overlay's current parent by identity, so only attached overlays
		// can be found.
		for (LoadingView loadingView : this.loadingViews) {
			ViewGroup parent = loadingView.getParent();
			if(parent == viewGroup){
				temp = loadingView;
				loadingView.setText(str);
				break;
			}
		}
		
		if(temp == null){
			temp = new LoadingView(viewGroup);
			temp.setText(str);
			this.loadingViews.add(temp);
		}
		return temp;
	}
	
	/**
	 * Creates the shared manager on the first call and returns that same instance afterwards.
	 */
	public static LoadingViewManager getIntance(){
		if(loadingViewManager == null){
			loadingViewManager = new LoadingViewManager();
		}
		return loadingViewManager;
	}

}
