package elearning.util.thread;

import java.util.LinkedList;

/**
 * Tasks planned for later; ThreadProvider.workPlangingTask hands them to the workers one at a
 * time, oldest first.
 */
public class PlaningTaskManager {
	private LinkedList<WorkerTask> tasks = new LinkedList<WorkerTask>();

	public PlaningTaskManager(ThreadProvider threadProvider) {
	}

	public synchronized void addPlaningTask(WorkerTask task) {
		// Null tasks are ignored, so a null from getATask always means the plan is empty.
		if (task != null) {
			tasks.add(task);
		}
	}

	public synchronized boolean havePlaningTask() {
		return !tasks.isEmpty();
	}

	/**
	 * Uses equals, so WorkerTask's equality decides whether a task counts as planned;
	 * addPlaningTask does not stop duplicates.
	 */
	public synchronized boolean havePlaningTask(WorkerTask task) {
		return tasks.contains(task);
	}

	/**
	 * Takes the oldest planned task out of the plan; null when there is none.
	 */
	public synchronized WorkerTask getATask() {
		return tasks.poll();
	}

	public synchronized void removePlaningTask(WorkerTask task) {
		tasks.remove(task);
	}

	public synchronized void removeAllTasks() {
		tasks.clear();
	}
}
