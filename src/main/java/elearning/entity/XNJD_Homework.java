/*
 * A homework item that is always available and can always show answers; its completion state comes
 * from its loaded content and is null until content exists.
 */
package elearning.entity;

public class XNJD_Homework extends BaseHomework {
    public int totalNum;
    public int kgtNum;
    public String courseId;

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Boolean hasCompleted() {
        return content != null ? content.hasCompleted : null;
    }

    @Override
    public boolean canShowAnswer() {
        return true;
    }
}
