/*
 * Base class for node row views; didViewShown is called each time the adapter shows one.
 */
package elearning.view.treeview;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class TreeNodeView extends RelativeLayout {
	
	public TreeNodeView(Context context) {
		super(context);
	}

	public void didViewShown() {}
}
