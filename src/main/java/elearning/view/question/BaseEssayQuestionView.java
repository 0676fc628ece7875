/*
 * Renders an essay question as a multi-line text box. In answer mode the box is disabled and shows
 * the stored answer, and showAnswer adds the correct answer and the tips as labels. Otherwise
 * every edit writes the text into question.studentAnswer and calls save, so the stored answer
 * follows each change.
 */
package elearning.view.question;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import elearning.HomeworkActivity;
import elearning.entity.BaseEssayQuestion;
import elearning.entity.BaseHomeworkCacheManager;

public class BaseEssayQuestionView extends BaseQuestionView {

    private BaseEssayQuestion question;

    public BaseEssayQuestionView(HomeworkActivity context, BaseEssayQuestion question, BaseHomeworkCacheManager cacheManager, boolean showAnswer) {
        super(context, question, cacheManager, showAnswer);
        this.question = question;
        init();
    }

    @Override
    public void showOption() {
        EditText editText = new EditText(getContext());

        editText.setMinHeight(100);
        editText.setGravity(Gravity.LEFT | Gravity.TOP);
        setTextViewStyle(editText, TextViewStyle.NORMAL);

        editText.setText(question.studentAnswer);
        // All three focus and enable flags follow !showAnswer, so the box can be edited only while
        // answers are hidden.
        editText.setFocusable(!showAnswer);
        editText.setFocusableInTouchMode(!showAnswer);
        editText.setEnabled(!showAnswer);

        if (showAnswer) {
            editText.setText(question.studentAnswer);

        } else {
            // The listener is attached after the stored answer is set, so loading that answer does
            // not trigger save.
            editText.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs on every change, so save runs once for each keystroke or paste.
                    question.studentAnswer = s.toString();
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

        // Fills the parent's width with 20-pixel margins on both sides; the height grows with the
        // content from the 100-pixel minimum.
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        l.leftMargin = 20;
        l.rightMargin = 20;
        addView(editText, l);
    }

    @Override
    public void showAnswer() {
        showHtml(getAnswerTxt(question.correctAnswer), showTextView(null, null, TextViewStyle.LABEL));
        showHtml(getAnswerTipsTxt(question.answerTips), showTextView(null, null, TextViewStyle.LABEL));
    }
}
