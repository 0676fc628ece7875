/*
 * Turns a course's root Resource into a Branch tree. TOC children become branches, and every other
 * child becomes the content of the branch above it. Branch ids missing from the data are built
 * from the parent id and position. A matching patch then replaces the id and sets the required
 * study time. initBranchDownloadTask separately builds a download task for the files a branch
 * references.
 */
package elearning.entity;

import android.content.Context;

import config.Course;
import config.FSFile;
import config.Resource;

import elearning.entity.patch.Patch;
import elearning.util.download.DownloadTask;
import elearning.util.download.DownloadTaskManager;
import elearning.util.download.LocalFileArchiver;

import java.util.List;

public class BranchManagerAnalysis {

	private Context context;

	private List<Patch> patchs;

	private String courseType = "";


	public BranchManagerAnalysis(Context context, List<Patch> patchs) {
		this.context = context;
		this.patchs = patchs;
	}

	public BranchManagerAnalysis(Context context) {
		this(context, null);
	}

	public Branch[] initBranchs(Resource rootResource) {
		Branch[] branchs = null;
		if (rootResource != null) {
			final String category = rootResource.getParam("Category");
			final String subCategory = rootResource.getParam("SubCategory");
			// Joins Category and SubCategory with '_', as in a_b, or uses Category alone when
			// SubCategory is null. Every branch gets this type.
			courseType = category + (subCategory == null ? "" : "_" + subCategory);
			branchs = initBranchs(null, rootResource, 0);
		}
		return branchs;
	}

	/**
	 * Returns null when the resource has no children or no TOC children, so leaves have null
	 * childBranchs. Top-level branches get level 1. The top call passes a null parent, so the
	 * root's own non-TOC content is not attached to any branch.
	 */
	private Branch[] initBranchs(Branch parent, Resource rootResource, int parentLvl) {
		Branch[] childs = null;
		Resource[] resourcesArray = rootResource.resources;
		
		if (resourcesArray != null && resourcesArray.length != 0) {
			Resource[] contents = rootResource.GetResourcesWithoutType("TOC");
			if (parent != null) {
				parent.resources = contents;
			}
			Resource[] tocs = rootResource.GetResourcesByType("TOC");
			if (tocs == null || tocs.length == 0) {
				return childs;
			}
			childs = new Branch[tocs.length];
			for (int i = 0; i < tocs.length; i++) {
				Branch branch = new Branch();
				branch.lvl = parentLvl + 1;
				Resource toc = tocs[i];
				branch.title = toc.title;
				branch.id = toc.id;
				branch.courseWareType = courseType;
                // A missing id becomes the parent id plus the position, so the second TOC under r1
                // gets r1_2. When the parent has no id, its Category is used instead.
                if (branch.id == null) {
                    if (rootResource.id == null) {
                        branch.id = rootResource.getParam("Category") + "_" + (i + 1);
                    } else {
                        branch.id = rootResource.id + "_" + (i + 1);
                    }
                }
				// Only the first patch whose contentId matches is applied, and matching uses the
				// id after it has been built.
				if (patchs != null) {
					for (int j = 0; j < patchs.size(); j++) {
						Patch patch = patchs.get(j);
						if (patch.contentId.equals(branch.id)) {
							branch.id = patch.newContentId;
							branch.setRequiredDuration(patch.requiredStudyDuration);
							break;
						}
					}
				}

				branch.referenceIds = toc.referenceIds;
				branch.childBranchs = initBranchs(branch, toc, branch.lvl);
				childs[i] = branch;
			}
		}
		return childs;
	}

	/**
	 * Returns null when no referenced file needs download. Otherwise URLs are baseUrl/path and
	 * save paths are cachePath/id, in matching order, and each file's length is recorded before
	 * the task is initialised.
	 */
	public static DownloadTask initBranchDownloadTask(String key,
													  Context mContext, Course mCourse, Branch mBranch) {
		final List<String> referenceIds = mBranch.referenceIds;
		final List<FSFile> fsFiles = mCourse.fileSystem.getNeedDownloadFsFilesByIds(referenceIds);
		final int needDownloadSize = fsFiles.size();
		if (needDownloadSize == 0) {
			return null;
		} else {
			final String[] urls = new String[needDownloadSize];
			final String[] savePaths = new String[needDownloadSize];
			for (int i = 0; i < needDownloadSize; i++) {
				FSFile fsFile = fsFiles.get(i);
				urls[i] = mCourse.baseUrl + "/" + fsFile.path;
				savePaths[i] = mCourse.getCachePath() + "/" + fsFile.id;
				DownloadTaskManager.getInstance(mContext).saveInMemory(
						urls[i], fsFile.length);
			}

			return DownloadTaskManager.getInstance(mContext).init(key, urls,
					savePaths,
					LocalFileArchiver.getInstance(mCourse.getCachePath()));
		}
	}
}
