/*
 * Scroll view whose single child is a vertical LinearLayout that the tree adapter fills with node
 * views.
 */
package elearning.view.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.feifanuniv.elearningmain.R;

public class TreeView extends ScrollView {
	private LinearLayout container;
	
	public TreeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public TreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TreeView(Context context) {
		// With only a context, it passes a null attribute set and the listview_exam style as the
		// default style.
		super(context, null, R.style.listview_exam);
	}

	public LinearLayout getContainer() {
		// The container is created and added once, on first request.
		if (container == null){
			container = new LinearLayout(getContext());
			container.setOrientation(LinearLayout.VERTICAL);
			addView(container);
		}
		return container;
	}
	
}
