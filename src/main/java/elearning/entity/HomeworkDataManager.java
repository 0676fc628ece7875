/*
 * Queues homework views and drains them on a worker task scheduled through ThreadProvider, calling
 * autoload on each in the order they were added.
 */
package elearning.entity;

import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;
import elearning.view.page.component.AutoloadHomeworkView;

import java.util.LinkedList;
import java.util.Queue;

public class HomeworkDataManager
{

    /**
     * Created lazily on the first getInstance call.
     */
    private static HomeworkDataManager instance;
    private Queue<AutoloadHomeworkView> queue = new LinkedList<AutoloadHomeworkView>();

    public static HomeworkDataManager getInstance()
    {
        if (instance == null)
        {
            HomeworkDataManager.instance = new HomeworkDataManager();
        }
        return instance;
    }

    private HomeworkDataManager()
    {

    }

    /**
     * Every call schedules a new worker task; a task that finds the queue already emptied by an
     * earlier one simply ends.
     */
    public void addTask(AutoloadHomeworkView homeworkView)
    {
        this.queue.offer(homeworkView);
        if (this.queue.size() != 0)
        {
            doTask();
        }
    }

    private void doTask()
    {
        ThreadProvider.getInstance().scheduleTask(HomeworkDataManager.class.getSimpleName(), new WorkerTask()
        {

            @Override
            public void run()
            {
                // Loops until the queue is empty, so views added while it runs can be handled in
                // this same pass.
                while (!queue.isEmpty())
                {
                    AutoloadHomeworkView homeworkView = queue.poll();
                    homeworkView.autoload();
                }
            }
        });
    }
}
