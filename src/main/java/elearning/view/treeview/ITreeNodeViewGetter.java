/*
 * Builds a view of type V for a tree node of type T.
 */
package elearning.view.treeview;

public interface ITreeNodeViewGetter<T,V> {
	public V getView(T t);
}
