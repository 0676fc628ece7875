/*
 * Backs a collapsible table of contents. The constructor walks the branch tree once, giving each
 * branch a tag built from its index path and registering it in branchMap. Level-1 branches start
 * in showingBranchs, the ordered list of visible rows. Expanding or closing a branch inserts or
 * removes its descendants in that list. notifyDataSetChanged then rebuilds every row inside the
 * tree view's container, reusing row views cached per tag, whose measured height scrollTo uses.
 */
package elearning.view.treeview.toc;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import elearning.entity.Branch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TocTreeViewAdapter extends BaseAdapter {
	/**
	 * Entries are created lazily in getView and never removed, so a row view keeps its state
	 * across collapse and re-expand.
	 */
	private LinkedHashMap<String, TocBranchView> branchViewMap = new LinkedHashMap<String, TocBranchView>();
	/**
	 * Filled in depth-first pre-order, so getBranchs returns parents before their children.
	 */
	private LinkedHashMap<String, Branch> branchMap = new LinkedHashMap<String, Branch>();
	/**
	 * A row's index here is both its getView position and the multiplier scrollTo uses for its
	 * offset.
	 */
	private List<Branch> showingBranchs = new ArrayList<Branch>();
	private TocTreeView treeView;
	/**
	 * Set when getView reuses a cached view, or by scrollTo from the first row shown.
	 */
	private int unitHeight = 0; // 每个Item的高度
	public Branch[] rootBranchs;
	private Handler handler = new Handler();

	public TocTreeViewAdapter(TocTreeView treeView, Branch[] branchs) {
		super();
		this.treeView = treeView;
		rootBranchs = branchs;
		initBranchs(null, branchs);
	}

	public TocBranchView getBranchView(Branch branch) {
		return branchViewMap.get(branch.tag);
	}

	public List<Branch> getBranchs() {
		List<Branch> branchs = new ArrayList<Branch>();
		branchs.addAll(branchMap.values());
		return branchs;
	}

	public Branch getBranch(String tag) {
		return branchMap.get(tag);
	}

	private void initBranchs(String parentTag, Branch[] branchs) {
		if (branchs != null) {
			Branch branch;
			for (int i = 0; i < branchs.length; i++) {
				branch = branchs[i];
				branch.parentTag = parentTag;
				// The tag encodes the index path: the third child of root 1 gets "1_2".
				// expandParentBranchs follows parentTag back up through branchMap.
				branch.tag = parentTag==null ? new StringBuilder().append(i).toString()
						: new StringBuilder().append(parentTag).append("_").append(i).toString();
				branchMap.put(branch.tag, branch);
				initBranchs(branch.tag, branch.childBranchs);

				// TOC开始时先显示第一级topic
				if (branch.lvl == 1) {
					showingBranchs.add(branch);
				}
			}
		}
	}

	public List<Branch> getShowingBranchs() {
		return showingBranchs;
	}

	public int getCount() {
		return showingBranchs.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Branch branch = showingBranchs.get(position);
		TocBranchView branchView = branchViewMap.get(branch.tag);
		// A branch shown for the first time gets a new cached view. Only a reused view, which has
		// already been laid out, supplies unitHeight.
		if (branchView == null) {
			branchView = new TocBranchView(treeView, branch);
			branchViewMap.put(branch.tag, branchView);
		} else if (unitHeight == 0) {
			unitHeight = branchView.getHeight();
		}
		branchView.receiveFocus();
		return branchView;
	}

	public void showRootBranch() {
		// Clears every expanded flag, then shows exactly the constructor's root array.
		showingBranchs.clear();
		for (Branch branch : this.getBranchs()) {
			branch.isExpanded = false;
		}
		for (Branch branch : rootBranchs) {
			showingBranchs.add(branch);
		}
		notifyDataSetChanged();
	}

	public void closeBranch(Branch branch) {
		// Removes descendants at every depth, not just the children, but leaves their isExpanded
		// flags as they are, so a later expandBranch restores nested open rows.
		showingBranchs.removeAll(closeBranchRecursion(branch));
		notifyDataSetChanged();
	}

	private List<Branch> closeBranchRecursion(Branch branch) {
		List<Branch> toDelBranchs = new ArrayList<Branch>();
		Branch tagBranch;
		for (int i = 0; i < branch.childBranchs.length; i++) {
			tagBranch = branch.childBranchs[i];
			toDelBranchs.add(tagBranch);
			if (tagBranch.hasChilds()) {
				toDelBranchs.addAll(closeBranchRecursion(tagBranch));
			}
		}
		return toDelBranchs;
	}

	public void expandBranch(Branch branch) {
		expandBranchRecursion(branch);
		notifyDataSetChanged();
	}

	/**
	 * The branch must already be visible, or indexOf gives -1 and rows are inserted at the top. It
	 * returns how many rows its subtree added. Example: a branch at index 4 has children A and B,
	 * and A is expanded with two children. A goes to 5, A's children go to 6 and 7 (returning 2),
	 * and B goes to 8.
	 */
	private int expandBranchRecursion(Branch branch) {
		int padding = 0;
		int insertIndex = showingBranchs.indexOf(branch) + 1;
		Branch tagBranch;
		for (int i = 0; i < branch.childBranchs.length; i++) {
			tagBranch = branch.childBranchs[i];
			if (showingBranchs.indexOf(tagBranch) == -1) {
				showingBranchs.add(insertIndex + padding, tagBranch);
				padding++;
			}
			if (tagBranch.hasChilds() && tagBranch.isExpanded) {
				padding = padding + expandBranchRecursion(tagBranch);
			}
		}
		return padding;
	}

	public void expandParentBranchs(Branch branch) {
		List<Branch> parentBranchs = new ArrayList<Branch>();
		Branch tagBranch = branch;
		// Ancestors are prepended so the list runs root-first, which makes each one visible before
		// its own children are inserted. A root branch yields an empty list and no rebuild.
		while (tagBranch != null && tagBranch.parentTag != null) {
			tagBranch = branchMap.get(tagBranch.parentTag);
			tagBranch.isExpanded = true;
			parentBranchs.add(0, tagBranch);
		}
		if (parentBranchs.size() != 0) {
			for (Branch b : parentBranchs)
				expandBranchRecursion(b);
			notifyDataSetChanged();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// The rows live directly in the tree view's container, so every change removes them and
		// re-adds one view per visible branch.
		treeView.getContainer().removeAllViews();
		View newView;
		for (int i = 0; i < getCount(); i++) {
			newView = getView(i, null, null);
			treeView.getContainer().addView(newView);
		}
	}

	public void scrollTo(Branch branch) {
		final int index = showingBranchs.indexOf(branch);
		if (index != -1) {
			// The scroll is deferred to a later message on the handler's thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (unitHeight == 0 && !showingBranchs.isEmpty()) {
						TocBranchView first = branchViewMap.get(showingBranchs.get(0).tag);
						if (first != null) unitHeight = first.getHeight();
					}
					// Assumes equal row heights: index 3 with 40-pixel rows scrolls to y = 120.
					// With no known height it scrolls to 0.
					treeView.smoothScrollTo(0, unitHeight * index);
				}
			});
		}
	}
}
