package ca.jalrorio.ics124.lab3;

/**
 * Bounded LIFO contract. Because push rejects null, a null from pop or peek can only mean the
 * stack is empty, and isEmpty is true exactly when size is 0. Unlike Queue, no free-place count is
 * exposed.
 */
public interface Stack<T> {
  
  /**
   * Determine whether this stack contains any elements. 
   * 
   * @return True if there are no elements, in which case `pop()` and `peek()` should return `null`.
   *         False if there are any elements, in which case these methods should not.
   */
  
  boolean isEmpty();
  
  /**
   * The number of elements currently on the stack.
   * 
   * @return The number of elements on the stack. If no elements are on the stack, return 0.
   */
  
  int size();

  /**
   * Add a new element to the stack to be retrieved later. Pushing `null` elements is not 
   * permitted. If so, a `NullPointerException` must be raised.
   * 
   * @param element     The element to push onto the stack. If null, a `NullPointerException` 
   *                    must be raised.
   * 
   * @throws IllegalStateException If there is not enough room left to store all elements.
   * @throws NullPointerException  If element is null.
   */
  
  void push(T element);

  /**
   * Remove the topmost element from the stack and return it. 
   * 
   * @return   The top element of the stack. If the stack is empty, return `null`.
   */
  
  T pop();

  /**
   * Return the topmost element from the stack, but do not remove it from the stack.
   * 
   * @return The topmost element on the stack, or null if none remain.
   */
  
  T peek();

}
