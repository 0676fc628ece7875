/*
 * Shows a file-upload question. While answering it shows only the fixed UPLOADTIPS text and no
 * inputs, and in review mode it shows the correct answer.
 */
package elearning.view.question;

import elearning.HomeworkActivity;
import elearning.entity.BaseHomeworkCacheManager;
import elearning.entity.question.ZSDX_FileUploadQuestion;

public class ZSDX_FileUploadQuestionView extends BaseQuestionView {
	private static String UPLOADTIPS = "请到网站上进行作业提交";
	private ZSDX_FileUploadQuestion question;

	public ZSDX_FileUploadQuestionView(HomeworkActivity context,
			ZSDX_FileUploadQuestion question,
			BaseHomeworkCacheManager dataComponent, boolean showAnswer) {
		super(context, question, dataComponent, showAnswer);
		this.question = question;
		init();
	}

	@Override
	public void showQuestionNumber() {
		
	}
	
	@Override
	public void showOption() {
		// The tip appears only while answering; review mode shows the answer instead.
		if(!showAnswer){
			showHtml(UPLOADTIPS, showTextView(null, null, TextViewStyle.NORMAL));
		}
	}

	@Override
	public void showAnswer() {
		showHtml(getAnswerTxt(question.correctAnswer), showTextView(null, null, TextViewStyle.LABEL));
	}

}
