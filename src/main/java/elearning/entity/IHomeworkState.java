package elearning.entity;

/**
 * State of one homework item, used to decide what can be shown.
 */
public interface IHomeworkState
{

    boolean isAvailable();

    boolean canShowAnswer();

    /**
     * @return null: 作业结果还不知道 false: 作业未完成 true:
     *         作业完成
     */
    Boolean hasCompleted();

}
