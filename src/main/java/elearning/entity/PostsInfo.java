/*
 * One topic in a course forum list, as parsed by PostsManager from a TopicList element.
 */
package elearning.entity;

public class PostsInfo {
	public String id;
	public String title;
	public String datail;
	public String postName;
	public String createdTime;
	public String lastReplyName;
	public String lastReplyTime;
	public int reNum;
	public int click;
	
	public String topicUrl;
	public boolean isTop;
	public boolean isNew;
	public boolean isAlreadyAgreed;//是否赞过
}
