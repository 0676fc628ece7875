/*
 * Renders a gap-filling question as one horizontal row per content item: an "n." label followed by
 * an edit box. While answering, every text change is copied into the item's selectedAnswer and
 * saved. In review mode the box is disabled, and the row is followed by the student's text and the
 * accepted answers joined by the local getAnswerTxt. showAnswer adds only the answer tips.
 */
package elearning.view.question;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import elearning.HomeworkActivity;
import elearning.entity.BaseHomeworkCacheManager;
import elearning.entity.question.ZGDZ_GapFillingQuestion;
import elearning.entity.question.ZGDZ_GapFillingQuestion.Content;

public class ZGDZ_GapFillingQuestionView extends BaseQuestionView {
	
	private ZGDZ_GapFillingQuestion question;

	public ZGDZ_GapFillingQuestionView(HomeworkActivity context,
			ZGDZ_GapFillingQuestion question,
			BaseHomeworkCacheManager dataComponent, boolean showAnswer) {
		super(context, question, dataComponent, showAnswer);
		this.question = question;
		init();
	}

	@Override
	public void showOption() {
		for(int i = 0; i < question.contentList.size(); i ++) {
			Content content = question.contentList.get(i);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(20, 20, 20, 20);
			ContentView contentView = new ContentView(getContext(), content, i);
			addView(contentView, lp); 
		}
	}

	@Override
	public void showAnswer() {
		showHtml(getAnswerTipsTxt(question.answerTips), showTextView(null, null, TextViewStyle.LABEL));
		
	}

	class ContentView extends LinearLayout{
		
		public ContentView(Context context, final Content content, int i){
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			
			showTextView((i+1) + ".", this, TextViewStyle.NORMAL);
			
			EditText editText = new EditText(context);
			editText.setMinWidth(100);
			setTextViewStyle(editText, TextViewStyle.NORMAL);
			// Ids are 1-based item positions.
			editText.setId(i+1);
			// The stored text is filled in before the watcher is attached, so showing it does not
			// trigger save().
			editText.setText(content.selectedAnswer);
			// Disabling the box and clearing both focus flags keeps it from taking input in review
			// mode.
			editText.setEnabled(!showAnswer);
			editText.setFocusable(!showAnswer);
			editText.setFocusableInTouchMode(!showAnswer);
			if(!showAnswer){
				editText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Saving runs on every text change, so the stored answer tracks the box
						// content keystroke by keystroke.
						content.selectedAnswer = s.toString();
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
			
			addView(editText);
			
			if(showAnswer){
				String selectedAnswer = null;
				if(content.selectedAnswer != null){
					selectedAnswer = content.selectedAnswer;
				}
				showHtml(getSelectedAnswerTxt(selectedAnswer), showTextView(null, null, TextViewStyle.LABEL));
				showHtml(getAnswerTxt(content.answers), showTextView(null, null, TextViewStyle.LABEL));
			}
		}
	}
	
	// Joins the accepted answers with "或", skipping null entries
	private String getAnswerTxt(String[] answers){
		// For example, {"a", "b"} builds "a", then " 或 ", then "b", returning " 正确答案：a 或 b"; {"x"}
		// returns " 正确答案：x". A null array, or one holding only null entries, returns "".
		if(answers != null){
			String answer = "";
			for(int i = 0; i < answers.length; i ++){
				if(!answer.equals("") && !answer.endsWith("或")){
					answer += " 或 ";
				}
				if(answers[i] != null){
					answer += answers[i];
				}
			}
			if(!answer.equals("")){
				answer = " 正确答案：" + answer;
			}
			return answer;
		}
		return "";
	}
}
