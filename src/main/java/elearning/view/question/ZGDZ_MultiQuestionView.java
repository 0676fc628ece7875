/*
 * Shows review text for a multiple-choice question. It turns the student's labels and the correct
 * labels into strings of position letters. It then shows either both strings or only a
 * correct/incorrect verdict, followed by the answer tips.
 */
package elearning.view.question;

import elearning.HomeworkActivity;
import elearning.HomeworkTypeFactory;
import elearning.entity.BaseHomeworkCacheManager;
import elearning.entity.BaseMultiQuestion;
import elearning.entity.BaseQuestionOption;

public class ZGDZ_MultiQuestionView extends BaseMultiQuestionView {

	public ZGDZ_MultiQuestionView(HomeworkActivity context,
			BaseMultiQuestion question, BaseHomeworkCacheManager dataComponent,
			boolean showAnswer) {
		super(context, question, dataComponent, showAnswer);
	}

	@Override
	public void showAnswer() {
		String selectedAnswer = "";
		String answer = "";
		// Letters are appended in option order, so the same set of choices always gives the same
		// string. For example, picking options 1 and 3 gives getLabel(1)+getLabel(3) on both
		// sides, and the util's equality test then reports correct.
		for(int i = 0; i < question.options.length; i ++){
			BaseQuestionOption option = question.options[i];
			if(question.studentAnswers.contains(option.label)){
				selectedAnswer += getLabel(i+1);
			}
			if(question.correctAnswer.contains(option.label)){
				answer += getLabel(i+1);
			}
		}
		// Both answers are shown for ZGDZ_ZHCS, and for ZGDZ_JDZY only once the homework has
		// completed. Every other case gets the verdict alone.
		if((dataComponent.homeworkType == HomeworkTypeFactory.HomeworkType.ZGDZ_JDZY && HomeworkActivity.homework.hasCompleted()) || dataComponent.homeworkType == HomeworkTypeFactory.HomeworkType.ZGDZ_ZHCS){
			showHtml(getSelectedAnswerTxt(selectedAnswer), showTextView(null, null, TextViewStyle.LABEL));
			showHtml(getAnswerTxt(answer), showTextView(null, null, TextViewStyle.LABEL));
		}
		else{
			showHtml(ZGDZ_QuestionViewUtil.getAnswerTxt(selectedAnswer, answer), showTextView(null, null, TextViewStyle.LABEL));
		}
		showHtml(getAnswerTipsTxt(question.answerTips), showTextView(null, null, TextViewStyle.LABEL));
	}
	
	
}
