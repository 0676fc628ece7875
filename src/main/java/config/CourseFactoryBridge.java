/*
 * Runs LOAD, CREATE or DELETE for one course, each call on a new thread. CREATE moves a downloaded
 * Course.xml into the course storage and falls through into LOAD, which parses it, registers its
 * files in ResourceFactory.table and copies the tree onto the course before calling resultCourse.
 * DELETE unregisters the course's files, removes its storage and cache directories and resets it
 * to not downloaded.
 */
package config;

import java.io.File;
import java.io.FileInputStream;

/**
 * 在后台线程中对一门课程执行LOAD/CREATE/DELETE，结果直接写入这门课程对象并回调
 */
public class CourseFactoryBridge {
	private Course course;
	private ICourseFactoryActionCallback callback;

	CourseFactoryBridge(Course course, ICourseFactoryActionCallback callback) {
		this.course = course;
		this.callback = callback;
	}

	public void doAction(CourseFactory.CourseFactoryAction action) {
		doAction(action, null);
	}

	/**
	 * @param courseXmlPath CREATE时下载好的Course.xml
	 */
	public void doAction(final CourseFactory.CourseFactoryAction action, final String courseXmlPath) {
		new Thread() {
			public void run() {
				// Locking on the course makes actions on the same course run one after another, so
				// a DELETE can't interleave with a LOAD copying fields.
				synchronized (course) {
					File xml = new File(course.absolutePath, "Course.xml");
					switch (action) {
					case CREATE: // 把Course.xml放入课程存储，再按LOAD读取
						xml.getParentFile().mkdirs();
						xml.delete();
						// courseXmlPath must be non-null for CREATE; new File(null) throws and the
						// callback is never reached.
						new File(courseXmlPath).renameTo(xml);
					case LOAD:
						load(xml);
						callback.resultCourse(course);
						break;
					case DELETE:
						// removeAll on the values view drops every entry whose value is one of
						// these FSFile objects, so both the relative-path key and the local-path
						// key go.
						ResourceFactory.table.values().removeAll(course.fileSystem.files);
						delete(new File(course.absolutePath));
						delete(new File(course.getCachePath()));
						// With resources null, hasDownloaded() returns false again.
						course.resources = null;
						course.params = null;
						course.fileSystem = new Course.FileSystem();
						// Progress is reported once, at 100, only after both directories are gone.
						callback.onCourseDeletingProgressChanged(100);
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * 读取存储中的Course.xml（没有时课程保持未下载），登记文件表中的文件
	 */
	private void load(File xml) {
		try {
			// A missing file, a parse error or a root element other than Course is caught below
			// and leaves the course as it was.
			Course local = (Course) ResourceFactory.parse(new FileInputStream(xml));
			for (FSFile f : local.fileSystem.files) {
				// Each file is registered under its relative path, and also under its local path
				// when that file already exists in storage.
				ResourceFactory.addFile(f, new File(course.absolutePath, f.path));
			}
			course.resourceType = local.resourceType;
			course.params = local.params;
			course.fileSystem = local.fileSystem;
			course.resources = local.resources;
		} catch (Exception e) {
		}
	}

	/**
	 * Depth first: children go before the directory, since a non-empty directory can't be deleted;
	 * listFiles returns null for plain or missing files, which ends the recursion.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
