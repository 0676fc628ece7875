/*
 * Homework content whose questions are grouped into question sets.
 */
package elearning.entity;

import elearning.entity.question.QS_QuestionSet;

public class QS_HomeworkContent extends BaseHomeworkContent {

	// 题组
	public QS_QuestionSet questionSets[];
}
