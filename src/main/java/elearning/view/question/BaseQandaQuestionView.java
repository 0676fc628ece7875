/*
 * Renders a question-and-answer item using the essay question type. It overrides only showAnswer,
 * which adds a label for the correct answer and then one for the answer tips; option display comes
 * from the base view.
 */
package elearning.view.question;

import elearning.HomeworkActivity;
import elearning.entity.BaseEssayQuestion;
import elearning.entity.BaseHomeworkCacheManager;

public class BaseQandaQuestionView extends BaseQuestionView {

    private BaseEssayQuestion question;

    public BaseQandaQuestionView(HomeworkActivity context, BaseEssayQuestion question, BaseHomeworkCacheManager cacheManager, boolean showAnswer) {
        super(context, question, cacheManager, showAnswer);
        this.question = question;
        init();
    }


    @Override
    public void showAnswer() {
        showHtml(getAnswerTxt(question.correctAnswer), showTextView(null, null, TextViewStyle.LABEL));
        showHtml(getAnswerTipsTxt(question.answerTips), showTextView(null, null, TextViewStyle.LABEL));
    }

}
