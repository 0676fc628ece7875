/*
 * Schedules a worker task only when none is marked running; done clears the mark.
 */
package elearning.util.thread;

public class WorkerTaskWipeRepeat {

	public  boolean isRunning = false;

	public void scheduleWorkerTask(WorkerTask workerTask) {
		if (!isRunning){
			isRunning = true;
			ThreadProvider.getInstance().scheduleTask(workerTask);
		}
	}

	public  void done() {
		isRunning = false;
	}
}
