/*
 * Tree node of course content built from TOC resources, holding a level, child branches and its
 * own content resources. Study duration is the sum of uploaded and not-yet-uploaded time, and the
 * remaining duration is kept non-negative. Download state is read from the shared DownloadUtil
 * instance under DOWNLOAD_KEY for this branch's task.
 */
package elearning.entity;

import config.Resource;

import elearning.util.DateUtil;
import elearning.util.download.DownloadTask;
import elearning.util.download.DownloadUtil;

import java.io.Serializable;

public class Branch extends Resource implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String DOWNLOAD_KEY = "BRANCH_DOWNLOAD_KEY";
	public String tag;
	public String parentTag;
	public int lvl;
	public boolean isExpanded = false;

	public String courseWareType;

	public Branch[] childBranchs;
	
	public long studyDuration = 0;

	public String studyDurationString;
	private long durationUploaded = 0;

	private long durationUnupload = 0;

	public long surplusDuration = 0;

	public String surplusDurationString;

	public long requiredDuration = 0;
	
	public int studyTimes;
	
	private DownloadTask downloadTask;
	public boolean hasInitDownloadTask = false;

	public Branch() {
		this.lvl = 0;
	}

	public Branch(String tileString, String idString, Resource content,String type) {
		this.lvl = 0;
		title = tileString;
		id = idString;
		resources = new Resource[] { content };
		courseWareType = type;
	}

	public boolean hasChilds() {
		return childBranchs != null && childBranchs.length != 0;
	}
	
	/**
	 * Recomputes the total and remaining times plus their display strings. With required 600,
	 * uploaded 200 and unuploaded 100, the total is 300 and remaining is 300. A total of 700 would
	 * give remaining 0.
	 */
	private void setDuration(){
		studyDuration = durationUnupload + durationUploaded;
		studyDurationString = DateUtil.longToTimeSpan(studyDuration);

		surplusDuration = requiredDuration - studyDuration < 0 ? 0 : requiredDuration - studyDuration;
		surplusDurationString = DateUtil.longToTimeSpan(surplusDuration);
	}
	
	public void setDurationUnupload(long time){
		durationUnupload = time;
		setDuration();
	}
	
	public void setDurationUploaded(long time){
		durationUploaded = time;
		setDuration();
	}

	/**
	 * Updates only the remaining time, using the current study total, so it gives correct values
	 * whether called before or after the duration setters.
	 */
	public void setRequiredDuration(long duration){
		requiredDuration = duration;
		surplusDuration = requiredDuration - studyDuration < 0 ? 0 : requiredDuration - studyDuration;
		surplusDurationString = DateUtil.longToTimeSpan(surplusDuration);
	}
	
	public boolean hasContent() {
		return resources != null && resources.length != 0;
	}

	public DownloadTask getDownloadTask() {
		return downloadTask;
	}

	/**
	 * hasInitDownloadTask becomes true even when the task passed in is null.
	 */
	public void setDownloadTask(DownloadTask downloadTask) {
		this.downloadTask = downloadTask;
		this.hasInitDownloadTask = true;

	}

	public boolean isDownloading(){
		return DownloadUtil.getInstance(DOWNLOAD_KEY).isDownloading(downloadTask);
	}
	
	public boolean isWaitingForDownload(){
		return DownloadUtil.getInstance(DOWNLOAD_KEY).isWaitingForDownload(downloadTask);
	}
	
	public void stopDownload(){
		DownloadUtil.getInstance(DOWNLOAD_KEY).stopDownload(downloadTask);
	}
	
	public boolean isDownloadingOrWaitingForDownload(){
		return isDownloading() || isWaitingForDownload();
	}
}
