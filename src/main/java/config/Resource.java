/*
 * Serializable tree node parsed from course XML, holding attributes, ordered children, referenced
 * file ids and name/value params. Type lookups look only at direct children and skip null slots.
 */
package config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 课件资源节点：由Course.xml（或其引用的xml）中的一个元素解析而来
 */
public class Resource implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String title;
	public String content;
	public String resourceType;
	public String referencePath;
	public int sequence;
	public Resource[] resources;
	// 此节点需要的文件id（课程文件表中的FSFile.id）
	public List<String> referenceIds;
	/**
	 * Package-private and filled by ResourceFactory.parse; null when the element had no Param
	 * child, which getParam reads as no value.
	 */
	HashMap<String, String> params;

	public String getParam(String name) {
		return params == null ? null : params.get(name);
	}

	/**
	 * First direct child of that type in document order, or null when there is none.
	 */
	public Resource GetResourceByType(String type) {
		Resource[] found = GetResourcesByType(type);
		return found.length == 0 ? null : found[0];
	}

	public Resource[] GetResourcesByType(String type) {
		return filter(type, true);
	}

	public Resource[] GetResourcesWithoutType(String type) {
		return filter(type, false);
	}

	/**
	 * sameType picks matching or non-matching children; a child whose resourceType is null never
	 * matches, so it lands in GetResourcesWithoutType. type must be non-null.
	 */
	private Resource[] filter(String type, boolean sameType) {
		List<Resource> list = new ArrayList<Resource>();
		if (resources != null) {
			for (Resource r : resources) {
				if (r != null && type.equals(r.resourceType) == sameType) {
					list.add(r);
				}
			}
		}
		return list.toArray(new Resource[0]);
	}
}
