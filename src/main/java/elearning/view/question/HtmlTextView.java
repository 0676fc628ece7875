package elearning.view.question;

import android.content.Context;
import android.widget.TextView;

/**
 * TextView whose text is filled from html by BaseQuestionView.showHtml.
 */
public class HtmlTextView extends TextView {

	/**
	 * Only the context constructor exists, so this is built in code and cannot be inflated from a
	 * layout.
	 */
	public HtmlTextView(Context context) {
		super(context);
	}
}
