package ca.jalrorio.ics124.lab3;

/**
 * Bounded FIFO contract. Because enqueue rejects null, a null from dequeue or peek can only mean
 * the queue is empty. Capacity counts free places, not the total bound, so size plus capacity
 * stays at the fixed bound.
 */
public interface Queue<T> {

  /**
   * Return how many more elements can be enqueued before this queue is full.
   * 
   * @return The number of free places left in this queue.
   */
  
  int capacity();

  /**
   * Enqueue a new element to be processed later. Adding `null` elements is not permitted.
   * If so, a `NullPointerException` must be raised.
   * 
   * @param element     The element to enqueue. If null, a `NullPointerException` must be raised.
   * 
   * @throws IllegalStateException If there is not enough room left to store all elements.
   * @throws NullPointerException  If `element` is null.
   */
  
  void enqueue(T element);

  /**
   * Remove the next element from of this queue and return it. 
   * 
   * @return   The next element to process. If the queue is empty, returns `null`.
   */
  
  T dequeue();

  /**
   * Return the next element to be processed but do not remove it from the queue.
   * 
   * @return The next element to be processed or `null` if there are none.
   */
  
  T peek();

  /**
   * Return the count of elements waiting to be processed.
   * 
   * @return The number of elements waiting to be processed. If no elements are waiting, return 0.
   */
  
  int size();
}
