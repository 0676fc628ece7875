/*
 * Lazily created shared entry point that hands work to two helper managers. Scheduled tasks go
 * straight to the worker manager with an optional key and a delay. Added tasks wait in the
 * planning manager until workPlangingTask moves one of them into scheduling.
 */
package elearning.util.thread;

public class ThreadProvider{
	private static ThreadProvider instance = null;
	private PlaningTaskManager planingTaskManager = null;
	private WorkerManager workerManager = null;
	
	
	/**
	 * Both managers receive this provider as a back reference.
	 */
	private ThreadProvider() {
		planingTaskManager = new PlaningTaskManager(this);
		workerManager = new WorkerManager(this);
	}

	public static ThreadProvider getInstance() {
		if(instance == null){
			instance = new ThreadProvider();
		}
		return instance;
	}
	
	public void scheduleTask(WorkerTask task) {
		scheduleTask(null, task, 0);
	}

	public void scheduleTask(WorkerTask task, long delay) {
		scheduleTask(null, task, delay);
	}

	public void scheduleTask(String key, WorkerTask task, long delay) {
		workerManager.scheduleTask(key, task, delay);
	}

	public void scheduleTask(String key, WorkerTask task) {
		scheduleTask(key, task, 0);
	}

	public void addTask(WorkerTask task) {
		planingTaskManager.addPlaningTask(task);
	}

	/**
	 * Moves at most one waiting task per call and schedules it with no key and zero delay.
	 */
	public void workPlangingTask() {
		if (planingTaskManager.havePlaningTask()) {
			WorkerTask tempTask = planingTaskManager.getATask();
			if (tempTask != null) {
				scheduleTask(tempTask);
			}
		}
	}
	
	/**
	 * The worker manager is asked to stop the task whether or not it was still waiting.
	 */
	public void removeTask(WorkerTask task){
		if(planingTaskManager.havePlaningTask(task)){
			planingTaskManager.removePlaningTask(task);
		}
		workerManager.stopTask(task);
	}
	
	public int getFreeWorkerCount(){
		return workerManager.getFreeWorkerCount();
	}
	
	public int  getBusyWorkerCount(){
		return workerManager.getBusyWorkerCount();
	}
	
	/**
	 * Clearing instance makes the next getInstance build a fresh provider with new managers.
	 */
	public void destory(){
		planingTaskManager.removeAllTasks();
		workerManager.stopAllTask();
		workerManager.askOutAllWorkers();
		instance = null;
	}
	

}
