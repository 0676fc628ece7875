/*
 * Contract for a message that exposes its time, title, read state and index.
 */
package elearning.model;

public interface IMessage {
	public String getTime();

	public String getTitle();
	
	public boolean hasRead();
	
	public int getIndex();
}
