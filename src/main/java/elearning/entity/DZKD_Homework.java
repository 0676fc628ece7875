/*
 * Homework that is always available, never completed, and always shows answers.
 */
package elearning.entity;

public class DZKD_Homework extends BaseHomework {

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
