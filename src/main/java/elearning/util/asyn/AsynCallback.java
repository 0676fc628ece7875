/*
 * Runs a subclass's doThread on a worker task that ThreadProvider schedules under the given key.
 * That work hands results back through sendMessage, which posts doUI onto the supplied Handler's
 * thread. Subclasses implement both IAsyn methods and pass a code such as ERROR or SUCCESS.
 */
package elearning.util.asyn;

import android.os.Bundle;
import android.os.Handler;

import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;

public abstract class AsynCallback implements IAsyn {

	protected static final int ERROR = 0;
	protected static final int SUCCESS = 1;
	protected static final int SUCCESS_ANSWER = 2;
	private String key;
	private Handler handler;
	public AsynCallback(String key, Handler handler) {
		this.key = key;
		this.handler = handler;
	}

	public void run() {
		ThreadProvider.getInstance().scheduleTask(key, new WorkerTask() {

			@Override
			public void run() {
				AsynCallback.this.doThread();
			}
		});

	}

	protected void sendMessage(final int what, final Object obj, final Bundle bundle){
		handler.post(new Runnable() {
			@Override
			public void run() {
				AsynCallback.this.doUI(what, obj, bundle);
			}	
		});
	}

	
	protected void sendMessage(final int what){
		sendMessage(what, null, null);
	}
	
	protected void sendMessage(final int what , Object obj){
		sendMessage(what, obj, null);
	}
	

	

}
