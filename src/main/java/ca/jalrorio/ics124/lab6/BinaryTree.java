package ca.jalrorio.ics124.lab6;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A Binary Tree for storing values of arbitrary type {@code E}.
 * 
 * @param <E> the type of objects to be stored in the tree.
 */

public interface BinaryTree<E extends Comparable<? super E>> extends Iterable<E> {

  /**
   * Return the root of this entire tree, or {@code null} if this tree is empty.
   * @return The highest node in this tree or {@code null}.
   */

  TreeNode<E, ?> rootNode();

  /**
   * Return whether a particular value makes up part of this tree
   * @param element The value to find
   * @return {@code true} if this value is in the tree or {@code false} otherwise
   */

  boolean has(E element);

  /**
   * Return the smallest value in this tree according to its {@code compareTo()} method.
   * @return The lowest-valued element in this tree.
   * 
   * @throws NoSuchElementException When this tree is empty so there is no minimum element.
   */

  E min() throws NoSuchElementException;

  /**
   * Return the largest value in this tree according to its {@code compareTo()} method.
   * @return The highest-valued element in this tree.
   * 
   * @throws NoSuchElementException When this tree is empty so there is no maximum element.
   */

  E max() throws NoSuchElementException;

  /**
   * Add a value to this tree of arbitrary type {@code E}.
   * @param element The value to add to the tree.
   * @return {@code true} if {@code element} was successfully added to this tree or
   *         {@code false} if {@code element} was already in this tree. 
   *         
   * @throws NullPointerException If {@code element} is {@code null}.
   */

  boolean add(E element);

  /**
   * Generalized remove operation
   * @param element The value to remove from this tree.
   * @return {@code true} if this value had been in this tree before the call and is no
   *         longer a part of the tree, or {@code false} if it was not found in this tree.
   */
  
  boolean remove(E element);
  
  /**
   * Return a count of the elements contained by this tree.
   * @return The number of elements in this tree or 0 if empty.
   */

  int size();

  /**
   * Get an iterator that traverses each element of this tree. This method is part of the
   * {@code Iterable} interface.
   * @return An iterator that progresses through every element in this tree.
   */

  @Override
  Iterator<E> iterator();

}
