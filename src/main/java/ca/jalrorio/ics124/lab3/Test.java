/*
 * Runs conformance checks against any Stack<String> or Queue<String> implementation through the
 * Framework test helpers, using method names as strings and expected results as values. Each
 * public entry point with a Function adapts it to a Supplier and hands off to the Supplier
 * overload, which does the real work. Sequences that return a Dependency, such as a filled
 * container, become the starting state for later checks, so registration order matters. Both
 * suites need a capacity of at least 2.
 */
package ca.jalrorio.ics124.lab3;

import ca.jalrorio.test.Dependency;
import ca.jalrorio.test.Framework;

import java.util.function.Function;
import java.util.function.Supplier;

public class Test {

  private Test() {}

  /**
   * Wrapping null in a one-element Object[] makes the varargs call receive a single null argument
   * rather than a null argument array.
   */
  private static final Object[] nullParam = { null }; // since `null` is ambiguous as vararg value

  //////////////////////////////////////////////////////////////////////////////////////////////////
  //-- Stack Testing ---------------------------------------------------------------------------\\
  //////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Run a test on an object of type {@code Stack<String>} using the supplied constructor.
   * 
   * @param cons  A constructor for your Stack class. It accepts an Integer parameter that defines
   *              the stack's maximum capacity.
   */

  public static void testStack(Function<Integer, Stack<String>> cons, Integer capacity) {
    // Each call of the supplier applies cons to the same capacity, so every test gets an object
    // built with the limit that the checks below assume.
    testStack(capacity, () -> cons.apply(capacity));
  }

  /**
   * Run a test on an object of type {@code Stack<String>} supplied by a constructor. 
   * 
   * @param constructor   A stack constructor function for your Stack class. 
   */

