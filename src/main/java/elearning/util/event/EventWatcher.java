/*
 * Callback that receives the bundle of a dispatched message, possibly null.
 */
package elearning.util.event;

import android.os.Bundle;

public interface EventWatcher {
	public void handleMessage(Bundle bundle);
}
