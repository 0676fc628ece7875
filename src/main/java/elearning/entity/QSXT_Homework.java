/*
 * Homework type that always reports itself available, never completed, and always allowed to show
 * answers.
 */
package elearning.entity;

public class QSXT_Homework extends BaseHomework{

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Boolean hasCompleted() {
        return false;
    }

    @Override
    public boolean canShowAnswer() {
        return true;
    }

}
