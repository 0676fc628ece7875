package elearning.util.thread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs WorkerTasks on background worker threads: after the delay, onStart(), run(), then
 * onFinished() (also when run() throws). Idle workers are reused.
 * A key names one job: while a task with a key waits or runs, a new task with the same key is
 * dropped, so e.g. a queue is drained by a single worker. Tasks without a key always run.
 */
public class WorkerManager {
	/**
	 * Daemon threads, so the workers never keep the process alive. A cached pool has no upper
	 * limit on threads.
	 */
	private ThreadPoolExecutor workers = (ThreadPoolExecutor) Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "Worker");
			thread.setDaemon(true);
			return thread;
		}
	});
	private List<Job> jobs = new ArrayList<Job>();

	public WorkerManager(ThreadProvider threadProvider) {
	}

	class Job implements Runnable {
		String key;
		WorkerTask task;
		long delay;
		volatile boolean stopped;
		Thread thread;

		public void run() {
			synchronized (WorkerManager.this) {
				thread = Thread.currentThread();
			}
			try {
				if (delay > 0) {
					Thread.sleep(delay);
				}
				// A stop during the delay interrupts the sleep; a stop before the job started is
				// caught by this flag.
				if (!stopped) {
					task.onStart();
					try {
						task.run();
					} finally {
						task.onFinished();
					}
				}
			} catch (InterruptedException e) {
				// stopped while waiting
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				synchronized (WorkerManager.this) {
					// Removing the job frees its key, so a new task with the same key is accepted
					// only from this point.
					jobs.remove(this);
					thread = null;
				}
				// an interrupt from stopTask must not reach the next task on this worker
				Thread.interrupted();
			}
		}
	}

	public synchronized void scheduleTask(String key, WorkerTask task, long delay) {
		if (task == null || workers.isShutdown()) {
			return;
		}
		if (key != null) {
			for (Job job : jobs) {
				if (key.equals(job.key)) {
					return;
				}
			}
		}
		Job job = new Job();
		job.key = key;
		job.task = task;
		job.delay = delay;
		// Added to jobs before execute, so a second call with the same key is dropped even if the
		// first has not started.
		jobs.add(job);
		workers.execute(job);
	}

	/**
	 * A waiting task does not start; a running one has its worker interrupted.
	 */
	public synchronized void stopTask(WorkerTask task) {
		for (Job job : jobs) {
			if (job.task == task) {
				stop(job);
			}
		}
	}

	public synchronized void stopAllTask() {
		for (Job job : jobs) {
			stop(job);
		}
	}

	private void stop(Job job) {
		job.stopped = true;
		if (job.thread != null) {
			job.thread.interrupt();
		}
	}

	/**
	 * Lets the workers go: they end once idle, and no more tasks are taken.
	 */
	public void askOutAllWorkers() {
		workers.shutdown();
	}

	public int getFreeWorkerCount() {
		return workers.getPoolSize() - workers.getActiveCount();
	}

	public int getBusyWorkerCount() {
		return workers.getActiveCount();
	}
}
