/*
 * Builds a match-column question view: one ContentView per entry of question.contentList, each
 * showing the entry's topic and a vertical radio group of its sub-options. When a button is picked
 * while answering, its option label is stored in that entry's selectedId and save() is called.
 * With showAnswer set, the buttons are not clickable and each entry adds label lines for the
 * chosen and the correct option positions, and showAnswer() adds the question's answer tips.
 */
package elearning.view.question;

import android.content.Context;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.HomeworkActivity;
import elearning.entity.BaseHomeworkCacheManager;
import elearning.entity.BaseQuestionOption;
import elearning.entity.question.ZSDX_MatchColumnQuestion;

public class ZSDX_MatchColumnQuestionView extends BaseQuestionView {
	private ZSDX_MatchColumnQuestion question;
	
	public ZSDX_MatchColumnQuestionView(HomeworkActivity context,
			ZSDX_MatchColumnQuestion question,
			BaseHomeworkCacheManager cacheManager, boolean showAnswer) {
		super(context, question, cacheManager, showAnswer);
		this.question = question;
		init();
	}

	@Override
	public void showOption() {
		// Entries are laid out in list order, each wrapped to its content size with a 20 pixel
		// margin on every side.
		for (int i=0;i<question.contentList.size();i++) {
			ZSDX_MatchColumnQuestion.Content content = question.contentList.get(i);
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			l.setMargins(20, 20, 20, 20);
			addView(new ContentView(getContext(), content, i), l);
		}
	}

	@Override
	public void showAnswer() {
		TextView tv = showTextView(null, null, BaseQuestionView.TextViewStyle.LABEL);
		showHtml(getAnswerTipsTxt(question.answerTips), tv);
	}

	public String getOptionText(int index, BaseQuestionOption option) {
		return option.text;
	}
	
	class ContentView extends LinearLayout {
		RadioGroup radioGroup;
		
		public ContentView(Context context, final ZSDX_MatchColumnQuestion.Content content, int index) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			TextView tv = showTextView(null, null, BaseQuestionView.TextViewStyle.NORMAL);
			showHtml(content.topic, tv);
			
			radioGroup = new RadioGroup(context);
			radioGroup.setOrientation(LinearLayout.VERTICAL);
			addView(radioGroup);
			for (int i=0;i<content.subOptions.length;i++) {
				BaseQuestionOption option = content.subOptions[i];
				RadioButton radioButton = new RadioButton(context);
				setTextViewStyle(radioButton, BaseQuestionView.TextViewStyle.NORMAL);
				radioButton.setButtonDrawable(R.drawable.single_exam_checkbox);
				showHtml(option.text, radioButton);
				// The id is the button's position within its own group, while the tag carries the
				// option label that the listener copies into selectedId.
				radioButton.setId(i);
				radioButton.setTag(option.label);
				radioButton.setGravity(Gravity.CENTER_VERTICAL);
				// Restores a stored choice by label; this runs before any listener is attached, so
				// restoring does not trigger save().
				radioButton.setChecked(content.selectedId.equals(option.label));
				if (showAnswer) {
					radioButton.setClickable(false);
				} else {
					radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Only the newly checked button acts; the previously checked one is
							// unchecked by the group and reports false, which is ignored.
							if (isChecked) {
								content.selectedId = (String) buttonView.getTag();
								save();
							}
						}
					});
				}
				LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				l.topMargin = 10;
				l.leftMargin = 20;
				l.rightMargin = 20;
				
				radioGroup.addView(radioButton, l);
			}
			
			// Positions are found by label and passed to getLabel as 1-based, so a match on the
			// third sub-option gives getLabel(3); with no match the value stays null.
			if (showAnswer) {
				String selectedAnswer = null;
				String answer = null;
				for (int i=0;i<content.subOptions.length;i++) {
					BaseQuestionOption option = content.subOptions[i];
					if (content.selectedId.equals(option.label)) {
						selectedAnswer = getLabel(i + 1);
					}
					if (content.answerId.equals(option.label)) {
						answer = getLabel(i + 1);
					}
				}
				showHtml(getSelectedAnswerTxt(selectedAnswer), showTextView(null, radioGroup, BaseQuestionView.TextViewStyle.LABEL));
				showHtml(getAnswerTxt(answer), showTextView(null, radioGroup, BaseQuestionView.TextViewStyle.LABEL));
			}
		}
	}
}
