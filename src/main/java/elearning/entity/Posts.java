/*
 * Result holder for both topic loads: PostsManager fills items, and PostsRepliesManager fills
 * replies.
 */
package elearning.entity;

import java.util.ArrayList;
import java.util.List;

public class Posts {
	public int totalCount;
	public List<PostsInfo> items = new ArrayList<PostsInfo>();
	/**
	 * Stays null unless a reply load sets it.
	 */
	public ArrayList<PostReply> replies;
	public String categoryId;
    public String formId;
    public boolean isHasChild;
}
