/*
 * Shows review text for a single-choice question by mapping the student's label and the correct
 * label to position letters. It then shows either both letters or only a verdict, followed by the
 * answer tips.
 */
package elearning.view.question;

import elearning.HomeworkActivity;
import elearning.HomeworkTypeFactory;
import elearning.entity.BaseHomeworkCacheManager;
import elearning.entity.BaseQuestionOption;
import elearning.entity.BaseSingleQuestion;

public class ZGDZ_SingleQuestionView extends BaseSingleQuestionView {

	public ZGDZ_SingleQuestionView(HomeworkActivity context,
			BaseSingleQuestion question, BaseHomeworkCacheManager dataComponent,
			boolean showAnswer) {
		super(context, question, dataComponent, showAnswer);
	}

	@Override
	public void showAnswer() {
		String selectedAnswer = "";
		String answer = "";
		for(int i = 0; i < question.options.length; i ++){
			BaseQuestionOption option = question.options[i];
			// studentAnswer and correctAnswer must be non-null. If the student's label matches no
			// option, selectedAnswer stays "" and the verdict becomes "未选择  答题错误".
			if(question.studentAnswer.equals(option.label)){
				selectedAnswer = getLabel(i+1);
			}
			if(question.correctAnswer.equals(option.label)){
				answer = getLabel(i + 1);
			}
		}

		// Same rule as the multiple-choice view: full answers for ZGDZ_ZHCS or for completed
		// ZGDZ_JDZY homework, and a verdict otherwise.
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
