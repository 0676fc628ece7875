/*
 * Runs a queue of TipsTask objects one after another on a ThreadProvider worker thread. Each
 * task's showRunningState is posted to the handler's thread before its run, and its showResult
 * after. Runners are shared per name through getInstance: callers add tasks to a named runner and
 * then call run. Names and results are gathered in queue order for the optional callback, and the
 * queue is cleared when the batch ends.
 */
package ufs.page.base.component;

import android.os.Handler;

import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 任务运行类(多个任务在非UI线程中依次执行, 并在UI线程上展示各任务的状态和结果)
 */
public class TaskRunner {
    public interface ITaskRunnerCallback {
        void result(String[] taskNames, boolean[] result);
    }

    public static final String TASK_NAME_SYNC_STUDY_RECORD = "TASK_NAME_SYNC_STUDY_RECORD";

    /**
     * While true, addTask drops new tasks and run does nothing.
     */
    private boolean isRunning = false;// 判断是否正在运行中 如果是的话 不执行后续行为

    private Handler handler;
    private ITaskRunnerCallback callback;
    private String taskName;

    public TaskRunner(String taskName) {
        // Bound to the constructing thread's looper, which receives every posted showRunningState
        // and showResult.
        handler = new Handler();
        this.taskName = taskName;
    }

    /**
     * One runner per task name, created lazily on first request.
     */
    public static HashMap<String, TaskRunner> map = new HashMap<String, TaskRunner>();

    /**
     * 按任务名获取对应的实例, 不存在时创建。
     */
    public static TaskRunner getInstance(String taskName) {
        TaskRunner intance = map.get(taskName);
        if (intance == null) {
            intance = new TaskRunner(taskName);
            map.put(taskName, intance);
        }
        return intance;
    }

    /**
     * 任务集合
     */
    List<TipsTask> tasks = new ArrayList<TipsTask>();

    public void addTask(TipsTask task) {
        if (!isRunning) {
            tasks.add(task);
        }
    }

    public void run() {
        run(null);
    }

    public void run(ITaskRunnerCallback iTaskRunnerCallback) {
        if (!isRunning) {
            // 建立运行器
            callback = iTaskRunnerCallback;
            // The scheduled name is "TaskRunner_" plus this runner's name.
            ThreadProvider.getInstance().scheduleTask(
                    new StringBuilder(TaskRunner.class.getSimpleName()).append("_").append(taskName).toString(),
                    new WorkerTask() {
                        @Override
                        public void run() {
                            // Set on the worker thread when the batch starts, not at the moment
                            // run is called.
                            isRunning = true;
                            String[] taskNames = new String[tasks.size()];
                            boolean[] results = new boolean[tasks.size()];
                            for (int i = 0; i < tasks.size(); i++) {
                                final TipsTask task = tasks.get(i);
                                // 展示运行状态
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        task.showRunningState();
                                    }
                                });
                                // Runs synchronously on the worker thread, so the next task starts
                                // only after this one returns.
                                final boolean result = task.run();
                                // 赋值值给回调
                                taskNames[i] = task.taskName;
                                results[i] = result;
                                // 展示任务结果
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        task.showResult(result);
                                    }
                                });
                            }
                            // 回调结果
                            if (callback != null) {
                                // Called directly on the worker thread, not through the handler,
                                // so UI work in the callback needs its own posting.
                                callback.result(taskNames, results);
                            }
                            // 完成收尾工作
                            tasks.clear();
                            // The queue was emptied just above, so the next run executes only
                            // tasks added after this batch.
                            isRunning = false;
                        }
                    });
        }
    };

}
