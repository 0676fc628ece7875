/*
 * Renders a multiple-choice question as a vertical list of HTML check boxes, one per option. Each
 * box is tagged with its option label and starts checked if studentAnswers contains that label. In
 * edit mode, toggling a box adds or removes its label in studentAnswers and calls save. In answer
 * mode the boxes use another drawable and cannot be clicked. showAnswer turns the chosen and
 * correct labels into option numbers, and falls back to the raw answer strings when nothing
 * matches.
 */
package elearning.view.question;

import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.HomeworkActivity;
import elearning.entity.BaseHomeworkCacheManager;
import elearning.entity.BaseMultiQuestion;
import elearning.entity.BaseQuestionOption;

public class BaseMultiQuestionView extends BaseQuestionView {

    /**
     * Created anew on each showOption call and added to this view, which then holds the option
     * boxes.
     */
    private LinearLayout checkBoxContainer;

    public BaseMultiQuestion question;

    public BaseMultiQuestionView(HomeworkActivity context, BaseMultiQuestion question, BaseHomeworkCacheManager cacheManager, boolean showAnswer) {
        super(context, question, cacheManager, showAnswer);
        this.question = question;
        init();
    }

    @Override
    public void showOption() {
        checkBoxContainer = new LinearLayout(getContext());
        checkBoxContainer.setOrientation(LinearLayout.VERTICAL);
        checkBoxContainer.setPadding(10,10,10,10);
        this.addView(checkBoxContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < question.options.length; i++) {
            final BaseQuestionOption option = question.options[i];

            HtmlCheckBox checkBox = new HtmlCheckBox(getContext());
            setTextViewStyle(checkBox, TextViewStyle.NORMAL);
            showHtml(getOptionText(i, option), checkBox);
            // The id equals the option index, so the first box has id 0.
            checkBox.setId(i);
            // The tag carries the label that the listener reads back from buttonView, so the
            // listener does not depend on the loop variable.
            checkBox.setTag(option.label);
            checkBox.setGravity(Gravity.CENTER_VERTICAL);
            // studentAnswers holds option labels, not indexes.
            boolean checked = question.studentAnswers.contains(option.label);
            checkBox.setChecked(checked);

            if (showAnswer) {
                checkBox.setButtonDrawable(R.drawable.judge_answer_checkbox);
                checkBox.setClickable(false);
            } else {
                checkBox.setButtonDrawable(R.drawable.multi_exam_checkbox);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        String label = (String) buttonView.getTag();
                        if (isChecked) {
                            // The contains check keeps a label from being stored twice.
                            if (!question.studentAnswers.contains(label)) {
                                question.studentAnswers.add(label);
                            }
                        } else {
                            // Unchecking removes the label from studentAnswers.
                            question.studentAnswers.remove(label);
                        }
                        save();
                    }
                });

            }

            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only a top margin is set; App.getPxSize supplies the pixel value used to space the
            // boxes apart.
            l.setMargins(0, App.getPxSize(10), 0, 0);
            checkBoxContainer.addView(checkBox, l);
        }
    }

    public String getOptionText(int index,BaseQuestionOption option){
        // Index 0 is labelled with number 1 in the LabelStyle.PONIT style, followed by the option
        // text.
        return getLabel(index + 1, LabelStyle.PONIT) + option.text;
    }

    @Override
    public void showAnswer() {
        String selectedAnswer = "";
        String answer = "";

        for (int i = 0; i < question.options.length; i++) {
            BaseQuestionOption option = question.options[i];

            if (question.studentAnswers.contains(option.label)) {
                // For example, with option labels A, B and C and studentAnswers holding A and C,
                // this builds getLabel(1) followed by getLabel(3).
                selectedAnswer += getLabel(i + 1);
            }

            // correctAnswer is a String here, so an option counts as correct when its label or its
            // text appears anywhere inside it.
            if (question.correctAnswer.contains(option.label) || question.correctAnswer.contains(option.text)) {
                answer += getLabel(i + 1);
            }
        }

        // 没有匹配到选项时, 直接使用原始答案
        if (selectedAnswer.equals("")) {
            // Falls back to the separate studentAnswer string field, not the studentAnswers list.
            selectedAnswer = question.studentAnswer;
        }

        if (answer.equals("")) {
            answer = question.correctAnswer;
        }


        showHtml(getSelectedAnswerTxt(selectedAnswer), showTextView(null, null, TextViewStyle.LABEL));
        showHtml(getAnswerTxt(answer), showTextView(null, null, TextViewStyle.LABEL));

    }
}
