/*
 * Homework variant whose completion state is taken from its loaded content and which never offers
 * answers.
 */
package elearning.entity;

/**
 * 问卷调查
 *
 */
public class ZSDX_WJDC_Homework extends ZSDX_Homework {

    @Override
    public Boolean hasCompleted() {
        // Returns null while no content is loaded, which is distinct from false.
        return content == null ? null : content.hasCompleted;
    }

    @Override
    public boolean canShowAnswer() {
        return false;
    }
}
