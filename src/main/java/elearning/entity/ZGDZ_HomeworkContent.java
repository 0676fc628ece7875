/*
 * Holds one parsed homework paper: ids sent back on upload, the paper type, question groups, and
 * full and earned scores.
 */
package elearning.entity;

import elearning.entity.question.ZGDZ_QuestionSet;

public class ZGDZ_HomeworkContent extends BaseHomeworkContent {

	public String testPaperContentId;
	public String settingId;
	public int type;
	public ZGDZ_QuestionSet[] questionSets;
	public double score = 0.0;
	public double scoreObjective;
	public double scoreSubjective;
	public double tokenScore;
	public double tokenObjectiveScore = 0.0;
	public double tokenSubjectiveScore = 0.0;
	
}
