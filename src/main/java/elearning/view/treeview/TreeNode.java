package elearning.view.treeview;

public class TreeNode {
	public String tag;
	public String parentTag;
	public boolean isExpanded = false;
	/**
	 * Null or empty means a leaf; see hasChilds().
	 */
	public TreeNode[] childs;
	
	// tags are index paths like "0_2_1", so the depth is the number of segments
	public int getLevel() {
		return tag.split("_").length;
	}
	
	public boolean hasChilds() {
		return childs != null && childs.length != 0;
	}
}
