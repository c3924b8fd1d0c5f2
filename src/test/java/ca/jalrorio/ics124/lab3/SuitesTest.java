/*
 * Checks that the lab 3 stack and queue suites pass correct implementations and flag faulty ones,
 * by running them on small ArrayDeque-backed classes and matching the printed report. BoundedStack
 * and BoundedQueue keep the contract. Each subclass breaks one rule: FifoStack pops in FIFO order,
 * and LinearQueue never reuses freed space. A failed check shows as its name followed by " *".
 * Output goes through Console.capture, so colour codes never reach the string matches.
 */
package ca.jalrorio.ics124.lab3;

import static ca.jalrorio.test.Console.capture;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayDeque;

import org.junit.jupiter.api.Test;

class SuitesTest {

  public static class BoundedStack implements Stack<String> {
    final ArrayDeque<String> items = new ArrayDeque<>();
    final int bound;

    public BoundedStack(int bound) { this.bound = bound; }

    public boolean isEmpty() { return items.isEmpty(); }

    public int size() { return items.size(); }

    public void push(String element) {
      if (element == null) throw new NullPointerException();
      // Bound is the most elements held; a push onto a full stack throws IllegalStateException
      // rather than growing.
      if (items.size() == bound) throw new IllegalStateException("full");
      // ArrayDeque.push adds at the front, so pollFirst and peekFirst below see the newest
      // element.
      items.push(element);
    }

    public String pop() { return items.pollFirst(); }

    public String peek() { return items.peekFirst(); }
  }

  /** Pops the oldest element instead of the newest. */
  public static class FifoStack extends BoundedStack {
    public FifoStack(int bound) { super(bound); }

    /**
     * pollLast takes from the back, where the oldest element is, so pushing a and then b pops a.
     */
    public String pop() { return items.pollLast(); }
  }

  public static class BoundedQueue implements Queue<String> {
    final ArrayDeque<String> items = new ArrayDeque<>();
    final int bound;

    public BoundedQueue(int bound) { this.bound = bound; }

    /**
     * Returns the free places left, not the bound: with bound 4 and one element queued it returns
     * 3.
     */
    public int capacity() { return bound - items.size(); }

    public void enqueue(String element) {
      if (element == null) throw new NullPointerException();
      if (items.size() == bound) throw new IllegalStateException("full");
      items.add(element);
    }

    public String dequeue() { return items.poll(); }

    public String peek() { return items.peek(); }

    public int size() { return items.size(); }
  }

  /** Never reuses a place freed by dequeue. */
  public static class LinearQueue extends BoundedQueue {
    /**
     * Counts successful enqueues and never goes down, so after bound enqueues the queue refuses
     * more, even when dequeues have emptied it.
     */
    int used;

    public LinearQueue(int bound) { super(bound); }

    public void enqueue(String element) {
      // The check runs before super.enqueue, and used rises only after that call returns. A
      // refused null or full enqueue therefore uses up no place.
      if (used == bound) throw new IllegalStateException("end of array");
      super.enqueue(element);
      used++;
    }
  }

  @Test
  void correctImplementationsPassEverySuite() {
    String out = capture(() -> {
      ca.jalrorio.ics124.lab3.Test.testStack(BoundedStack::new, 3);
      ca.jalrorio.ics124.lab3.Test.testQueue(4, () -> new BoundedQueue(4));
    });
    // " *" follows the title of any suite with a failed check, so its absence means every suite
    // passed.
    assertFalse(out.contains(" *"), out);
    assertTrue(out.contains("repeated push/pop doesn't exhaust\n ♥ all 12 tests passing"), out);
    assertTrue(out.contains("circular-array implementation dequeues properly\n ♥ all 5 tests passing"), out);
  }

  @Test
  void faultyStackFailsLifoOrdering() {
    // This is the other testStack overload: capacity first, then a factory that takes no argument.
    String out = capture(() -> ca.jalrorio.ics124.lab3.Test.testStack(3, () -> new FifoStack(3)));
    assertTrue(out.contains("LIFO ordering *"), out);
  }

  @Test
  void queueWithoutReuseFailsCircularTests() {
    String out = capture(() -> ca.jalrorio.ics124.lab3.Test.testQueue(LinearQueue::new, 4));
    assertTrue(out.contains("cannot over-fill\n ♥"), out);
    assertTrue(out.contains("circular-array implementation allows filling in front *"), out);
    // The later circular checks depend on "allows filling in front", so when it fails they print
    // as skipped and name that dependency.
    String skipped = " (skipped)\n  ↳ failed dependency \"circular-array implementation allows filling in front\"";
    assertTrue(out.contains("circular-array implementation does not allow over-fill" + skipped), out);
    assertTrue(out.contains("circular-array implementation dequeues properly" + skipped), out);
  }

  @Test
  void capacityUnderTwoIsRefused() {
    // Both suites refuse capacity 1 with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> ca.jalrorio.ics124.lab3.Test.testStack(BoundedStack::new, 1));
    assertThrows(IllegalArgumentException.class, () -> ca.jalrorio.ics124.lab3.Test.testQueue(1, () -> new BoundedQueue(1)));
  }
}
