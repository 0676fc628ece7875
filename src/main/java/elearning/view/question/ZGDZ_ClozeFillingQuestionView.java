/*
 * Renders a cloze question as one numbered block per content item, each block holding a vertical
 * radio group of that item's options. showOption builds the blocks. While answering, checking a
 * button writes that option's label into the item's selectedId and calls save(). In review mode
 * the buttons are locked, and each block adds the student's option letter and the correct one.
 * showAnswer adds only the question-wide answer tips.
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
import elearning.entity.question.ZGDZ_ClozeFillingQuestion;
import elearning.entity.question.ZGDZ_ClozeFillingQuestion.Content;

public class ZGDZ_ClozeFillingQuestionView extends BaseQuestionView {
	
	private ZGDZ_ClozeFillingQuestion question;
	

	public ZGDZ_ClozeFillingQuestionView(HomeworkActivity context,
			ZGDZ_ClozeFillingQuestion question,
			BaseHomeworkCacheManager dataComponent, boolean showAnswer) {
		super(context, question, dataComponent, showAnswer);
		this.question = question;
		// The field is assigned before init() runs, so any override that init() reaches sees the
		// question and not null.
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
			
			TextView textView = new TextView(context);
			setTextViewStyle(textView, TextViewStyle.NORMAL);
			// The item number uses i here, before i is reused below as the option index, so item 0
			// shows "1.".
			textView.setText(i+1 + ".");
			addView(textView);
			radioGroup = new RadioGroup(context);
			radioGroup.setOrientation(RadioGroup.VERTICAL);
			addView(radioGroup);
			
			for(i = 0; i < content.options.length; i ++){
				final BaseQuestionOption option = content.options[i];
				RadioButton radioButton = new RadioButton(context);
				setTextViewStyle(radioButton, TextViewStyle.NORMAL);
				radioButton.setButtonDrawable(R.drawable.checkbox_style);
				// Option text is prefixed with a 1-based label for its position; for example, the
				// third option gets getLabel(3, LabelStyle.PONIT).
				showHtml(getLabel(i + 1, LabelStyle.PONIT) + option.text, radioButton);
				
				// The id is the option index, which is unique within this group. The tag carries
				// the option label that is stored when the button is selected.
				radioButton.setId(i);
				radioButton.setTag(option.label);
				radioButton.setGravity(Gravity.CENTER_VERTICAL);
				// Restores the stored choice, so selectedId must be non-null because equals is
				// called on it. This runs before the listener is attached, so restoring a choice
				// does not call save().
				radioButton.setChecked(content.selectedId.equals(option.label));
				if(showAnswer){
					radioButton.setClickable(false);
				}
				else{
					radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// The previously checked button also fires this callback with false
							// when another is chosen, and only the newly checked one is stored.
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
				// Maps the stored and correct labels back to 1-based option letters. If no option
				// matches, the value stays null and is passed on unchanged. answerId must also be
				// non-null.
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
