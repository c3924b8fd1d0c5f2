package ca.jalrorio.test;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * A test framework for use in a computer science class.
 * In use, the framework has the ability to let tests express dependencies upon each other.
 * A test takes either a <code>Supplier</code> or a <code>Dependency</code> that will produce the initial
 * state that is desired by the test.
 */

public class Framework {

    /**
     * Only static methods are offered; no instances are made.
     */
    private Framework() {}
    
    /**
     * Run a test on a subject derived from a dependency's subject.
     *
     * @param description   A human-readable description of the test.
     * @param dep           A {@link Dependency} providing a subject of type Q.
     * @param deriver       A method that takes the dependency's subject and produces this test's subject.
     * @param setup         Instructions to set up the state in the subject.
     * @param tests         The tests that will be run on the subject.
     * @param stepwise      If true, each test runs on a freshly set up subject, and failures do not skip later tests.
     * @param verbose       If true, every result is printed even when all tests pass.
     * @param <T>           The type of this test's subject.
     * @param <Q>           The type of the dependency's subject.
     * @return              A Dependency based on the Context defined by the parameters.
     */
    public static <Q, T> Dependency<T> test(String description, Dependency<Q> dep, Function<Q, T> deriver, Consumer<Context<T>> setup, Consumer<Context<T>> tests, boolean stepwise, boolean verbose) {
        // A null dependency or deriver is rejected before any context is built.
        Objects.requireNonNull(dep);
        Objects.requireNonNull(deriver);
        Context<T> context = Context.create(dep, deriver, setup,tests);
        return Framework.doTest(context, description, stepwise, verbose);
    }
    
    /**
     * Run a test on a subject seeded from a dependency.
     * 
     * @param <T> The context's subject's type.
     * @param description   A human-readable description of the test.
     * @param dep           A {@link Dependency} providing the subject.
     * @param setup         Instructions to set up the state in the subject.
     * @param tests         The tests that will be run on the subject.
     * @param stepwise      If true, each test runs on a freshly set up subject, and failures do not skip later tests.
     * @param verbose       If true, every result is printed even when all tests pass.
     * @return              A Dependency based on the Context defined by the parameters.
     */
   
    public static <T> Dependency<T> test(String description, Dependency<T> dep, Consumer<Context<T>> setup, Consumer<Context<T>> tests, boolean stepwise, boolean verbose) {
        Objects.requireNonNull(dep);
        Context<T> context = Context.create(dep, setup,tests);
        return Framework.doTest(context, description, stepwise, verbose);
    }

    /**
     * Run a test on a subject built by a constructor.
     */
    public static <T> Dependency<T> test(String description, Supplier<T> constructor, Consumer<Context<T>> setup, Consumer<Context<T>> tests, boolean stepwise, boolean verbose) {
        Objects.requireNonNull(constructor);
        Context<T> context = Context.create(constructor, setup, tests);
        return Framework.doTest(context, description, stepwise, verbose);
    }


