package ca.jalrorio.ics124.lab6;

/**
 * A Balanced Binary Tree where the left and right subtree of each node must have a height
 * within 1 of each other.
 * A balanced tree is also:
 * <ul>
 *  <li>Height-minimal: No tree with the same elements can have a lower height than this tree.
 *  <li>Non-linear: A node with one child must have a child at the same depth, if one exists.
 * </ul>
 * Other observers are similar to BinarySearchTree including the traversals.
 * 
 * @param <E> The type of values you want to build a BBT from.
 */
public interface BalancedBTree<E extends Comparable<? super E>> extends BinaryTree<E> {

}
