/*
 * Callback with one method per outcome of an update: success, failure and cancel.
 */
package elearning.view.page.component;

public interface UpdateListener {
	void updateSuccess();
	void updateFail();
	void updateCancel();
}
