package ca.jalrorio.ics124.lab6;

/**
 * TreeNode interface for the common node behavior of binary trees.
 * 
 * @param <E> node content type
 * @param <T> type of the nodes this node links to
 *
 */
public interface TreeNode<E, T extends TreeNode<E, ?>> {
	E getContent();

	void setContent(E content);

	T getLeft();

	void setLeft(T left);

	T getRight();

	void setRight(T right);

	/**
	 * Compared by identity with the node the walk came from. An exception here is recorded, not
	 * passed on.
	 */
	T getParent();
}
