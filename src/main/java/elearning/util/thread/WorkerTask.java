/*
 * Runnable timer task with empty start and finish hooks to override.
 */
package elearning.util.thread;

import java.util.TimerTask;

public abstract class WorkerTask extends TimerTask implements Runnable {

	public void onStart() {
	}

	public void onFinished() {
	}
}
