package elearning.view.question;

import android.content.Context;
import android.widget.CheckBox;

/**
 * CheckBox whose label is filled from html by BaseQuestionView.showHtml.
 */
public class HtmlCheckBox extends CheckBox {

	/**
	 * Only the context constructor exists, so this is built in code and cannot be inflated from a
	 * layout.
	 */
	public HtmlCheckBox(Context context) {
		super(context);
	}
}