    /**
     * Run a Context as a test, producing output.
     * Based on the states of the Context at the various stages of testing, output will be printed to the console.
     *
     * @param context       The context to test.
     * @param description   A description of the test being run.
     * @param <T>           The subject of the test Context. It is important to note that this (the type argument, not the subject) is used as a dependency in the future.
     * @return              A Dependency that can be used in testing a dependent Context.
     */
    private static <T> Dependency<T> doTest(Context<T> context, String description, boolean stepwise, boolean verbose) {
        // No newline is printed, so the status mark or skip notice lands on the same line.
        System.out.print(description);
        switch (context.stage) {
            // INIT happens only for a failed dependency, so dep is set here.
            case INIT -> {
                System.out.println(Util.Color.YELLOW.apply(" (skipped)"));
                System.out.println(Util.Color.YELLOW.apply("  ↳ failed dependency \"" + context.dep.description() + "\""));
            }
            // SETUP at this point means construction or setup failed, and the first ERR or FAIL
            // record explains why.
            case SETUP -> {
                System.out.println(Util.Color.YELLOW.apply(" (skipped)"));
                // Search for the error record and describe it.
                Result failResult = null;
                for (Result record : context.results) {
                    if (record.status == Result.Status.ERR || record.status == Result.Status.FAIL) {
                        failResult = record;
                        break;
                    }
                }
                if (failResult != null) {
                    if (failResult.status == Result.Status.ERR) {
                        // Details, when present, follow on the same line.
                        System.out.print(" ↳ error during setup");
                        if (failResult.details != null)
                            System.out.println(failResult.status.color.apply("  " + failResult.status.icon + " " + failResult.details));
                        else System.out.println();
                    } else {
                        System.out.println(" ↳ test failure during setup");
                        System.out.println(failResult.status.color.apply("  " + failResult.status.icon + " " + failResult.expect));
                        if (failResult.details != null) System.out.println("   ↳ " + failResult.details);
                    }
                    if (failResult.exception != null) printTrace(failResult.exception);
                } else {
                    System.out.println(" ↳ could not complete test setup");
                }
            }
            case TEST -> {
                // Stepwise is applied only now, so setup always ran in sequence mode.
                context.stepwise = stepwise;
                // Run the tests for this context.
                context.tests.accept(context);
                
                // inline message if not verbose
                if (context.passing) {
                    // The tests have already run, so this mark follows the description on its
                    // line.
                    if (verbose) System.out.println(Util.Color.GREEN.apply(" ♥"));
                    else System.out.println();
                } else {
                    System.out.println(Util.Color.RED.apply(" *"));
                }
                
                // summary if all passed and not verbose, otherwise every result
                if (context.passing && !verbose) {
                    // LOG entries are not tests, so they are left out of the count. For example,
                    // three expects and one log print "all 3 tests passing".
                    long count = context.results.stream().filter(r -> r.status != Result.Status.LOG).count();
                    System.out.println(Util.Color.GREEN.apply(" ♥ ") + "all " + count + " tests passing");
                } else {
                    for (Result r:context.results) {
                        switch (r.status) {
                            case PASS -> System.out.println(" " + r.status.color.apply(r.status.icon) + " " + r.expect);
                            case FAIL -> {
                                System.out.println(r.status.color.apply(" " + r.status.icon + " " + r.expect));
                                if (r.details != null) System.out.println("    ↳ " + r.details);
                                if (r.exception != null) printTrace(r.exception);

                            }
                            case SKIP -> System.out.println(r.status.color.apply(" " + r.status.icon + " " + r.expect));
                            case ERR -> {
                                System.out.println(" " + r.status.color.apply(r.status.icon) + " " + r.expect + r.status.color.apply( " ERROR (" + r.details + ")"));
                                if (r.exception != null) printTrace(r.exception);
                            }
                            case LOG -> {
                                StringBuilder log = new StringBuilder();
                                log.append(r.status.color).append(" ").append(r.status.icon).append(" ");
                                // \R splits on any line break. Continuation lines are indented
                                // three spaces and recolored, and the color is reset after the
                                // entry.
                                String[] lines = r.details.split("\\R");
                                log.append(lines[0]).append("\n");
                                for (int i = 1; i < lines.length; i++) {
                                    log.append(Util.Color.CYAN);
                                    log.append("   ").append(lines[i]).append("\n");
                                }
                                System.out.print(log.toString());
                                System.out.print(Util.Color.RESET);
    
                            }
                        }
                    }
                }
            }
            default -> {}
        }
        System.out.println();
        // A dependency is returned whatever the outcome; a failure reaches dependents through its
        // failed method.
        return context.asDependency(description);
    }
    
    /**
     * Runs each test statement independently, on a freshly set up subject.
     *
     * @param description   A human-readable description of the test.
     * @param dep           A dependency providing a subject of type Q.
     * @param deriver       A method that takes the dependency's subject and produces this test's subject.
     * @param setup         Instructions to set up the state in the subject.
     * @param tests         The tests that will be run on the subject.
     * @return              A Dependency based on the Context defined by the parameters.
     */
    public static <Q, T> Dependency<T> testEach(String description, Dependency<Q> dep, Function<Q,T> deriver, Consumer<Context<T>> setup, Consumer<Context<T>> tests) {
        // testEach always runs stepwise and not verbose.
        return test(description, dep, deriver, setup, tests, true, false);
    }

