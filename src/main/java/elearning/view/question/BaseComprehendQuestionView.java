/*
 * Renders a comprehension question made of sub-questions. showOption asks the activity's
 * controller for a view for each child question. It adds every view that is not null under this
 * one, passing on the same showAnswer flag. showAnswer adds only the answer tips as a label.
 */
package elearning.view.question;

import elearning.HomeworkActivity;
import elearning.entity.BaseComprehendQuestion;
import elearning.entity.BaseHomeworkCacheManager;
import elearning.entity.BaseQuestion;

public class BaseComprehendQuestionView extends BaseQuestionView {

    private BaseComprehendQuestion question;

    public BaseComprehendQuestionView(HomeworkActivity context, BaseComprehendQuestion question, BaseHomeworkCacheManager cacheManager, boolean showAnswer) {
        super(context, question, cacheManager, showAnswer);
        this.question = question;
        init();
    }

    @Override
    public void showOption() {
        // A null questions array adds no child views.
        if (question.questions != null) {
            for (int i = 0; i < question.questions.length; i++) {
                BaseQuestion childQuestion = question.questions[i];

                BaseQuestionView questionView = context.controller.getQuestionView(childQuestion, showAnswer);

                if (questionView != null) {
                    addView(questionView);
                }
            }
        }
    }

    @Override
    public void showAnswer() {
        // The tips label is created with this view as its parent argument.
        showHtml(getAnswerTipsTxt(question.answerTips), showTextView(null, this, TextViewStyle.LABEL));
    }
}
