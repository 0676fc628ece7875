package elearning.view.question;

import android.content.Context;
import android.widget.RadioButton;

/**
 * RadioButton whose label is filled from html by BaseQuestionView.showHtml.
 */
public class HtmlRadioButton extends RadioButton {

	/**
	 * Only the context constructor exists, so this is built in code and cannot be inflated from a
	 * layout.
	 */
	public HtmlRadioButton(Context context) {
		super(context);
	}
}
