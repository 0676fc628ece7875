/*
 * Renders a gap-filling question as one row per blank, numbered from 1, each row with its own text
 * box. In edit mode, typing stores the text in that blank's selectedAnswer and calls save. In
 * answer mode the boxes are disabled, and each row also shows the student's entry and the correct
 * answer. showAnswer adds the tips label below all rows.
 */
package elearning.view.question;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import elearning.HomeworkActivity;
import elearning.entity.BaseGapFillingQuestion;
import elearning.entity.BaseHomeworkCacheManager;

public class BaseGapFillingQuestionView extends BaseQuestionView {
	
	private BaseGapFillingQuestion question;

	public BaseGapFillingQuestionView(HomeworkActivity context, BaseGapFillingQuestion question, BaseHomeworkCacheManager cacheManager, boolean showAnswer) {
		super(context, question, cacheManager, showAnswer);
		this.question = question;
		init();
	}

	@Override
	public void showOption() {
		
		// Rows follow the contentList order, so row i edits contentList.get(i).
		for (int i = 0; i < question.contentList.size(); i++) {
			BaseGapFillingQuestion.BlankContent blankContent = question.contentList.get(i);
			
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			ContentView contentView = new ContentView(getContext(), blankContent, i);
			addView(contentView, l);
		}
		
	}

	@Override
	public void showAnswer() {
		
		showHtml(getAnswerTipsTxt(question.answerTips), showTextView(null, null, TextViewStyle.LABEL));
	}
	
	/**
	 * Gives subclasses the question typed as BaseGapFillingQuestion.
	 */
	protected BaseGapFillingQuestion getQuestion() {
		return question;
	}
	
	/**
	 * An inner class, so it can use the outer view's showAnswer flag and its save, showTextView
	 * and showHtml helpers.
	 */
	class ContentView extends LinearLayout {

		public ContentView(Context context, final BaseGapFillingQuestion.BlankContent blankContent, int index) {
			super(context);
			this.setOrientation(HORIZONTAL);
			
			// Shows the number one higher than the index, so index 0 is shown as 1.
			showTextView((index + 1) + "", this, TextViewStyle.NORMAL);
			
			EditText editText = new EditText(context);
			editText.setMinWidth(100);
			setTextViewStyle(editText, TextViewStyle.NORMAL);
			// The id equals the number shown, so the box at index 0 gets id 1.
			editText.setId(index + 1);
			editText.setText(blankContent.selectedAnswer);
			editText.setFocusable(!showAnswer);
			editText.setFocusableInTouchMode(!showAnswer);
			editText.setEnabled(!showAnswer);
			
			if (!showAnswer) {
				// Attached after the stored answer is set, so loading that answer does not call
				// save.
				editText.addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
						// blankContent is final, so the listener writes into the same blank object
						// this row was built for.
						blankContent.selectedAnswer = s.toString();
						save();
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			}
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			l.leftMargin = 20;
			l.rightMargin = 20;
			addView(editText, l);
			
			if (showAnswer) {
				// Both labels go into this row after the text box: first the student's entry, then
				// the correct answer.
				showHtml(getSelectedAnswerTxt(blankContent.selectedAnswer), showTextView(null, this, TextViewStyle.LABEL));
				
				showHtml(getAnswerTxt(blankContent.answer), showTextView(null, this, TextViewStyle.LABEL));
			}
		}
	}
}
