/*
 * One forum board as parsed from the category list response; Name and Description default to empty
 * strings.
 */
package ufs.entity.bbs;

import elearning.view.treeview.TreeNode;

public class BBSCategoryUFS extends TreeNode {
	public String Id;
	public String ParentId;
	public String Name = "";
	public String Description = "";
	public boolean HasChildBoard;
	public int TopicCount;
	public int TopicReplyCount;
}
