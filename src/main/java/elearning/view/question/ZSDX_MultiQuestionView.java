/*
 * Multiple-choice view that leaves layout and behaviour to BaseMultiQuestionView and overrides
 * only getOptionText, returning each option's text unchanged whatever the index.
 */
package elearning.view.question;

import elearning.HomeworkActivity;
import elearning.entity.BaseHomeworkCacheManager;
import elearning.entity.BaseMultiQuestion;
import elearning.entity.BaseQuestionOption;

public class ZSDX_MultiQuestionView extends BaseMultiQuestionView {

	public ZSDX_MultiQuestionView(HomeworkActivity context, BaseMultiQuestion question, BaseHomeworkCacheManager cacheManager, boolean showAnswer) {
		super(context, question, cacheManager, showAnswer);
	}

	@Override
	public String getOptionText(int index, BaseQuestionOption option) {
		return option.text;
	}
}
