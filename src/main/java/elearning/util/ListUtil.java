/*
 * Treats a null list the same as an empty one.
 */
package elearning.util;

import java.util.List;

public abstract class ListUtil {
	
	public static boolean isEmpty(List<?> list){
		return list == null || list.isEmpty();
	}
}
