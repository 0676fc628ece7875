/*
 * Groups message id integers; the login group starts at 1 << 16, so LOGIN_SUCCESS is 65537.
 */
package elearning.constants;

public interface MessageId {
	
	public interface LoginMsg {
		public static final int BASE = 1 << 16;
		/**登录成功*/
		public static final int LOGIN_SUCCESS = BASE + 1;
	}
}
