/*
 * Pins the console report of the generic test framework by running small scenarios against Box,
 * which the framework calls by method name through reflection, and comparing the captured text.
 * testSequence applies its checks in turn to one subject and skips the rest after the first
 * failure; testEach gives every check a new subject. The tests also cover verbose output,
 * dependencies that seed, derive or skip later tests, setup errors, each kind of check, and
 * trimmed stack traces. Report markers are ✓ pass, ✘ failure, ✦ error, - skipped, ⚑ log, ♥ all
 * passed, and * after the title of a test with a failure.
 */
package ca.jalrorio.test;

import static ca.jalrorio.test.Console.capture;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class FrameworkTest {

    /** A subject for the checks, called by the framework through reflection. */
    public static class Box {
        private final ArrayList<String> items = new ArrayList<>();

        public void put(String item) { items.add(item); }

        public int count() { return items.size(); }

        /**
         * Always throws, which gives the checks an exception of known type and message to report.
         */
        public String boom() { throw new IllegalStateException("boom"); }
    }

    @Test
    void sequenceSkipsTheRestAfterAFailure() {
        String clean = capture(() -> Framework.testSequence("clean", Box::new, b -> {
            b.expectVoid("put", "a");
            b.expect(1, "count");
        }));
        // A run that passes prints only the title and a count, without listing its checks.
        assertEquals("clean\n ♥ all 2 tests passing\n\n", clean);

        String failing = capture(() -> Framework.testSequence("failing", Box::new, b -> {
            b.expectVoid("put", "a");
            b.expect(2, "count");
            // After the failure on count 2, the remaining check is listed with - and not run.
            b.expect(1, "count");
        }));
        assertEquals("failing *\n"
                + " ✓ Expect void put(\"a\") to not throw \n"
                + " ✘ Expect count() to return 2\n"
                + "    ↳ actual: 1\n"
                + " - Expect count() to return 1\n\n", failing);
    }

    @Test
    void eachRunsOnAFreshSubjectAndSkipsNothing() {
        // Each check gets a new Box, so the put does not carry over: the first count sees 0 and
        // fails, and the check after the failure still runs.
        String out = capture(() -> Framework.testEach("each", Box::new, b -> {
            b.expectVoid("put", "a");
            b.expect(1, "count");
            b.expect(0, "count");
        }));
        assertEquals("each *\n"
                + " ✓ Expect void put(\"a\") to not throw \n"
                + " ✘ Expect count() to return 1\n"
                + "    ↳ actual: 0\n"
                + " ✓ Expect count() to return 0\n\n", out);
    }

    @Test
    void verbosePrintsEveryResultAndLog() {
        // With the null argument and these final flags, passing checks and log lines are printed
        // too, and each line of a multi-line log is indented under its ⚑.
        String out = capture(() -> Framework.test("verbose", Box::new, null, b -> {
            b.expect(0, "count");
            b.log("first\nsecond");
        }, false, true));
        assertEquals("verbose ♥\n ✓ Expect count() to return 0\n ⚑ first\n   second\n\n", out);
    }

    @Test
    void dependenciesSeedDeriveAndSkip() {
        String out = capture(() -> {
            // filled is a Dependency that hands its Box to later tests once it has run, so seeded
            // starts from a box holding two items.
            Dependency<Box> filled = Framework.testSequence("filled", Box::new, b -> {
                b.expectVoid("put", "a");
                b.expectVoid("put", "b");
            });
            Framework.testSequence("seeded", filled, b -> b.expect(2, "count"));
            // Box::count derives a new subject from the dependency's box, the Integer 2, on which
            // the checks then call intValue.
            Framework.testSequence("derived", filled, Box::count, null, n -> n.expect(2, "intValue"));
            Dependency<Box> broken = Framework.testSequence("broken", Box::new, b -> b.expect(5, "count"));
            Dependency<Box> skipped = Framework.testSequence("dependent", broken, b -> b.expect(0, "count"));
            // A test skipped for a failed dependency passes on the name of the test that failed,
            // broken, to its own dependents.
            Framework.testSequence("second dependent", skipped, b -> b.expect(0, "count"));
            // and joins two dependencies; one failure is enough to skip the test, which reports
            // the names joined with "and".
            Framework.testSequence("joined", filled.and(broken), b -> b.expect(0, "count"));
        });
        assertTrue(out.contains("seeded\n ♥ all 1 tests passing"), out);
        assertTrue(out.contains("derived\n ♥ all 1 tests passing"), out);
        assertTrue(out.contains("dependent (skipped)\n  ↳ failed dependency \"broken\"\n"), out);
        assertTrue(out.contains("second dependent (skipped)\n  ↳ failed dependency \"broken\"\n"), out);
        assertTrue(out.contains("joined (skipped)\n  ↳ failed dependency \"filled and broken\"\n"), out);
    }

    @Test
    void setupErrorsSkipTheTest() {
        // Setup fails here in three ways: the supplier throws, it returns null, or a setup check
        // fails. Each way skips the test with its own message.
        Supplier<Box> throwing = () -> { throw new IllegalStateException("no box"); };
        String out = capture(() -> {
            Framework.testSequence("throwing", throwing, b -> b.expect(0, "count"));
            Framework.testSequence("null", () -> (Box) null, b -> b.expect(0, "count"));
            Framework.testSequence("setup", Box::new, s -> s.expect(1, "count"), b -> b.expect(0, "count"));
        });
        assertTrue(out.contains("throwing (skipped)\n ↳ error during setup  ✦ constructor exception\n"
                + "    ↳ threw java.lang.IllegalStateException: no box\n"), out);
        assertTrue(out.contains("null (skipped)\n ↳ error during setup  ✦ test subject is null\n"), out);
        assertTrue(out.contains("setup (skipped)\n ↳ test failure during setup\n"
                + "  ✘ Expect count() to return 1\n   ↳ actual: 0\n"), out);
    }

    @Test
    void checksReportFailuresAndErrors() {
        String out = capture(() -> {
            Framework.testEach("checks", Box::new, b -> {
                b.expectToThrow(IllegalArgumentException.class, "boom");
                // count returns normally, so expecting an exception fails with "no exception
                // thrown".
                b.expectToThrow(IllegalStateException.class, "count");
                // expectVoid treats a method that returns a value as an error, not a failure.
                b.expectVoid("count");
                b.expectVoid("missing");
                b.expectNot(0, "count");
                // A predicate check reports only its description when it fails.
                b.expect("empty", box -> box.count() > 0);
            });
            // call reads a return value, so calling a void method is an error.
            Framework.testSequence("void call", Box::new, b -> b.call("put", "a"));
            // Asking for a String from a method that returns int fails in the cast and is reported
            // as an exception error.
            Framework.testSequence("cast", Box::new, b -> b.call(String.class, "count"));
        });
        assertTrue(out.contains(" ✘ Expect boom() to throw IllegalArgumentException\n    ↳ wrong exception\n"
                + "    ↳ threw java.lang.IllegalStateException: boom\n"), out);
        assertTrue(out.contains(" ✘ Expect count() to throw IllegalStateException\n    ↳ no exception thrown\n"), out);
        assertTrue(out.contains(" ✦ Expect void count() to not throw  ERROR (method is not void)\n"), out);
        assertTrue(out.contains(" ✦ Expect void missing() to not throw  ERROR (method not found)\n"), out);
        assertTrue(out.contains(" ✘ Expect count() to NOT return 0\n"), out);
        assertTrue(out.contains(" ✘ Expect empty\n"), out);
        assertTrue(out.contains(" ✦ Get return from put(\"a\") ERROR (called method is void)\n"), out);
        assertTrue(out.contains(" ✦ Get return from count() ERROR (exception)\n"
                + "    ↳ threw java.lang.ClassCastException"), out);
    }

    @Test
    void misplacedCallAndLogAreRefused() {
        // capture only silences what the framework prints: call inside testEach and log inside a
        // setup block throw IllegalStateException out of the framework.
        capture(() -> {
            assertThrows(IllegalStateException.class,
                    () -> Framework.testEach("stepwise call", Box::new, b -> b.call("count")));
            assertThrows(IllegalStateException.class,
                    () -> Framework.testSequence("setup log", Box::new, s -> s.log("no"), b -> {}));
        });
    }

    @Test
    void traceHidesTheFrameworkFrames() {
        // The trace keeps Box.boom with its file and line, replaces the framework's own frames
        // with one placeholder line, and leaves out the internal expect frame.
        String out = capture(() -> Framework.testSequence("trace", Box::new, b -> b.expect("x", "boom")));
        assertTrue(out.contains(" ✦ Expect boom() to return \"x\" ERROR (exception)\n"
                + "    ↳ threw java.lang.IllegalStateException: boom\n"
                + "       at ca.jalrorio.test.FrameworkTest$Box.boom() [FrameworkTest.java:"), out);
        assertTrue(out.contains("       ... [testing framework] ...\n"), out);
        assertFalse(out.contains("Context.expect"), out);
    }

    @Test
    void standaloneChecks() {
        String same = "value";
        String out = capture(() -> {
            // Standalone checks print no title line; a failing one adds FAIL and the expected and
            // actual values.
            Framework.expect("equal", 3, () -> 3);
            Framework.expect("unequal", 3, () -> 4);
            Framework.expectStrictly("identical", same, () -> same);
            // new String gives an equal but distinct object, so the identity check fails where an
            // equals check would pass.
            Framework.expectStrictly("copy", same, () -> new String(same));
            Framework.expectToThrow("throws", IllegalStateException.class, () -> { throw new IllegalStateException(); });
            Framework.expectToThrow("quiet", IllegalStateException.class, () -> 1);
        });
        assertEquals(" ✓ equal\n"
                + " ✘ unequal FAIL\n    ↳ expected: 3\n    ↳ actual:   4\n"
                + " ✓ identical\n"
                + " ✘ copy FAIL\n    ↳ result is not equal by identity\n"
                + " ✓ throws\n"
                + " ✘ quiet FAIL\n    ↳ no exception thrown\n", out);
    }
}
