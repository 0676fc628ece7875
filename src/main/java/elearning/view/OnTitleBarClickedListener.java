/*
 * Callbacks for left, right and right drop-down title bar presses, each returning a boolean.
 */
package elearning.view;

public interface OnTitleBarClickedListener {
	public boolean onLeftElementPressed();

	public boolean onRightElementPressed();

	public boolean onRightDropDown();
}
