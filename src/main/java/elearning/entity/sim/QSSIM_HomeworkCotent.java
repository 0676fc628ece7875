/*
 * Exam content extended with total and taken scores, split into objective and subjective parts,
 * plus the server submit state.
 */
package elearning.entity.sim;

import elearning.entity.QS_HomeworkContent;

public class QSSIM_HomeworkCotent extends QS_HomeworkContent{
    public double score = 0;

    public double scoreObjective;

    public double scoreSubjective;

    public double tokenScore;


    public double tokenObjectiveScore = 0;

    public double tokenSubjectiveScore = 0;

    public int submitState;

}
