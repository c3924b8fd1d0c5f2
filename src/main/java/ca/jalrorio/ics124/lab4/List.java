package ca.jalrorio.ics124.lab4;

import java.util.NoSuchElementException;

/**
 * A generic linear collection of objects of arbitrary type {@code E}.
 *
 */
public interface List<E> {

  /**
   * Return the number of elements in this list.
   *
   * @return the number of elements in this list
   */
  
  int size();

  /**
   * Remove all elements from this list.
   */
  
  void clear();
  
  /**
   * Return the element at the front of this list.
   *
   * @return the element at the front of this list
   *
   * @throws NoSuchElementException If the list is empty.
   */
  
  E first() throws NoSuchElementException;

  /**
   * Return the element at the end of this list.
   *
   * @return the element at the end of this list
   *
   * @throws NoSuchElementException If the list is empty.
   */
  
  E last() throws NoSuchElementException;


  /**
   * Return the element stored at the given index.
   *
   * @param i the index of element to return
   * @return the element at index {@code i}
   * @throws IndexOutOfBoundsException If the index is negative or greater than size()-1.
   */
  
  E get(int i) throws IndexOutOfBoundsException;


  /**
   * Add an element to the end of this list.
   *
   * @param e the element to add
   */
  
  void add(E e);
  
  
  /**
   * Add an element to the given index.
   *
   * @param e the element to add
   * @param i the index at which to add the element
   * @throws IndexOutOfBoundsException When {@code i} is less than zero or greater than size().
   */
  
  void add(E e, int i) throws IndexOutOfBoundsException;


  /**
   * Remove and return the element at the given index.
   *
   * @param i the index of the element to remove
   * @return the element at index {@code i}
   * @throws IndexOutOfBoundsException If the index is negative or is greater than
   *                                   {@code size()-1}.
   */
  
  E remove(int i) throws IndexOutOfBoundsException;

  
  /**
   * Get the index of the given element within this list.
   *
   * @param e the element to find
   * @return the first(lowest) index at which element appears
   * 
   * @throws NoSuchElementException If the given element does not appear in this list. 
   */
  
  int indexOf(E e) throws NoSuchElementException;
  

  /**
   * Reverse the order of this list in place.
   */
  
  void reverse();

  /**
   * Remove all elements greater than or equal to the given index and return them in a new list.
   *
   * @param i the index at which to split the list; with (i=0) the entire list is removed and
   *          returned.
   * @return a new list containing all elements removed from this list
   * @throws IndexOutOfBoundsException If index is < 0 or > size()
   */
  
  List<E> cut(int i) throws IndexOutOfBoundsException;
}
