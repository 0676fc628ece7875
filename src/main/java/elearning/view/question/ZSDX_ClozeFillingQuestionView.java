/*
 * Renders a cloze question as one block per content item: the item's topic as HTML, then a
 * vertical radio group of its options shown as HTML without a position prefix. Choosing an option
 * stores its label in the item's selectedId and calls save(). In review mode the buttons are
 * locked, and each block adds the student's option letter and the correct one. showAnswer adds
 * only the answer tips.
 */
package elearning.view.question;

import android.content.Context;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.feifanuniv.elearningmain.R;

import elearning.HomeworkActivity;
import elearning.entity.BaseHomeworkCacheManager;
import elearning.entity.BaseQuestionOption;
import elearning.entity.question.ZSDX_ClozeFillingQuestion;
import elearning.entity.question.ZSDX_ClozeFillingQuestion.Content;

public class ZSDX_ClozeFillingQuestionView extends BaseQuestionView {
	
	private ZSDX_ClozeFillingQuestion question;
	

	public ZSDX_ClozeFillingQuestionView(HomeworkActivity context,
			ZSDX_ClozeFillingQuestion question,
			BaseHomeworkCacheManager dataComponent, boolean showAnswer) {
		super(context, question, dataComponent, showAnswer);
		this.question = question;
		// The field is set before init() so that any override it reaches reads this question.
		init();
	}

	@Override
	public void showOption() {
		for(int i = 0; i < question.contentList.size(); i ++) {
			Content content = question.contentList.get(i);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(20, 20, 20, 20);
			addView(new ContentView(getContext(), content, i), lp);
		}
	}

	@Override
	public void showAnswer() {
		showHtml(getAnswerTipsTxt(question.answerTips), showTextView(null, null, TextViewStyle.LABEL));
	}

	class ContentView extends LinearLayout{
		RadioGroup radioGroup;
		
		public ContentView(Context context, final Content content, int i){
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			
			// The topic takes the place of a number label. The index parameter i is reused below
			// as the option counter.
			showHtml(content.topic, showTextView(null, null, TextViewStyle.NORMAL));
			
			radioGroup = new RadioGroup(context);
			radioGroup.setOrientation(RadioGroup.VERTICAL);
			addView(radioGroup);
			
			for(i = 0; i < content.options.length; i ++){
				final BaseQuestionOption option = content.options[i];
				RadioButton radioButton = new RadioButton(context);
				setTextViewStyle(radioButton, TextViewStyle.NORMAL);
				radioButton.setButtonDrawable(R.drawable.single_exam_checkbox);
				showHtml(option.text, radioButton);
				// The index id is unique within the group, and the tag holds the label that is
				// stored when the button is checked.
				radioButton.setId(i);
				radioButton.setTag(option.label);
				radioButton.setGravity(Gravity.CENTER_VERTICAL);
				// Restores the stored choice before the listener is attached, so restoring does
				// not call save(). selectedId must be non-null.
				radioButton.setChecked(content.selectedId.equals(option.label));
				if(showAnswer){
					radioButton.setClickable(false);
				}
				else{
					radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Only the button that becomes checked writes its label; the uncheck
							// of the previous button is ignored.
							if(isChecked){
								content.selectedId = (String) buttonView.getTag();
								save();
							}
						}
					});
				}
				LinearLayout.LayoutParams radioButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				radioButtonParams.topMargin = 10;
				radioButtonParams.leftMargin = 20;
				radioButtonParams.rightMargin = 20;
				
				radioGroup.addView(radioButton, radioButtonParams);
			}
			
			if(showAnswer){
				String selectedAnswer = null;
				String answer = null;
				// Letters are 1-based positions, so a match at index 1 gives getLabel(2). With no
				// match, the value stays null.
				for(i = 0; i < content.options.length; i ++){
					BaseQuestionOption option = content.options[i];
					if(content.selectedId.equals(option.label)){
						selectedAnswer = getLabel(i + 1);
					}
					if(content.answerId.equals(option.label)){
						answer = getLabel(i + 1);
					}
				}
				showHtml(getSelectedAnswerTxt(selectedAnswer), showTextView(null, radioGroup, TextViewStyle.LABEL));
				showHtml(getAnswerTxt(answer), showTextView(null, radioGroup, TextViewStyle.LABEL));
			}
			
		}
	}

}
