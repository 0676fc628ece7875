/*
 * Contract for a task that TaskRunner executes: run does the work on its worker thread, while
 * showRunningState and showResult update the UI around it.
 */
package ufs.page.base.component;

/**
 * 显视器任务(任务既要显示任务结果、又要有具体的任务内容)
 */
public abstract class TipsTask {
    public TipsTask(String taskName) {
        this.taskName = taskName;
    }

    public String taskName;

    /**
     * 显示运行中的效果
     */
    public abstract void showRunningState();

    /**
     * 在UI上展示结果
     */
    public abstract void showResult(boolean result);

    /**
     * 运行并返回本次行为的逻辑结果
     */
    public abstract boolean run();
}
