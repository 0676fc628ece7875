/*
 * Callbacks for a page gaining or losing focus, recycling and destruction.
 */
package elearning.view;

public interface OnPageFocusChangedListener {
	public void receiveFocus();
	public void missFocus();
	public void recycle();
	public void destory();
}
