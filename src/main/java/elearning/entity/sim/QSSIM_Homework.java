/*
 * Homework list entry that always reports itself available and uses the server submit state to
 * decide completion and whether answers can be shown.
 */
package elearning.entity.sim;

import elearning.entity.BaseHomework;

public class QSSIM_Homework extends BaseHomework {
    public int objectQuestionNum;
    public int subjectQuestionNum;
    public int finishedSubjectQuestionNum;
    public int submitState;

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Boolean hasCompleted() {
        // Only state 2 counts as completed; any other value, including 1, does not.
        if (submitState == 2) {
            return true;
        }
        return false;
    }

    @Override
    public boolean canShowAnswer() {
        // Answers are hidden only for state 0; any nonzero state allows showing them.
        if (submitState == 0) {
            return false;
        }
        return true;
    }

}
