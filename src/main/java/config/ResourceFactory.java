/*
 * Parses course and reference XML into Resource trees with DOM, and keeps a process-wide table
 * from file paths to the FSFile entries of loaded courses. addFile registers each file under its
 * table path and, once its local file exists, under the local path too, so both forms resolve to
 * the same entry. getFSFile, getHost, isMSFResource, loadFile and copyFile resolve paths through
 * that table, falling back to any regular local file. The public loaders turn failures into null
 * instead of throwing.
 */
package config;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 解析课程xml，并管理已加载课程的文件：文件按path（放入存储后也按本地路径）登记在一张表中，
 * getFSFile/getHost/loadFile 从这张表中查找。
 */
public class ResourceFactory {
	/**
	 * Computed once when the class loads.
	 */
	public static final String BASE_PATH_ON_SDCARD = Environment.getExternalStorageDirectory().getPath() + "/ELearning";

	/**
	 * A concurrent map lets bridge worker threads register and remove entries while other threads
	 * look paths up.
	 */
	static final Map<String, FSFile> table = new ConcurrentHashMap<String, FSFile>();

	/**
	 * 读取存储卡上的 ELearning.xml（本地预置的课程列表），没有时返回null
	 */
	public static Resource loadELearning(Context context) {
		try {
			return parse(new FileInputStream(BASE_PATH_ON_SDCARD + "/ELearning.xml"));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 读取引用的xml文件，失败返回null
	 */
	public static Resource loadResource(String referencePath) {
		try {
			// When the file isn't stored, loadFile gives null and parse throws; that is caught
			// here, so the result is null.
			return parse(loadFile(referencePath));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @param path 文件表中的路径或本地路径（可带file://）；不在表中的本地文件按整个文件返回
	 */
	public static FSFile getFSFile(String path) {
		if (path == null) {
			return null;
		}
		path = path.startsWith("file://") ? path.substring(7) : path;
		FSFile f = table.get(path);
		File file = new File(path);
		// A regular file with no table entry gets a fresh entry covering the whole file at offset
		// 0, so it counts as stored; this entry is not put into the table.
		if (f == null && file.isFile()) {
			f = new FSFile();
			f.path = path;
			f.absolutePath = path;
			f.offset = 0;
			f.length = file.length();
		}
		return f;
	}

	/**
	 * 已放入存储的文件返回它的file://地址，否则原样返回
	 */
	public static String getHost(String path) {
		FSFile f = getFSFile(path);
		return f == null || f.offset == -1 ? path : "file://" + f.absolutePath;
	}

	/**
	 * True also for files still waiting for download and for any existing local file.
	 */
	public static boolean isMSFResource(String path) {
		return getFSFile(path) != null;
	}

	/**
	 * 已放入存储的文件的输入流，否则返回null
	 */
	public static InputStream loadFile(String path) {
		FSFile f = getFSFile(path);
		try {
			// The caller owns the returned stream and must close it.
			return f == null || f.offset == -1 ? null : new FileInputStream(f.absolutePath);
		} catch (IOException e) {
			return null;
		}
	}

	public static void copyFile(String src, String dstPath) throws IOException {
		InputStream in = loadFile(src);
		if (in == null) {
			return;
		}
		OutputStream out = new FileOutputStream(dstPath);
		byte[] buffer = new byte[8192];
		int n;
		// read returns -1 at the end, so the loop stops there; with a non-empty buffer it never
		// returns 0.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		out.close();
		in.close();
	}

	/**
	 * 把下载到缓存目录中的文件（文件名为FSFile.id）移入课程存储并登记
	 */
	public static void addFileToMsf(Course course, File file) {
		// Matching is by the cached file's name against FSFile.id; when several entries share an
		// id, only the first can move the file, later ones find nothing to rename.
		for (FSFile f : course.fileSystem.files) {
			if (f.id.equals(file.getName())) {
				File local = new File(course.absolutePath, f.path);
				// mkdirs creates nested folders from a path such as "res/img/a.png"; deleting
				// first clears an older copy at the target.
				local.getParentFile().mkdirs();
				local.delete();
				file.renameTo(local);
				// If renameTo failed, the local file is missing, so addFile registers the entry by
				// path only and it stays pending at offset -1.
				addFile(f, local);
			}
		}
	}

	public static void addFilesToMsf(Course course, File[] files) {
		for (File file : files) {
			addFileToMsf(course, file);
		}
	}

	/**
	 * 登记一个文件；local存在时文件算作已放入存储
	 */
	static void addFile(FSFile f, File local) {
		// The relative-path key is put first, so pending files resolve too; the second put adds
		// the local-path key for the same object.
		table.put(f.path, f);
		if (local.isFile()) {
			f.absolutePath = local.getPath();
			f.index = 0;
			f.offset = 0;
			f.length = local.length();
			table.put(f.absolutePath, f);
		}
	}

	static Resource parse(InputStream in) throws Exception {
		try {
			return parse(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
		} finally {
			// Closed even when parsing fails; callers hand over the stream and don't close it
			// themselves.
			in.close();
		}
	}

	/**
	 * 元素属性Id/Title/Type/Content/ReferencePath/Sequence；子元素Param(Name,Value)、Reference(Id)、
	 * File(Id,Path,Length，仅Course)，其余子元素为子资源。元素名为Course时生成Course。
	 */
	private static Resource parse(Element e) {
		// Only an element named Course yields a Course, and File children are read as file entries
		// only there; elsewhere a File element becomes an ordinary child resource.
		Resource r = e.getTagName().equals("Course") ? new Course() : new Resource();
		r.id = attr(e, "Id");
		r.title = attr(e, "Title");
		r.resourceType = attr(e, "Type");
		r.content = attr(e, "Content");
		r.referencePath = attr(e, "ReferencePath");
		if (attr(e, "Sequence") != null) {
			// A non-numeric Sequence throws NumberFormatException out of parse; an absent one
			// leaves 0.
			r.sequence = Integer.parseInt(attr(e, "Sequence"));
		}
		List<Resource> children = new ArrayList<Resource>();
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element) nodes.item(i);
			String tag = child.getTagName();
			if (tag.equals("Param")) {
				if (r.params == null) {
					r.params = new HashMap<String, String>();
				}
				// A repeated Param name overwrites the earlier value.
				r.params.put(attr(child, "Name"), attr(child, "Value"));
			} else if (tag.equals("Reference")) {
				if (r.referenceIds == null) {
					r.referenceIds = new ArrayList<String>();
				}
				r.referenceIds.add(attr(child, "Id"));
			} else if (tag.equals("File") && r instanceof Course) {
				FSFile f = new FSFile();
				f.id = attr(child, "Id");
				f.path = attr(child, "Path");
				// Length is required: without it attr returns null and parseLong throws.
				f.length = Long.parseLong(attr(child, "Length"));
				((Course) r).fileSystem.files.add(f);
			} else {
				children.add(parse(child));
			}
		}
		// With no element children, resources stays null, which Course.hasDownloaded reads as not
		// downloaded.
		if (!children.isEmpty()) {
			r.resources = children.toArray(new Resource[0]);
		}
		return r;
	}

	private static String attr(Element e, String name) {
		// DOM getAttribute returns "" for an absent attribute; the hasAttribute check turns that
		// into null, so absent and empty stay distinct.
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}
}
