/*
 * Gson maps the status and info fields of post and upload replies into this class.
 */
package elearning.entity;

/**
 * 发帖 的结果
 */
public class SendPostResult {
	public String status;

	public String info;
	
	@Override
	public String toString() {
		return "SendPostResult [status=" + status + ", info=" + info + "]";
	}
}
