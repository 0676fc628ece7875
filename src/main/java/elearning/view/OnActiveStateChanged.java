/*
 * Contract for sending an active-state message ID and adding or removing Handlers.
 */
package elearning.view;

import android.os.Handler;

public interface OnActiveStateChanged {
	void sendActiveMsg(int msgID);
	void addActiveHandler(Handler h);
	void	removeActiveHandler(Handler h);
}
