/*
 * Renders a true/false question as two fixed radio buttons, "错误" at index 0 and "正确" at index 1,
 * storing the choice in studentAnswer as the string "0" or "1" and saving on every new check. In
 * review mode the buttons are locked, and the chosen answer, the raw correct answer and the tips
 * are shown as red rows.
 */
package elearning.view.question;

import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.HomeworkActivity;
import elearning.entity.BaseHomeworkCacheManager;
import elearning.entity.BaseYornQuestion;

public class BaseYornQuestionView extends BaseQuestionView {
	public BaseYornQuestion question;

	protected RadioGroup radioGroup;

	public BaseYornQuestionView(HomeworkActivity context, BaseYornQuestion question,
			BaseHomeworkCacheManager cacheManager, boolean showAnswer) {
		super(context, question, cacheManager, showAnswer);
		this.question = question;
		init();
	}

	public void showOption() {
		radioGroup = new RadioGroup(getContext());
		radioGroup.setOrientation(LinearLayout.VERTICAL);
		radioGroup.setPadding(10, 10, 10, 10);
		addView(radioGroup, new LinearLayout.LayoutParams(-1, -2));

		for (int i = 0; i < 2; i++) {
			HtmlRadioButton radioButton = new HtmlRadioButton(getContext());
			setTextViewStyle(radioButton, BaseQuestionView.TextViewStyle.NORMAL);
			// This drawable stays in answering mode; review mode replaces it below.
			radioButton.setButtonDrawable(R.drawable.checkbox_style);
			// Plain text replaces the loading tip; these buttons bypass showHtml, so they have no
			// long-press dialog.
			radioButton.setText(i == 0 ? "错误" : "正确");
			radioButton.setId(i);
			radioButton.setTag(i);
			radioButton.setGravity(Gravity.CENTER_VERTICAL);
			// Compares with "0" or "1"; any other stored value leaves both buttons unchecked.
			radioButton.setChecked(question.studentAnswer.equals("" + i));

			if (showAnswer) {
				radioButton.setClickable(false);
				radioButton.setButtonDrawable(R.drawable.multi_exam_checkbox);
			} else {
				radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							// The tag is an Integer, so concatenation stores "0" or "1".
							question.studentAnswer = "" + buttonView.getTag();
							save();
						}
					}
				});
			}

			LayoutParams lp = new RadioGroup.LayoutParams(-2, -2);
			lp.setMargins(0, App.getPxSize(5), 0, 0);
			radioGroup.addView(radioButton, lp);
		}
	}

	public void showAnswer() {
		// "" stays "", which getSelectedAnswerTxt turns into "未选择"; "0" maps to "错误" and any other
		// value to "正确".
		String selectedAnswer = question.studentAnswer.equals("") ? "" : question.studentAnswer.equals("0") ? "错误"
				: "正确";
		showHtml(getSelectedAnswerTxt(selectedAnswer), showTextView(null, null, BaseQuestionView.TextViewStyle.LABEL));

		// correctAnswer is shown as stored, not mapped to "错误" or "正确".
		showHtml(getAnswerTxt(question.correctAnswer),
				showTextView(null, null, BaseQuestionView.TextViewStyle.LABEL));

		showHtml(getAnswerTipsTxt(question.answerTips),
				showTextView(null, null, BaseQuestionView.TextViewStyle.LABEL));
	}
}
