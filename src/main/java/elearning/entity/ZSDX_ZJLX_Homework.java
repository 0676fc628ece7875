/*
 * Homework variant that is not reported complete once content is loaded, and that shows answers
 * according to the content's completion flag.
 */
package elearning.entity;

/**
 * 章节练习
 *
 */
public class ZSDX_ZJLX_Homework extends ZSDX_Homework {

    @Override
    public Boolean hasCompleted() {
        // Returns null before content is loaded and false after; it never returns true.
        return content == null ? null : false;
    }

    @Override
    public boolean canShowAnswer() {
        // Reads content directly, so call this only after content has been loaded.
        return content.hasCompleted;
    }
}
