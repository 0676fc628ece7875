/*
 * No-argument callback that the task queue's drain loop invokes.
 */
package elearning.util.thread;

public interface IThreadTaskCallback {
	public void callback();
}
