/*
 * Shows review text for a true/false question. When full answers are shown, it maps the stored
 * codes to words. Otherwise it compares the raw codes for a verdict. The answer tips follow in
 * both cases.
 */
package elearning.view.question;

import elearning.HomeworkActivity;
import elearning.HomeworkTypeFactory;
import elearning.entity.BaseHomeworkCacheManager;
import elearning.entity.BaseYornQuestion;

public class ZGDZ_YornQuestionView extends BaseYornQuestionView {

	public ZGDZ_YornQuestionView(HomeworkActivity context,
			BaseYornQuestion question, BaseHomeworkCacheManager dataComponent,
			boolean showAnswer) {
		super(context, question, dataComponent, showAnswer);
	}

	@Override
	public void showAnswer() {
		if((dataComponent.homeworkType == HomeworkTypeFactory.HomeworkType.ZGDZ_JDZY && HomeworkActivity.homework.hasCompleted()) || dataComponent.homeworkType == HomeworkTypeFactory.HomeworkType.ZGDZ_ZHCS){
			String studentAnswer = "";
			String correctAnswer = "";
			// An empty student answer stays "". Otherwise "0" maps to "错误" and any other value to
			// "正确". The correct answer uses the same mapping, without the empty case.
			if(!question.studentAnswer.equals("")){
				if(question.studentAnswer.equals("0")){
					studentAnswer = "错误";
				}
				else{
					studentAnswer = "正确";
				}
			}
			
			if(question.correctAnswer.equals("0")){
				correctAnswer = "错误";
			}
			else{
				correctAnswer = "正确";
			}
			
			showHtml(getSelectedAnswerTxt(studentAnswer), showTextView(null, null, TextViewStyle.LABEL));
			showHtml(getAnswerTxt(correctAnswer), showTextView(null, null, TextViewStyle.LABEL));
		}
		else{
			// Raw codes are compared directly: "0" against "0" reports "答题正确", and "" reports "未选择
			// 答题错误".
			showHtml(ZGDZ_QuestionViewUtil.getAnswerTxt(question.studentAnswer, question.correctAnswer), showTextView(null, null, TextViewStyle.LABEL));
		}
		showHtml(getAnswerTipsTxt(question.answerTips), showTextView(null, null, TextViewStyle.LABEL));
	}

	
	
}
