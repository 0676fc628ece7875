/*
 * One reply in a topic thread, as parsed by PostsRepliesManager.
 */
package elearning.entity;

public class PostReply {
	public String id;
	public String detail;
	public String title;
	public String createdTime;
	public String userName;
	public int upNumber;// 顶的数量
	public int alreadyAgreed;//是否赞过
}
