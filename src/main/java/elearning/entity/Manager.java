/*
 * Generic base holding a Context, whose network, cache and parse hooks all return null unless
 * overridden.
 */
package elearning.entity;

import android.content.Context;

public class Manager<T> {

	public Context context;

	public Manager(Context context) {
		this.context = context;
	}

	public T getFromNetWork(ManagerParam param) {
		return null;
	}

	public T getFromCache(ManagerParam param) {
		return null;
	}

	protected T parser(String json) {
		return null;
	}
}
