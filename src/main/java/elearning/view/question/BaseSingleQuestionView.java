/*
 * Renders a single-choice question as one radio button per option in a RadioGroup. A button starts
 * checked when studentAnswer equals that option's label. In answering mode, checking a button
 * writes its label to studentAnswer and saves. In review mode the buttons cannot be clicked, and
 * showAnswer adds red rows for the chosen answer, the correct answer and the tips.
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
import elearning.entity.BaseQuestionOption;
import elearning.entity.BaseSingleQuestion;
import elearning.util.LogUtil;

public class BaseSingleQuestionView extends BaseQuestionView {
	/**
	 * Hides the base field with the typed question; the constructor points both at the same object
	 * before init() runs.
	 */
	public BaseSingleQuestion question;

	private RadioGroup radioGroup;

	public BaseSingleQuestionView(HomeworkActivity context, BaseSingleQuestion question,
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

		// Both options and studentAnswer must be non-null; equals is called on studentAnswer for
		// every option.
		for (int i = 0; i < question.options.length; i++) {
			BaseQuestionOption option = question.options[i];
			HtmlRadioButton radioButton = new HtmlRadioButton(getContext());
			// The style is applied before showHtml, so each button shows the loading tip until its
			// option HTML resolves.
			setTextViewStyle(radioButton, BaseQuestionView.TextViewStyle.NORMAL);

			String optionTxt = getOptionText(i, option);
			showHtml(optionTxt, radioButton);

			// Ids are option indices 0..n-1; the tag carries the label that the listener writes
			// back.
			radioButton.setId(i);
			radioButton.setTag(option.label);
			radioButton.setGravity(Gravity.CENTER_VERTICAL);
			radioButton.setChecked(question.studentAnswer.equals(option.label));

			if (showAnswer) {
				radioButton.setClickable(false);
				radioButton.setButtonDrawable(R.drawable.single_answer_checkbox);
			} else {
				radioButton.setButtonDrawable(R.drawable.single_exam_checkbox);
				// When the selection moves, the RadioGroup unchecks the previous button, and that
				// callback gets isChecked false; only the newly checked button writes and saves.
				radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							question.studentAnswer = (String) buttonView.getTag();
							LogUtil.e(question.id + " correctAnswer:" + question.correctAnswer, "studentAnswer:"
									+ question.studentAnswer);
							save();
						}
					}
				});
			}

			LayoutParams lp = new RadioGroup.LayoutParams(-2, -2);
			lp.setMargins(0, App.getPxSize(10), 0, 0);
			radioGroup.addView(radioButton, lp);
		}
	}

	public String getOptionText(int i, BaseQuestionOption option) {
		// Option index i is labelled as number i+1 in PONIT style, followed by the option text.
		return getLabel(i + 1, LabelStyle.PONIT) + option.text;
	}

	/**
	 * Every option is checked. The correct option matches by label or by correctAnswer containing
	 * its text, and if several match, the last one wins.
	 */
	public void showAnswer() {
		String selectedOption = null;
		String correctTitle = null;
		for (int i = 0; i < question.options.length; i++) {
			BaseQuestionOption option = question.options[i];
			if (question.studentAnswer.equals(option.label)) {
				selectedOption = getLabel(i + 1);
			}

			if (question.correctAnswer.equals(option.label)
					|| question.correctAnswer.contains(option.text)) {
				correctTitle = getLabel(i + 1);
			}
		}
		// Fall back to the raw answers when no option matches
		if (selectedOption == null)
			selectedOption = question.studentAnswer;
		if (correctTitle == null)
			correctTitle = question.correctAnswer;

		// Each of the three rows is a red TextView filled asynchronously; the selected row is
		// empty once the homework is completed.
		String selectedAnswerTxt = getSelectedAnswerTxt(selectedOption);
		showHtml(
				selectedAnswerTxt,
				showTextView(null, null, BaseQuestionView.TextViewStyle.LABEL));

		String answerTxt = getAnswerTxt(correctTitle);
		showHtml(answerTxt,
				showTextView(null, null, BaseQuestionView.TextViewStyle.LABEL));

		String answerTipsTxt = getAnswerTipsTxt(question.answerTips);
		showHtml(answerTipsTxt,
				showTextView(null, null, BaseQuestionView.TextViewStyle.LABEL));
	}
}
