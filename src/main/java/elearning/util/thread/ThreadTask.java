/*
 * Abstract callback type that the serial task queue accepts and runs.
 */
package elearning.util.thread;

public abstract class ThreadTask implements IThreadTaskCallback {

}
