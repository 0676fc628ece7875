/*
 * Shows a full-screen overlay holding a vertical radio list, and reports the user's pick or
 * dismissal to a caller's Handler. A single shared manager keeps a pool of overlays, one per host
 * ViewGroup. make() either reuses the overlay already attached to that host or builds a new one,
 * and both paths fill in the radio labels. Each check sends a CHECK message whose obj is the
 * button's 1-based id. Tapping the backdrop hides the overlay, drops it from the pool and sends
 * CLOSE.
 */
package elearning.view;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.constants.Constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SemesterOptionView {
	/**
	 * The shared instance, created on the first getIntance() call and returned on every later
	 * call.
	 */
	private static SemesterOptionView loadingViewManager = null;
	
	/**
	 * Every overlay built by getLoadingView, added at creation and removed by hide(). An overlay
	 * that was built but never shown has a null parent, so it can never match a host.
	 */
	private List<LoadingView> loadingViews = new ArrayList<LoadingView>();
	
	/**
	 * Matches an overlay by comparing its current parent with viewGroup by identity, so an overlay
	 * only matches while it is attached to that exact group.
	 */
	private LoadingView getLoadingView(ViewGroup viewGroup, List<String> text, Handler handler) {
		for (LoadingView loadingView : loadingViews) {
			ViewGroup viewParent = loadingView.getParent();
			if (viewParent == viewGroup) {
				loadingView.setText(text);
				return loadingView;
			}
		}
		
		LoadingView loadingView = new LoadingView(viewGroup, handler);
		loadingView.setText(text);
		loadingViews.add(loadingView);
		return loadingView;
	}
	
	public static SemesterOptionView getIntance() {
		if (loadingViewManager == null) {
			loadingViewManager = new SemesterOptionView();
		}
		
		return loadingViewManager;
	}

	public LoadingView make(ViewGroup viewGroup, List<String> text, Handler handler) {
		return getLoadingView(viewGroup, text, handler);
	}
	
	/**
	 * One overlay: a screen-sized RelativeLayout backdrop with a RadioGroup pinned to its top,
	 * bound to one host group and one Handler.
	 */
	public class LoadingView implements View.OnClickListener {
		private ViewGroup viewGroup;
		private Handler handler;
		private RelativeLayout layout;
		private RadioGroup radioGroup;
		
		/**
		 * The Handler passed here is kept for the overlay's whole life; a later make() call that
		 * reuses this overlay does not replace it.
		 */
		public LoadingView(ViewGroup viewGroup, Handler handler) {
			this.viewGroup = viewGroup;
			this.handler = handler;
			layout = new RelativeLayout(viewGroup.getContext());
			// The backdrop itself listens for clicks, so a tap outside the radio buttons ends up
			// in onClick and closes the overlay.
			layout.setOnClickListener(this);
			layout.setBackgroundResource(R.color.bg);
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(App.screenWidth, App.screenHeight);
			l.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.setLayoutParams(l);
			
			radioGroup = new RadioGroup(viewGroup.getContext());
			radioGroup.setOrientation(RadioGroup.VERTICAL);
			radioGroup.setBackgroundResource(R.color.white);
			RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			l2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			radioGroup.setLayoutParams(l2);
			layout.addView(radioGroup);
		}
		
		@Override
		public void onClick(View v) {
			hide();
			handler.sendEmptyMessage(Constant.DropDownList.CLOSE);
		}
		
		private List<String> getDefaultList() {
			return Arrays.asList("第一学期", "第二学期", "第三学期", "第四学期");
		}

		/**
		 * A null list falls back to four default semester labels. Existing buttons are cleared and
		 * rebuilt each time, so calling this again replaces the choices.
		 */
		public void setText(List<String> text) {
			List<String> list;
			if (text == null) {
				list = getDefaultList();
			} else {
				list = text;
			}
			
			// The check is cleared before the old buttons are removed. Any callback this fires has
			// isChecked false, so the listener below sends nothing.
			radioGroup.clearCheck();
			radioGroup.removeAllViews();
			int i = 0;
			for (String txt : list) {
				RadioButton radioButton = new RadioButton(viewGroup.getContext());
				radioButton.setText(txt);
				radioButton.setTextColor(Color.BLACK);
				// Padding and text size are in raw pixels and sp, and the same values are used for
				// every button.
				radioButton.setPadding(80, 0, 0, 0);
				radioButton.setTextSize(20);
				// Ids start at 1: with the default list, picking the third label sets id 3, and
				// the CHECK message carries obj 3.
				radioButton.setId(++i);
				radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							Message msg = new Message();
							msg.what = Constant.DropDownList.CHECK;
							msg.obj = buttonView.getId();
							handler.sendMessage(msg);
						}
					}
				});
				radioGroup.addView(radioButton, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			}
		}

		/**
		 * Adds the backdrop only when it has no parent, so repeated show() calls do not attach it
		 * twice.
		 */
		public void show() {
			if (layout.getParent() == null) {
				viewGroup.addView(layout);
			}
		}
		
		public void hide() {
			ViewGroup tempViewGroup = (ViewGroup) layout.getParent();
			if (tempViewGroup != null) {
				tempViewGroup.removeView(layout);
			}
			
			// Leaves the pool, so the next make() for this host builds a fresh overlay.
			loadingViews.remove(this);
		}
		
		public ViewGroup getParent() {
			return (ViewGroup) layout.getParent();
		}
		
	}
}
