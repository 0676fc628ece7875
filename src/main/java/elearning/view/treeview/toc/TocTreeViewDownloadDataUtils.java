/*
 * Links the adapter's branches to download tasks. Each branch with referenceIds gets a task from
 * BranchManagerAnalysis, keyed by course id and branch tag. refreshState shows "can download all"
 * while any branch holds a non-null task, otherwise "downloaded all". getAllBranchDownloadSize
 * sums the files the course file system reports as still needed, minus bytes already in the local
 * cache.
 */
package elearning.view.treeview.toc;

import config.Course;
import config.FSFile;

import elearning.entity.Branch;
import elearning.entity.BranchManagerAnalysis;
import elearning.util.download.DownloadTask;
import elearning.util.download.LocalFileArchiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TocTreeViewDownloadDataUtils {
	public Branch lastStudyedBranch = null;
	private TocTreeView treeView;
	private TocTreeViewAdapter adapter;
	private Course course;

	public TocTreeViewDownloadDataUtils(TocTreeView treeView, TocTreeViewAdapter adapter) {
		this.treeView = treeView;
		this.adapter = adapter;
		this.course = treeView.course;
	}

	public void refreshState() {
		int downloadTaskCount = 0;
		for (Branch branch : adapter.getBranchs()) {
			if (branch.getDownloadTask() != null) {
				downloadTaskCount++;
			}
		}
		// Only the presence of a task is counted; its progress is not inspected.
		if (downloadTaskCount > 0) {
			treeView.setState(TocTreeView.STATE_CAN_DOWNLOAD_ALL);
		} else {
			treeView.setState(TocTreeView.STATE_DOWNLOADED_ALL);
		}
	}

	/**
	 * 初始化branch的downloadTask
	 */
	public void initBranchDownloadTask() {
		for (Branch branch : adapter.getBranchs()) {
			// Branches whose flag is already set are skipped, so repeated calls do not rebuild
			// their tasks.
			if (!branch.hasInitDownloadTask) {
				initBranchDownloadTask(branch);
			}
		}
		refreshState();
	}

	/**
	 * @param branch
	 * @return 是否初始化downloadTask
	 */
	public boolean initBranchDownloadTask(Branch branch) {
		DownloadTask task = null;
		// Without a course file system or referenceIds, the branch is given a null task, which
		// replaces any earlier one.
		if (treeView.course.fileSystem != null && branch.referenceIds != null) {
			String downloadTaskKey = initDownloadTaskKey(course.id, branch.tag);
			task = BranchManagerAnalysis.initBranchDownloadTask(downloadTaskKey, treeView.getContext(), treeView.course, branch);
		}
		branch.setDownloadTask(task);
		return task != null;
	}

	public String initDownloadTaskKey(String courseId, String branchTag) {
		// Course "c7" and tag "0_2" give the key "c7_0_2".
		return new StringBuilder().append(courseId).append("_").append(branchTag).toString();
	}

	public String getBranchTagByDownloadTaskKey(String key) {
		String courseTag = new StringBuilder().append(course.id).append("_").toString();
		// Reverses initDownloadTaskKey by dropping the prefix's length, so it only fits keys made
		// with this course's id. A key shorter than the prefix throws.
		return key.substring(courseTag.length());
	}

	/**
	 * 计算总共需要下载的大小
	 */
	public long getAllBranchDownloadSize() {
		LocalFileArchiver archiver=LocalFileArchiver.getInstance(course.getCachePath());
		List<String> referenceIds = new ArrayList<String>();
		for (Branch branch : adapter.getBranchs()) {
			if (branch.referenceIds != null)
				referenceIds.addAll(branch.referenceIds);
		}
		List<FSFile> needDownloadfsFiles = course.fileSystem.getNeedDownloadFsFilesByIds(referenceIds);
		long size = 0;
		for (FSFile fsFile : needDownloadfsFiles) {
			size += fsFile.length;
			File localFile=new File(new StringBuilder().append(course.getCachePath()).append("/").append(fsFile.id).toString());
			// Partly fetched files count only their remainder: a 1000-byte file with 300 bytes
			// cached adds 700.
			size-=archiver.getFileLength(localFile);
		}
		return size;
	}
}
