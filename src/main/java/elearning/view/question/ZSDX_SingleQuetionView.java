/*
 * Single-choice view that leaves layout and behaviour to BaseSingleQuestionView and overrides only
 * getOptionText, so each option shows its own text unchanged regardless of index.
 */
package elearning.view.question;

import elearning.HomeworkActivity;
import elearning.entity.BaseHomeworkCacheManager;
import elearning.entity.BaseQuestionOption;
import elearning.entity.BaseSingleQuestion;

public class ZSDX_SingleQuetionView extends BaseSingleQuestionView {

	public ZSDX_SingleQuetionView(HomeworkActivity context, BaseSingleQuestion question, BaseHomeworkCacheManager cacheManager, boolean showAnswer) {
		super(context, question, cacheManager, showAnswer);
	}

	@Override
	public String getOptionText(int index, BaseQuestionOption option) {
		return option.text;
	}
}