    public static <T> Dependency<T> testEach(String description, Dependency<T> dep, Consumer<Context<T>> setup, Consumer<Context<T>> tests) {
        return test(description, dep, setup, tests, true, false);
    }

    /**
     * This initializes a new subject instead of seeding one from a Dependency.
     */
    public static <T> Dependency<T> testEach(String description, Supplier<T> constructor, Consumer<Context<T>> setup, Consumer<Context<T>> tests) {
        return test(description, constructor, setup, tests, true, false);
    }

    public static <T> Dependency<T> testEach(String description, Dependency<T> dep, Consumer<Context<T>> tests) {
        return test(description, dep, null, tests, true, false);
    }

    public static <T> Dependency<T> testEach(String description, Supplier<T> constructor, Consumer<Context<T>> tests) {
        return test(description, constructor, null, tests, true, false);
    }

    /**
     * Evaluates the statements in <b>tests</b> in order on one subject; after the first failure, the rest are skipped.
     *
     * @param description   A human-readable description of the test.
     * @param dep           A dependency providing a subject of type Q.
     * @param deriver       A method that takes the dependency's subject and produces this test's subject.
     * @param setup         Instructions to set up the state in the subject.
     * @param tests         The tests that will be run on the subject.
     * @return              A Dependency based on the Context defined by the parameters.
     */
    public static <Q, T> Dependency<T> testSequence(String description, Dependency<Q> dep, Function<Q,T> deriver, Consumer<Context<T>> setup, Consumer<Context<T>> tests) {
        // testSequence always runs non-stepwise and not verbose.
        return test(description, dep, deriver, setup, tests, false, false);
    }
    
    public static <T> Dependency<T> testSequence(String description, Supplier<T> constructor, Consumer<Context<T>> setup, Consumer<Context<T>> tests) {
        return test(description, constructor, setup, tests, false, false);
    }

    public static <T> Dependency<T> testSequence(String description, Dependency<T> dep, Consumer<Context<T>> setup, Consumer<Context<T>> tests) {
        return test(description, dep, setup, tests, false, false);
    }

    public static <T> Dependency<T> testSequence(String description, Supplier<T> constructor, Consumer<Context<T>> tests) {
        return test(description, constructor, null, tests, false, false);
    }

    public static <T> Dependency<T> testSequence(String description, Dependency<T> dep, Consumer<Context<T>> tests) {
        return test(description, dep, null, tests, false, false);
    }


    /**
     * Prints user frames and hides the reflection and framework frames between them. Frames before
     * the first jdk. frame are printed. From there, frames are hidden until the first frame
     * outside this package that follows framework frames, where a marker is printed and printing
     * resumes. Example: a user frame, two jdk. frames, a Context frame and then a caller frame
     * print the user frame, the marker and the caller frame. A trace with no jdk. frame prints in
     * full.
     */
    private static void printTrace(Throwable ex) {
        String indent = "      ";
        String message = ex.getMessage();
        String thisPackage = Framework.class.getPackage().getName();
        System.out.println("    ↳ threw " + ex.getClass().getName() + (message != null ? ": " + ex.getMessage() : ""));
        // 0: before reflection frames, 1: in reflection frames, 2: in framework frames, -1: past the framework
        int inFramework = 0;
        StackTraceElement[] trace = ex.getStackTrace();
        boolean truncated = false;
        // A stack overflow trace is long and repetitive, so only its first six frames are kept,
        // followed by an ellipsis.
        if (ex instanceof StackOverflowError) {
            trace = Arrays.copyOfRange(trace, 0, 6);
            truncated = true;
        }
        for (StackTraceElement sel:trace) {
            String clazz = sel.getClassName();
            if (inFramework == 0 && clazz.startsWith("jdk.")){
                inFramework = 1;
            } else if (inFramework > 0 && clazz.startsWith(thisPackage)) {
                inFramework = 2;
            } else if (inFramework == 2 && !clazz.startsWith(thisPackage)) {
                inFramework = -1;
                System.out.println(Util.Color.GRAY.apply(indent + " ... [testing framework] ..."));
            }
            if (inFramework < 1) System.out.println(Util.Color.GRAY.apply(indent + " at " + sel.getClassName() + "." + sel.getMethodName() + "() [" + sel.getFileName() + ":" + sel.getLineNumber() + "]"));
        }
        if (truncated) System.out.println(Util.Color.GRAY.apply(indent + " ..."));
    }