  public static void testStack(int capacity, Supplier<Stack<String>> constructor) {
    // The two-element and ordering tests push two items, so a capacity of 1 would overflow before
    // their expectations run.
    if (capacity < 2) {
      throw new IllegalArgumentException("Stack capacity must be 2 or more to test");
    }

    Framework.testEach("with a new empty stack", constructor, q -> {
      q.expect(true, "isEmpty");
      q.expect(null, "peek");
      q.expect(null, "pop");
      q.expectVoid("push", "a");
      q.expectToThrow(NullPointerException.class, "push", nullParam);
      q.expect(0, "size");
    });

    // The result is kept so later checks can start from a stack holding exactly capacity copies of
    // "filler".
    Dependency<?> filled = Framework.testSequence("fillable from empty", constructor, q -> {
      for (int i = 0; i < capacity; i++) {
        q.expectVoid("push", "filler");
      }
      q.log();
    });

    // The first lambda pops capacity times to drain the filled stack, and the second then checks
    // that it behaves like a new empty one.
    Framework.testEach("after filling and emptying", filled, 
    q -> {
      for (int i = 0; i < capacity; i++) {
        q.call("pop");
      }
    }, 
    q -> {
      q.expect(null, "pop");
      q.expect(null, "peek");
      q.expect(0, "size");
      q.expect(true, "isEmpty");
      q.expectVoid("push", "X");
      q.expectToThrow(NullPointerException.class, "push", nullParam);
    });

    // On a full stack the push must throw without changing anything: size stays at capacity, each
    // pop returns "filler", and one pop past that returns null.
    Framework.testSequence("cannot over-fill", filled, q -> {
      q.expectToThrow(IllegalStateException.class, "push", "X");
      q.expect(capacity, "size");
      for (int i = 0; i < capacity; i++) {
        q.expect("filler", "pop");
      }
      q.expect(null, "pop");
    });

    Framework.testEach("stack with two elements", constructor, s -> {
      s.expectVoid("push", "a");
      s.expectVoid("push", "b");
    }, q -> {
      q.log();
      q.expect(false, "isEmpty");
      q.expect(2, "size");
      q.expect("b", "peek");
      q.expect("b", "pop");
      q.expectToThrow(NullPointerException.class, "push", nullParam);
    });

    Framework.testSequence("LIFO ordering", constructor, s -> {
      s.expectVoid("push", "A");
      s.expectVoid("push", "B");
    }, q -> {
      q.expect("B", "pop");
      q.expectVoid("push", "C");
      q.expect("C", "pop");
      q.expect("A", "pop");
    });

    Framework.testSequence("peek matches pop", constructor, s -> {
      s.expectVoid("push", "ABCD");
      s.expectVoid("push", "WXYZ");
    }, q -> {
      q.log();
      Object result = q.call("peek");
      q.expect(result, "pop");
      result = q.call("peek");
      q.expect(result, "pop");
    });

    // Runs 2 * capacity push/pop pairs, for example 6 pairs for capacity 3, so an implementation
    // that fails to reclaim a popped slot would throw IllegalStateException before the loop ends.
    Framework.testSequence("repeated push/pop doesn't exhaust", constructor, q -> {
      for (int i = 0; i < 2 * capacity; i++) {
        q.expectVoid("push", "filler");
        q.expect("filler", "pop");
      }
    });

  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  //-- Queue Testing ---------------------------------------------------------------------------\\
  //////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Run a test on an object of type {@code Queue<String>} using the supplied constructor.
   * 
   * @param cons  A constructor for your Queue class. It accepts an Integer parameter that defines
   *              the queue's maximum capacity.
   */

  public static void testQueue(Function<Integer, Queue<String>> cons, Integer aSize) {
    testQueue(aSize, () -> cons.apply(aSize));
  }

  /**
   * Run a test on an object of type {@code Queue<String>} supplied by a constructor.
   * 
   * @param constructor   A queue constructor function for your Queue class. 
   */
  
  public static void testQueue(int queueSize, Supplier<Queue<String>> constructor) {
    if (queueSize < 2) {
      throw new IllegalArgumentException("Queue capacity must be 2 or more to test");
    }

    Framework.testEach("with a new empty queue", constructor, q -> {
      // capacity() counts free places, so a new queue reports its whole limit.
      q.expect(queueSize, "capacity");
      q.expect(null, "dequeue");
      q.expect(null, "peek");
      q.expectVoid("enqueue", "filler");
      q.expectToThrow(NullPointerException.class, "enqueue", nullParam);
    });

    Dependency<?> filled = Framework.testSequence("fill entirely from empty", constructor, q -> {
      for (int i = 0; i < queueSize; i++) {
        q.expectVoid("enqueue", "filler");
        // After the (i+1)th enqueue the free count is queueSize - i - 1; for queueSize 4 the
        // checks expect 3, 2, 1, 0.
        q.expect(queueSize - i - 1, "capacity");
      }
    });

    Framework.testSequence("cannot over-fill", filled, q -> {
      q.expectToThrow(IllegalStateException.class, "enqueue", "X");
      for (int i = 0; i < queueSize; i++) {
        q.expect("filler", "dequeue");
      }
      q.expect(null, "dequeue");
    });

    Framework.testEach("queue with two elements", constructor, s -> {
      s.expectVoid("enqueue", "one");
      s.expectVoid("enqueue", "two");
    }, q -> {
      q.log();
      q.expect("one", "peek");
      // Two enqueued elements leave queueSize - 2 free places.
      q.expect(queueSize - 2, "capacity");
      q.expect("one", "dequeue");
      q.expectToThrow(NullPointerException.class, "enqueue", nullParam);
    });

    Framework.testSequence("FIFO ordering", constructor, setup -> {
      setup.expectVoid("enqueue", "a");
      setup.expectVoid("enqueue", "b");
    }, test -> {
      test.log();
      test.expect("a", "dequeue");
      test.expectVoid("enqueue", "c");
      test.expect("b", "dequeue");
      test.expect("c", "dequeue");
    });

    Framework.testSequence("peek matches dequeue", constructor, s -> {
      s.expectVoid("enqueue", "ABCD");
      s.expectVoid("enqueue", "WXYZ");
    }, q -> {
      Object result = q.call("peek");
      q.expect(result, "dequeue");
      result = q.call("peek");
      q.expect(result, "dequeue");
    });

    // Starting from a full queue, the setup dequeues one filler and the test enqueues A, dequeues
    // a filler, then enqueues B. For queueSize 3 this leaves filler, A, B, so size is back at
    // queueSize and the newest elements must sit in the freed front slots.
    Dependency<?> circular = Framework.testSequence("circular-array implementation allows filling in front", filled, s -> {
      s.expect("filler", "dequeue");
    }, q -> {
      q.log();
      q.expectVoid("enqueue", "A");
      q.expect("filler", "dequeue");
      q.expectVoid("enqueue", "B");
      q.expect(queueSize, "size");
    });

    // The wrapped queue is full again, so a further enqueue must still be refused.
    Framework.testSequence("circular-array implementation does not allow over-fill", circular, q -> {
      q.expectToThrow(IllegalStateException.class, "enqueue", "X");
    });

    Framework.testSequence("circular-array implementation dequeues properly", circular, q -> {
      // queueSize - 2 fillers remain ahead of A and B; for queueSize 3 the loop runs once, with i
      // = 1.
      for (int i = queueSize - 2; i > 0; i--) {
        q.expect("filler", "dequeue");
      }
      q.expect("A", "dequeue");
      q.expect("B", "dequeue");
      q.expect(null, "dequeue");
    });
  }
}
