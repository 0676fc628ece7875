/*
 * Holds one course: the resource tree, params and file table read from its Course.xml, plus the
 * list fields, with its storage under absolutePath and downloads in progress under getCachePath().
 * A course counts as downloaded once its resources array is non-empty; CourseFactoryBridge fills
 * that array by LOAD and clears it by DELETE. Courseware lookups scan only the direct children
 * that carry a Category param, and FileSystem finds files by path or picks those still waiting for
 * download among given ids.
 */
package config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 课程：课程列表中的信息加上本地的Course.xml（资源树、参数和文件表）。
 * 课程存储在absolutePath，下载中的文件在getCachePath()。
 */
public class Course extends Resource {
	private static final long serialVersionUID = 1L;

	public int studyStatus;
	public boolean downloadable;
	public double version;
	public String baseUrl;
	public String configUrl;
	public String coverUrl;
	public String absolutePath;
	/**
	 * Transient, so a deserialized Course has fileSystem null: field initializers don't run when
	 * the superclass is also Serializable.
	 */
	public transient FileSystem fileSystem = new FileSystem();

	public Course() {
	}

	/**
	 * Copies references only, so the course shares the resources array, referenceIds list and
	 * params map with the source; absolutePath stays null until bindCallback sets it.
	 */
	public Course(Resource resource) {
		id = resource.id;
		title = resource.title;
		content = resource.content;
		resourceType = resource.resourceType;
		referencePath = resource.referencePath;
		sequence = resource.sequence;
		resources = resource.resources;
		referenceIds = resource.referenceIds;
		params = resource.params;
	}

	public String getCachePath() {
		return ResourceFactory.BASE_PATH_ON_SDCARD + "/cache/" + id;
	}

	public boolean hasDownloaded() {
		return hasDownloaded(resources);
	}

	public static boolean hasDownloaded(Resource[] resources) {
		return resources != null && resources.length > 0;
	}

	/**
	 * category must be non-null because equals is called on it; returns the first match in child
	 * order, or null.
	 */
	public Resource getResourceByCategory(String category) {
		for (Resource r : getCoursewareResources()) {
			if (category.equals(r.getParam("Category"))) {
				return r;
			}
		}
		return null;
	}

	/**
	 * 课程下带有Category参数的资源
	 */
	public Resource[] getCoursewareResources() {
		List<Resource> list = new ArrayList<Resource>();
		if (resources != null) {
			for (Resource r : resources) {
				if (r != null && r.getParam("Category") != null) {
					list.add(r);
				}
			}
		}
		return list.toArray(new Resource[0]);
	}

	/**
	 * 课程文件表
	 */
	public static class FileSystem {
		List<FSFile> files = new ArrayList<FSFile>();

		public FSFile findFileByPath(String path) {
			for (FSFile f : files) {
				if (f.path.equals(path)) {
					return f;
				}
			}
			return null;
		}

		/**
		 * 给定id中尚未放入课程存储的文件
		 */
		public List<FSFile> getNeedDownloadFsFilesByIds(List<String> ids) {
			// The set gives each file a constant-time id check, and duplicate ids collapse; ids
			// itself must not be null.
			HashSet<String> idSet = new HashSet<String>(ids);
			List<FSFile> list = new ArrayList<FSFile>();
			for (FSFile f : files) {
				// Files already placed in storage have offset 0 after addFile, so only pending
				// ones (-1) are returned.
				if (f.offset == -1 && idSet.contains(f.id)) {
					list.add(f);
				}
			}
			return list;
		}
	}
}
