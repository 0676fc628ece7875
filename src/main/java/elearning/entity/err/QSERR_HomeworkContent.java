/*
 * Homework content extended with a comment, a question count and a right-answer count.
 */
package elearning.entity.err;

import elearning.entity.QS_HomeworkContent;

public class QSERR_HomeworkContent extends QS_HomeworkContent{
	public String comment;
	public int questionNum = 0;
	public int rightQuestionNum = 0;	
}
