/*
 * Pairs a background step with a UI step that receives a result code, an object and a bundle.
 */
package elearning.util.asyn;

import android.os.Bundle;

public interface IAsyn {
	/**
	 * 功能： 在线程中执行<br/>
	 */
	public void doThread();
	/**
	 * 功能：在主ui中执行UI操作 <br/>
	 */
	public void doUI(int what, Object obj, Bundle data);

}
