/*
 * Loads the course's unuploaded and uploaded study records and copies durations and study counts
 * onto branches whose id matches a record's nid. It also picks lastStudyedBranch.
 * refreshBranchView then expands that branch's ancestors, checks its row and refreshes every
 * existing row. refreshStudyData must run first for the rows to reflect current records.
 */
package elearning.view.treeview.toc;

import elearning.App;
import elearning.entity.Branch;

import java.util.List;

import ufs.entity.DRecord;
import ufs.entity.URecordColl;

public class TocTreeViewStudyDataUtils {
	public Branch lastStudyedBranch = null;
	private TocTreeView treeView;
	private TocTreeViewAdapter adapter;

	public TocTreeViewStudyDataUtils(TocTreeView treeView, TocTreeViewAdapter adapter) {
		this.treeView = treeView;
		this.adapter = adapter;
	}

	/**
	 * 刷新学习记录的数据,未上传和已上传一起刷
	 */
	protected void refreshStudyData() {
		List<URecordColl> uRecordColls = App.getStudyRecordAction().getURecordColls(treeView.getContext(), treeView.course.id);
		List<DRecord> dRecords = App.getStudyRecordAction().getDRecords(treeView.getContext(), treeView.course.id);

		// This must come before the loop below, which removes matched records from these lists.
		findLastStudyedBranch(uRecordColls, dRecords);

		for (Branch branch : adapter.getBranchs()) {
			if (branch.id != null) {
				//reset Branch
				branch.setDurationUnupload(0);
				branch.setDurationUploaded(0);
				branch.studyTimes=0;
				//assign to Branch
				for (URecordColl uRecordColl : uRecordColls) {
					if (branch.id.equals(uRecordColl.nid)) {
						branch.setDurationUnupload(uRecordColl.duration);
						branch.studyTimes+=uRecordColl.studyTimes;
						// Removing while iterating is only safe because break follows at once. A
						// removed record cannot be matched to a second branch with the same id.
						uRecordColls.remove(uRecordColl);
						break;
					}
				}
				for (DRecord dRecord : dRecords) {
					if (branch.id.equals(dRecord.nid)) {
						branch.setDurationUploaded(dRecord.duration);
						// studyTimes adds both sources, while durations stay separate: 2
						// unuploaded plus 3 uploaded give 5.
						branch.studyTimes+=dRecord.studyTimes;
						dRecords.remove(dRecord);
						break;
					}
				}
			}
		}
	}

	/**
	 * 刷新BranchView中的数据
	 */
	public void refreshBranchView() {
		for (Branch branch : adapter.getBranchs()) {
			if(branch == lastStudyedBranch)
				adapter.expandParentBranchs(lastStudyedBranch);
			TocBranchView branchView = adapter.getBranchView(branch);
			if (branchView != null) {
				branchView.setChecked(branch == lastStudyedBranch);
				branchView.setStudyData();
			}
		}
	}
	
	/**
	 * Takes the branch of the first listed record that matches any branch, checking every
	 * unuploaded record before any uploaded one. If nothing matches, the previous value is kept.
	 */
	private void findLastStudyedBranch(List<URecordColl> uRecordColls, List<DRecord> dRecords) {
		boolean beFound=false;
		for (URecordColl uRecordColl : uRecordColls) {
			for(Branch branch:adapter.getBranchs()){
				if (branch.id != null && branch.id.equals(uRecordColl.nid)) {
					lastStudyedBranch = branch;
					beFound=true;
					break;
				}
			}
			if(beFound) break;
		}
		if(!beFound){
			for (DRecord dRecord : dRecords) {
				for(Branch branch:adapter.getBranchs()){
					if (branch.id != null && branch.id.equals(dRecord.nid)) {
						lastStudyedBranch = branch;
						beFound=true;
						break;
					}
				}
				if(beFound) break;
			}
		}
	}
}
