/*
 * Flattens a tree of TreeNode objects into showingNodes, the ordered list of visible nodes, and
 * rebuilds the TreeView's container from it on every notifyDataSetChanged. Initialising assigns
 * each node a path tag and parent tag and indexes it by tag; views come from the subclass's
 * getView(T) and are cached by tag. Expanding and closing edit showingNodes before a rebuild, and
 * scrollTo scrolls by one view's height times the node's position.
 */
package elearning.view.treeview;

import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class TreeNodeAdapter<T extends TreeNode, V extends TreeNodeView> implements ITreeNodeViewGetter<T,V> {
	/**
	 * Keyed by tag so that rebuilds reuse a node's view.
	 */
	private LinkedHashMap<String,V> viewMap = new LinkedHashMap<String,V>();
	private LinkedHashMap<String,T> nodeMap = new LinkedHashMap<String,T>();
	private List<T> showingNodes = new ArrayList<T>();
	
	private TreeView treeView;
	public T[] rootNodes;
	/**
	 * Height of one node view, taken lazily from an already laid-out view; 0 until then.
	 */
	private int unitHeight = 0;
	private Handler handler = new Handler();
	
	public TreeNodeAdapter(TreeView treeView) {
		this.treeView = treeView;
	}
	
	public V getTreeNodeView(String tag) {
		return viewMap.get(tag);
	}
	
	public T getNode(String tag) {
		return nodeMap.get(tag);
	}
	
	public List<T> getNodes() {
		List<T> ts = new ArrayList<T>();
		ts.addAll(nodeMap.values());
		return ts;
	}
	
	public List<T> getShowingNodes() {
		return showingNodes;
	}
	
	/**
	 * The rebuild here runs on the emptied list, so it only clears the container before tags are
	 * assigned.
	 */
	public void initTreeNodes(T[] nodes) {
		rootNodes = nodes;
		viewMap.clear();
		nodeMap.clear();
		showingNodes.clear();
		notifyDataSetChanged();
		initTreeNodes(null, nodes);
	}
	
	/**
	 * A child's tag is its parent's tag plus its index, so child 2 of root 1 is "1_2" at level 2.
	 * A null childs array stays null, and only level-1 nodes enter showingNodes, in index order.
	 */
	public TreeNode[] initTreeNodes(String parentTag, TreeNode[] childs) {
		TreeNode[] treeNodes = null;
		if (childs == null) {
			treeNodes = null;
		} else {
			treeNodes = new TreeNode[childs.length];
			for (int i = 0; i < childs.length; i++) {
				@SuppressWarnings("unchecked")
				T child = (T) childs[i];
				child.parentTag = parentTag;
				child.tag = parentTag == null ? i + "" : parentTag + "_" + i;
				nodeMap.put(child.tag, child);
				child.childs = initTreeNodes(child.tag, child.childs);
				if (child.getLevel() == 1) {
					showingNodes.add(child);
				}
				treeNodes[i] = child;
			}
		}
		
		return treeNodes;
	}
	
	private V getView(int position, T t) {
		V v = viewMap.get(t.tag);
		if (v == null) {
			v = getView(t);
			viewMap.put(t.tag, v);
		} else {
			// Only a reused view has been laid out, so its height is the one worth recording.
			if (unitHeight == 0)unitHeight = v.getHeight(); 
		}
		v.didViewShown();
		return v;
	}
	
	public void showRootNodes() {
		showingNodes.clear();
		for (T t : getNodes()) {
			t.isExpanded = false;
		}
		for (T t : rootNodes) {
			showingNodes.add(t);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Hides every descendant at any depth, not only direct children; t needs a non-null childs
	 * array, and its isExpanded flag is not changed here.
	 */
	public void closeNode(T t) {
		showingNodes.removeAll(closeNodeRecursion(t));
		notifyDataSetChanged();
	}
	
	private List<T> closeNodeRecursion(T t) {
		List<T> toDelNodes = new ArrayList<T>();
		for (int i = 0; i < t.childs.length; i++) {
			@SuppressWarnings("unchecked")
			T child = (T) t.childs[i];
			toDelNodes.add(child);
			if (child.hasChilds()){
				toDelNodes.addAll(closeNodeRecursion(child));
			}
		}
		return toDelNodes;
	}
	
	public void expandNode(T t) {
		expandNodeRecursion(t);
		notifyDataSetChanged();
	}
	
	// inserts the children (and expanded descendants) after t; returns how many were inserted
	private int expandNodeRecursion(T t) {
		int padding = 0;	
		int insertIndex = showingNodes.indexOf(t) + 1;
		for (int i = 0; i < t.childs.length; i++) {
			@SuppressWarnings("unchecked")
			T child = (T) t.childs[i];
			if (showingNodes.indexOf(child) == -1) {
				showingNodes.add(insertIndex + padding, child);
				padding++;
			}
			if (child.hasChilds() && child.isExpanded) {
				padding += expandNodeRecursion(child);
			}
		}
		return padding;
	}
	
	/**
	 * Ancestors are prepended, so tag "0_2_1" yields [0, 0_2] and each is expanded root-first,
	 * making every ancestor visible before its own position is looked up.
	 */
	public void expandParentNodes(T t) {
		T child = t;
		List<T> parents = new ArrayList<T>();
		while (child != null && child.parentTag != null) {
			child = nodeMap.get(child.parentTag);
			child.isExpanded = true;
			parents.add(0, child);
		}
		
		if (parents.size() != 0) {
			for (T taget : parents) {
				expandNodeRecursion(taget);
			}
			notifyDataSetChanged();
		}
	}
	
	public void notifyDataSetChanged() {
		treeView.getContainer().removeAllViews();
		for (int i = 0; i < showingNodes.size(); i++) {
			V newView = getView(i, showingNodes.get(i));
			treeView.getContainer().addView(newView);
		}
	}
	
	/**
	 * Posting defers the scroll until pending layout has run, and assumes every node view shares
	 * one height, so 80 pixels at index 5 scrolls to 400.
	 */
	public void scrollTo(T t) {
		final int index = showingNodes.indexOf(t);
		if (index != -1) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (unitHeight == 0 && !showingNodes.isEmpty()) {
						V first = viewMap.get(showingNodes.get(0).tag);
						if (first != null) unitHeight = first.getHeight();
					}
					treeView.smoothScrollTo(0, unitHeight * index);
				}
			});
			
		}
	}
	
}