    /**
     * Runs a lambda and expects it to throw an exception of the given type.
     *
     * @param description    A human-readable description of the test.
     * @param exceptionClass The type of exception that is expected.
     * @param lambda         The code to run.
     */

    public static <E> void expectToThrow(String description, Class<E> exceptionClass, Supplier<?> lambda) {
        try {
            lambda.get();
            System.out.println(Result.Status.FAIL.color.apply(" " + Result.Status.FAIL.icon + " ") + description + Result.Status.FAIL.color.apply(" FAIL"));
            System.out.println("    ↳ no exception thrown");
        } catch (Exception e) {
            if (exceptionClass.isInstance(e)) {
                System.out.println(Result.Status.PASS.color.apply(" " + Result.Status.PASS.icon + " ") + description);
            } else {
                System.out.println(Result.Status.FAIL.color.apply(" " + Result.Status.FAIL.icon + " ") + description + Result.Status.FAIL.color.apply(" FAIL"));
                System.out.println("    ↳ wrong exception thrown");
                printTrace(e);
            }
        }

    }

    /**
     * Expect a lambda to produce a value equal to the given one.
     * @param description A human-readable description of the test.
     * @param value       The expected value.
     * @param lambda      The code producing the actual value.
     * @param <T>         The type of the value.
     */
    public static <T> void expect(String description, T value, Supplier<T> lambda) {
        try {
            T result = lambda.get();
            // The identity check covers both values being null and the same reference; otherwise
            // the expected value's equals decides.
            if ((value == result) || (value != null && value.equals(result))) {
                System.out.println(Result.Status.PASS.color.apply(" " + Result.Status.PASS.icon + " ") + description);
            } else {
                System.out.println(Result.Status.FAIL.color.apply(" " + Result.Status.FAIL.icon + " ") + description + Result.Status.FAIL.color.apply(" FAIL"));
                System.out.println("    ↳ expected: " + value);
                System.out.println("    ↳ actual:   " + result);
            }
        } catch (Exception e) {
            System.out.println(Result.Status.ERR.color.apply(" " + Result.Status.ERR.icon + " ") + description + Result.Status.ERR.color.apply(" ERROR"));
            printTrace(e);
        }

    }

    /**
     * Expect a lambda to produce the identical (same reference) value.
     * @param description A human-readable description of the test.
     * @param value       The expected value.
     * @param lambda      The code producing the actual value.
     * @param <T>         The type of the value.
     */

    public static <T> void expectStrictly(String description, T value, Supplier<T> lambda) {
        try {
            T result = lambda.get();
            if (value == result) {
                System.out.println(Result.Status.PASS.color.apply(" " + Result.Status.PASS.icon + " ") + description);
            } else {
                System.out.println(Result.Status.FAIL.color.apply(" " + Result.Status.FAIL.icon + " ") + description + Result.Status.FAIL.color.apply(" FAIL"));
                // Equal but distinct objects get their own message, since printing both values
                // would look identical.
                if (value != null && value.equals(result)) System.out.println("    ↳ result is not equal by identity");
                else {
                    System.out.println("    ↳ expected: " + value);
                    System.out.println("    ↳ actual:   " + result);
                }
            }
        } catch (Exception e) {
            System.out.println(Result.Status.ERR.color.apply(" " + Result.Status.ERR.icon + " ") + description + Result.Status.ERR.color.apply(" ERROR"));
            printTrace(e);
        }
    }

}
