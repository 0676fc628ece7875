/*
 * Shows an adapter's views one at a time in a RelativeLayout and moves to the next or previous
 * item on a horizontal fling. setAdapter resets to the first item and shows it without animation.
 * Each fling asks the adapter for a new view at the new index, animates the old view out and the
 * new one in, and keeps only the new one as a child. Flings are ignored while the adapter is
 * empty.
 */
package elearning.player.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.feifanuniv.elearningmain.R;

public class GalleryPlayerContent extends RelativeLayout implements
		GestureDetector.OnGestureListener,View.OnTouchListener {

	private final static int SHOW_DIRECTION_LEFT = 1;
	private final static int SHOW_DIRECTION_RIGHT = 2;
	
	private BaseAdapter adapter;
	private int currentIndex = 0;
	private View currentView;
	private View prepareView;

	/**
	 * True only when the current adapter has at least one item; flings are handled only while it
	 * holds.
	 */
	private boolean available = false;

	private GestureDetector detector = new GestureDetector(this);
	
    private ViewGroup.LayoutParams layoutParams;

	public GalleryPlayerContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnTouchListener(this);
		layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	}
	
	/**
	 * Any view already shown is removed first, so no view from the old adapter stays beside the
	 * new one.
	 */
	public void setAdapter(BaseAdapter adapter){
		this.adapter = adapter;
		currentIndex = 0;
		if(currentView!=null){
			this.removeView(currentView);
		}
		currentView = null;
		prepareView = null;
		available = false;
		
		if(adapter.getCount()>0){
			available =true;
			showView();
		}
	}

	
	
	/**
	 * Stops at the ends: a left move at index 0 or a right move at the last index leaves both the
	 * index and the view unchanged.
	 */
	private void showNewChildView(int direction){
		switch (direction) {
		case SHOW_DIRECTION_LEFT:
			if(currentIndex==0)return;
			currentIndex--;
			showView(SHOW_DIRECTION_LEFT);
			break;
		case SHOW_DIRECTION_RIGHT:
			if(currentIndex==adapter.getCount()-1)return;
			currentIndex++;
			showView(SHOW_DIRECTION_RIGHT);
			break;
		}

	}

	

	
	/**
	 * Passes null as convertView, so no earlier view is offered for reuse.
	 */
	private void showView(){
        currentView = adapter.getView(currentIndex, null, this);
        addView(currentView,layoutParams);
	}

	
	/**
	 * @param direction 切换方向：LEFT/RIGHT
	 */
	private void showView(int direction){
        // LEFT brings in the previous item and pushes the old view out to the right; RIGHT brings
        // in the next item and pushes the old view out to the left.
        prepareView = adapter.getView(currentIndex, null, this);
		switch (direction) {
		case SHOW_DIRECTION_LEFT:
			if(currentView!=null){
				currentView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.drawable.push_right_out));
	        }
			if(prepareView!=null){
				prepareView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.drawable.push_right_in));
			}
			break;
		case SHOW_DIRECTION_RIGHT:
			if(currentView!=null){
				currentView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.drawable.push_left_out));
			}
			if(prepareView!=null){
				prepareView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.drawable.push_left_in));
			}
			break;
		}
		
		// The outgoing view is removed right after its animation is set, and the new view becomes
		// currentView.
		if(prepareView != null){
			if(currentView!=null){
				this.removeView(currentView);
			}
			currentView = prepareView;
		}
        addView(prepareView,layoutParams);
	}

	/**
	 * Returning true claims the gesture: onTouch returns the detector's result, and a false here
	 * would stop the rest of the gesture from reaching the detector, so no fling would be seen.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (!available){
			return false;
		}else{
			// A finger moving left (start x greater than end x) goes to the next item and one
			// moving right goes back; a fling with equal x is not handled.
			if (e1.getX() > e2.getX()){  
				showNewChildView(SHOW_DIRECTION_RIGHT);
				return true;
			}else if (e1.getX() < e2.getX()) {  
				showNewChildView(SHOW_DIRECTION_LEFT);
				return true;
			}  
			return false;
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return this.detector.onTouchEvent(event);
	}

}
