/*
 * Callbacks for the two buttons of a DialogUtil dialog.
 */
package elearning.util;

import android.app.Dialog;

public interface DialogListener {
	public void positive(Dialog dialog);
	public void cancel(Dialog dialog);
}
