/*
 * Shared FIFO of ThreadTask callbacks that is drained on a worker. doTask schedules a worker task
 * under this provider's key, and that task polls and runs callbacks until the queue is empty. In
 * auto mode every add starts a drain, and in manual mode tasks collect until start is called.
 */
package elearning.util.thread;

import java.util.LinkedList;
import java.util.Queue;

public class ThreadTaskQueueProvider {
	
	public static final int MODE_AUTO = 1;
	public static final int MODE_MANUAL = 2;
	
	private static ThreadTaskQueueProvider instance;
	
	private Queue<ThreadTask> queue;
	private boolean autoStart = true;
	private String key;
	
	/**
	 * The key only matters on the first call; later calls return the existing instance whatever
	 * key they pass.
	 */
	public static ThreadTaskQueueProvider getInstance(String key){
		if(instance == null){
			instance = new ThreadTaskQueueProvider(key);
		}
		return instance;
	}

	private ThreadTaskQueueProvider(String key){
		queue = new LinkedList<ThreadTask>();
		this.key = key == null? ThreadTaskQueueProvider.class.getSimpleName() : key;
	}
	
	public ThreadTaskQueueProvider setMode(int mode) {
		autoStart = mode == MODE_AUTO;
		return this;
	}
	
	public void start() {
		// In auto mode start does nothing, since each add has already started a drain.
		if(!autoStart){
			doTask();
		}
	}
	
	public void addToTask(ThreadTask task) {
		synchronized(queue){
			queue.offer(task);
		}
		if(autoStart && queue.size() != 0){
			doTask();
		}
	}
	
	public void doTask(){
		ThreadProvider.getInstance().scheduleTask(key, new WorkerTask() {
			@Override
			public void run() {
				// The queue is a plain LinkedList, so drains running at once take items from it
				// under its lock.
				while(true){
					ThreadTask task;
					synchronized(queue){
						task = queue.poll();
					}
					if(task == null){
						break;
					}
					task.callback();
				}
			}
		});
	}
}
