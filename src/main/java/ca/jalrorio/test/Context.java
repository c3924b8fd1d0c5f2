package ca.jalrorio.test;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A testing context, passed to the setup and test lambdas of the {@link Framework}.
 * Typically, a suite of tests is composed of a series of calls to
 * <code>expect</code> and its variants.
 *
 * The framework will display the pass/failure status of these expectations.
 *
 * @param <T> The subject of the testing procedure. 
 */

public class Context<T> {

    /**
     * The lifecycle stage of this Context.
     *
     * In the <code>INIT</code> state, testing was not initialised because of
     * a failed dependency. Once construction begins, the
     * Context enters the <code>SETUP</code> state, in which any setup statements
     * are run. Finally, once this initial phase completes successfully, the
     * Context transitions to <code>TEST</code>, in which actual testing is done.
     */
    enum Lifecycle { INIT, SETUP, TEST };

    /**
     * The current state of this context.
     */
    Lifecycle stage = Lifecycle.INIT;

    /**
     * Holds setup results while the stage is SETUP. On entering TEST it is replaced, so only test
     * results are reported. Contexts that never leave INIT can leave it null.
     */
    List<Result> results;

   /**
     * This context's subject. Its value is intended to be constant,
     * but because we want an initial state that is guaranteed, it is
     * reconstructed periodically after it is potentially modified by
     * the tests.
     */
    private T subject;

    /**
     * True while no test in this context has failed.
     */
    boolean passing = true;

    /**
     * When true, each expectation runs on a freshly set-up subject,
     * and a failure does not cause later expectations to be skipped.
     */
    boolean stepwise = false;

    /**
     * Set only by the dependency-based create methods. doTest reads its description when this
     * context stays in INIT, and asDependency passes it on when it failed.
     */
    Dependency<?> dep;

    /**
     * A lambda that allows the lab subject to be constructed.
     * This lambda should take no arguments, build a new instance
     * entirely, and return it as a valid subject.
     *
     * For a lab on lists, constructor might be "LinkedList::new".
     */
    private Supplier<T> constructor;

    /**
     * A lambda that sets up the lab subject before testing occurs.
     * It receives this Context while it is in the "setup" phase.
     *
     * Once complete, streams of expectations can be provided to
     * describe the expected output in certain scenarios.
     */
    private Consumer<Context<T>> setup;

    /**
     * Kept after doTest runs so asDependency can replay the same tests on each new seed.
     */
    Consumer<Context<T>> tests;

    // instantiate a new object
    private Context() {}

    /**
     * Builds a context from a supplier. A constructor exception or a null subject returns early in
     * SETUP with one ERR result, and setup is never run. A failing setup also leaves the context
     * in SETUP. Only Exception is caught, so an Error from the constructor propagates.
     */
    static <T> Context<T> create(Supplier<T> constructor, Consumer<Context<T>> setup, Consumer<Context<T>> tests) {
        // Create a context and enter the SETUP phase of testing.
        Context<T> ctx = new Context<>();
        ctx.constructor = constructor;
        ctx.stage = Lifecycle.SETUP;
        ctx.results = new ArrayList<>();
        try { ctx.subject = constructor.get(); }
        catch (Exception e) {
            ctx.passing = false;
            Result r = new Result();
            r.status = Result.Status.ERR;
            r.details = "constructor exception";
            r.exception = e;
            ctx.results.add(r);
            return ctx;
        }
        if (ctx.subject == null) {
            ctx.passing = false;
            Result r = new Result();
            r.status = Result.Status.ERR;
            r.details = "test subject is null";
            ctx.results.add(r);
            return ctx;
        }
        // Setup runs while the stage is SETUP, so its expectations are recorded and any failure
        // keeps the context out of TEST.
        if (setup != null) {
            ctx.setup = setup;
            setup.accept(ctx);
        }
        if (ctx.passing) {
            ctx.stage = Lifecycle.TEST;
            // Setup results are discarded here. A context that stays in SETUP keeps them, so
            // doTest can report the first failure.
            ctx.results = new ArrayList<>();
        }
        // Stored even when setup failed; doTest runs the tests only in TEST.
        ctx.tests = tests;
        return ctx;
    }

    static <T> Context<T> create(Dependency<T> dependency, Consumer<Context<T>> setup, Consumer<Context<T>> tests) {
        // If the dependency failed, this context will not run setup or testing.
        if (dependency.failed()) {
            Context<T> ctx = new Context<>();
            ctx.dep = dependency;
            // The stage stays INIT and passing is false, so doTest prints this context as skipped
            // and asDependency passes the failed dependency on.
            ctx.constructor = () -> null;
            ctx.passing = false;
            return ctx;
        } else {
            // the dependency passed
            final Context<T> ct = create(dependency::seed, setup, tests);
            ct.dep = dependency;
            return ct;
        }
    }

    static <T, Q> Context<Q> create(Dependency<T> dependency, Function<T,Q> deriver, Consumer<Context<Q>> setup, Consumer<Context<Q>> tests) {
        // If the dependency failed, this context will not run setup or testing.
        if (dependency.failed()) {
            Context<Q> ctx = new Context<>();
            ctx.dep = dependency;
            ctx.constructor = () -> null;
            ctx.passing = false;
            return ctx;
        } else {
            // The deriver is applied to a fresh seed on every construction, including refreshes
            // and seeds handed to dependents.
            final Context<Q> ct = create(() -> deriver.apply(dependency.seed()), setup, tests);
            ct.dep = dependency;
            return ct;
        }
    }
    
    /**
     * Reinitialize and re-run the setup phase on a context when stepwise is active.
     * 
     * Because steps should not be run at this time, it cannot just call <code>tests</code>.
     */
    private void refreshSubject() {
        // The throwaway context is in INIT and has no results list. Expectations in setup run
        // against the new subject but record nothing, and their failures do not change this
        // context's passing flag. Constructor exceptions are not caught here.
        Context<T> ctx = new Context<>();
        ctx.subject = constructor.get();
        if (setup != null) setup.accept(ctx);
        subject = ctx.subject;
    }
    
    /**
     * Converts this Context into a Dependency. If this Context's own dependency failed,
     * that dependency is passed through. Otherwise, a new Dependency is returned that
     * fails when this Context failed, and whose seed is a freshly constructed and set up subject.
     *  
     * @param description The description to use for this dependency.
     * @return A newly constructed Dependency.
     */
    Dependency<T> asDependency(final String description) {
        // Passing the failed dependency through lets later tests name the first failure in the
        // chain rather than this skipped context.
        if (dep != null && dep.failed()) return (Dependency<T>) dep;
        final Context<T> source = this;
        return new Dependency<>() {
            @Override
            public boolean failed() {return !source.passing;}

            @Override
            public String description() {return description;}

            @Override
            public T seed() {
                if (!source.passing) throw new UnsupportedOperationException("failed dependency");
                Context<T> ctx = new Context<>();
                ctx.constructor = source.constructor;
                // Every seed is a new subject: construct it, run setup, then replay the tests in
                // sequence mode, so a dependent starts from the state the tests left behind. In
                // stepwise mode each expectation ran on a fresh subject, so only setup is
                // repeated. The replay context is in INIT, so nothing is recorded and replay
                // failures are ignored.
                ctx.subject = source.constructor.get();
                if (source.setup != null) source.setup.accept(ctx);
                if (source.tests != null && !source.stepwise) {source.tests.accept(ctx);}
                // the test statements must be rerun so that we get the correct corresponding object
                return ctx.subject;
            }
        };
    }
    
    /**
     * Add an expectation that the return value of a method call will be a constant.
     *
     * @param value        The expected value that will result from calling the method.
     * @param method       The method to call on the subject.
     * @param args         Arguments to call with.
     */
    public void expect(Object value, String method, Object... args) {
        String details = null;
        Throwable exception = null;
        Result.Status status;
        
        // Skip this test if an earlier one failed, unless in stepwise mode.
        if (passing || stepwise) {
            try {
                Method m = Util.findMethod(subject, method, args);
                // Exceptions thrown by the called method arrive wrapped in
                // InvocationTargetException, and primitive return values arrive boxed.
                Object actual = m.invoke(subject, args);
                // Equality uses the expected value's equals, so the boxed types must match. For
                // example, expecting 3 from a method returning long fails, because Integer 3 does
                // not equal Long 3.
                if ((value == null && actual == null) || (value != null && value.equals(actual))) {
                    status = Result.Status.PASS;
                } else {
                    passing = false;
                    status = Result.Status.FAIL;
                    details = "actual: " + Util.stringify(actual);
                }
            }
            catch (NoSuchMethodException | IllegalAccessException e) {
                passing = false;
                status = Result.Status.ERR;
                details = "method not found";
            }
            catch (InvocationTargetException e) {
                passing = false;
                status = Result.Status.ERR;
                details = "exception";
                exception = e.getCause();
            }
        } else {
            status = Result.Status.SKIP;
        }
        // Contexts in INIT have no results list, so nothing is recorded even though the check
        // itself ran.
        if (stage != Lifecycle.INIT) {
            Result result = new Result();
            result.expect = "Expect " + Util.methodSignature(method, args) + " to return " + Util.stringify(value);
            result.status = status;
            result.details = details;
            result.exception = exception;
            results.add(result);
            // Refreshing after recording gives the next expectation a fresh subject. This happens
            // only in TEST; during setup, expectations keep acting on one subject.
            if (stage == Lifecycle.TEST && stepwise) refreshSubject();
        }
    }
    
    /**
     * Add an expectation that the return value of a method call will <b>NOT</b> be a constant.
     *
     * @param value        The value that the method call must not return.
     * @param method       The method to call on the subject.
     * @param args         Arguments to call with.
     */
    public void expectNot(Object value, String method, Object... args) {
        String details = null;
        Throwable exception = null;
        Result.Status status;
        
        // Skip this test if an earlier one failed, unless in stepwise mode.
        if (passing || stepwise) {
            try {
                Method m = Util.findMethod(subject, method, args);
                Object actual = m.invoke(subject, args);
                // A null value passes for any non-null result. A failure carries no details, since
                // the result equals the given value.
                if ((value == null && actual != null) || (value != null && !value.equals(actual))) {
                    status = Result.Status.PASS;
                } else {
                    passing = false;
                    status = Result.Status.FAIL;
                }
            }
            catch (NoSuchMethodException | IllegalAccessException e) {
                passing = false;
                status = Result.Status.ERR;
                details = "method not found";
            }
            catch (InvocationTargetException e) {
                passing = false;
                status = Result.Status.ERR;
                details = "exception";
                exception = e.getCause();
            }
        } else {
            status = Result.Status.SKIP;
        }
        if (stage != Lifecycle.INIT) {
            Result result = new Result();
            result.expect = "Expect " + Util.methodSignature(method, args) + " to NOT return " + Util.stringify(value);
            result.status = status;
            result.details = details;
            result.exception = exception;
            results.add(result);
            if (stage == Lifecycle.TEST && stepwise) refreshSubject();
        }
    }
    
    /**
     * Add an expectation that a method call will produce an exception of a particular subtype.
     *
     * @param err   The type of error that is expected. Can be a class or an interface.
     * @param method       The method to call on the subject.
     * @param args         Arguments that will be used to call the method.
     */
    public void expectToThrow(Class<?> err, String method, Object... args) {
        String details = null;
        Throwable exception = null;
        Result.Status status;
        
        // Skip this test if an earlier one failed, unless in stepwise mode.
        if (passing || stepwise) {
            try {
                Method m = Util.findMethod(subject, method, args);
                m.invoke(subject, args);
                // Returning normally counts as a failure.
                passing = false;
                status = Result.Status.FAIL;
                details = "no exception thrown";
            } catch (NoSuchMethodException | IllegalAccessException e) {
                passing = false;
                status = Result.Status.ERR;
                details = "method not found";
            } catch (InvocationTargetException e) {
                exception = e.getCause();
                // isInstance accepts subclasses and implementations of an interface. A matching
                // exception is cleared so no trace is printed; a wrong one keeps its trace.
                if (err.isInstance(exception)) {
                    status = Result.Status.PASS;
                    exception = null;
                } else {
                    passing = false;
                    status = Result.Status.FAIL;
                    details = "wrong exception";
                }
            }
        } else {
            status = Result.Status.SKIP;
        }
        if (stage != Lifecycle.INIT) {
            Result result = new Result();
            result.expect = "Expect " + Util.methodSignature(method, args) + " to throw " + err.getSimpleName();
            result.status = status;
            result.details = details;
            result.exception = exception;
            results.add(result);
            if (stage == Lifecycle.TEST && stepwise) refreshSubject();
        }
    }
    
    /**
     * Add an expectation that a method call will be able to run without producing an exception.
     * @param method A string describing the method.
     * @param args   Arguments that the method should be called with.
     */
    public void expectVoid(String method, Object... args) {
        String details = null;
        Throwable exception = null;
        Result.Status status;
        
        if (passing || stepwise) {
            try {
                Method m = Util.findMethod(subject, method, args);
                // A non-void method is rejected as ERR without being invoked.
                if (!m.getReturnType().equals(void.class)) {
                    passing = false;
                    status = Result.Status.ERR;
                    details = "method is not void";
                } else {
                    m.invoke(subject, args);
                    status = Result.Status.PASS;
                }
            }
            catch (NoSuchMethodException | IllegalAccessException e) {
                passing = false;
                status = Result.Status.ERR;
                details = "method not found";
            }
            catch (InvocationTargetException e) {
                // A throw here is recorded as FAIL, not as ERR the way expect records it.
                passing = false;
                status = Result.Status.FAIL;
                exception = e.getCause();
            }
        } else {
            status = Result.Status.SKIP;
        }
        if (stage != Lifecycle.INIT) {
            Result result = new Result();
            result.expect = "Expect void " + Util.methodSignature(method, args) + " to not throw ";
            result.status = status;
            result.details = details;
            result.exception = exception;
            results.add(result);
            if (stage == Lifecycle.TEST && stepwise) refreshSubject();
        }
    }

    public void expect(String description, Predicate<T> test) {
        String details = null;
        Throwable exception = null;
        Result.Status status;
        
        // Skip this test if an earlier one failed, unless in stepwise mode.
        if (passing || stepwise) {
            try {
                if (test.test(subject)) {
                    status = Result.Status.PASS;
                } else {
                    passing = false;
                    status = Result.Status.FAIL;
                }
            } catch (Throwable e) {
                passing = false;
                status = Result.Status.ERR;
                details = "exception";
                exception = e;
            }
        } else {
            status = Result.Status.SKIP;
        }
        if (stage != Lifecycle.INIT) {
            Result result = new Result();
            result.expect = "Expect " + description;
            result.status = status;
            result.details = details;
            result.exception = exception;
            results.add(result);
            if (stage == Lifecycle.TEST && stepwise) refreshSubject();
        }
    }
    
    /**
     * Calls a method on the subject.
     *
     * If the call throws an exception, or the method is void or not found, an error is recorded,
     * the test fails, and any later tests will be skipped. This cannot be used while testing stepwise.
     * If the thing you are testing requires an exception, use <code>expectToThrow</code> instead.
     * @param method  Name of the method to call.
     * @param args    Arguments to call the method with.
     * @return        The result of the method call.
     */
    public Object call(String method, Object... args) {
        // In stepwise TEST the subject is rebuilt after each expectation, so state changed by a
        // call would not carry forward.
        if (stage == Lifecycle.TEST && stepwise) throw new IllegalStateException("call is not useful in a stepwise test; use expect instead"); 
        Result result = new Result();
        Object returned = null;
        result.expect = "Get return from " + Util.methodSignature(method, args);
        // Skips after any earlier failure and returns null. The same null is returned on error, so
        // callers cannot tell it apart from a real null result.
        if (passing) {
            try {
                Method m = Util.findMethod(subject, method, args);
                // A void method has no value to return, so calling one this way is an ERR.
                if (m.getReturnType().equals(void.class)) {
                    passing = false;
                    result.status = Result.Status.ERR;
                    result.details = "called method is void";
                } else {
                    returned = m.invoke(subject, args);
                    result.status = Result.Status.PASS;
                }
            }
            catch (NoSuchMethodException | IllegalAccessException e) {
                passing = false;
                result.status = Result.Status.ERR;
                result.details = "method not found";
            }
            catch (InvocationTargetException e) {
                passing = false;
                result.status = Result.Status.ERR;
                result.details = "exception";
                result.exception = e.getCause();
            }
        } else
            result.status = Result.Status.SKIP;
        if (stage != Lifecycle.INIT) results.add(result);
        return returned;
    }
    
    /**
     * Calls a method on the subject.
     *
     * Using a primitive type for <code>asType</code> will result in a runtime cast error.
     * @param asType  The expected type. If the actual type is not a subtype of the expected type, a failure will occur.
     * @param method  Name of the method to call.
     * @param args    Arguments to call the method with.
     * @return        The result of the method call.
     */
    public <E> E call(Class<E> asType, String method, Object... args) {
        // On a cast failure, the result that call just added is turned into ERR. If call itself
        // failed, passing is already false and null is returned without casting.
        Object result = call(method, args);
        if (passing) {
            try {
                return asType.cast(result);
            }
            catch (ClassCastException ex) {
                passing = false;
                // The last result is the one call added, since nothing is recorded between the two
                // steps.
                if (stage != Lifecycle.INIT) {
                    Result r = results.get(results.size()-1);
                    r.status = Result.Status.ERR;
                    r.details = "exception";
                    r.exception = ex;
                }
                return null;
            }
        }
        return null;
    }
    
    /**
     * Emits a logging message to be sent out as a result.
     * @param message A String that will be the message.
     */
    public void log(String message) {
        // Logging during setup is refused. In TEST, logs are recorded only while passing or
        // stepwise, so in sequence mode they stop after a failure.
        if (stage == Lifecycle.SETUP) throw new IllegalStateException("don't log inside setup");
        if (stage != Lifecycle.INIT && (passing || stepwise)) {
            Result log = new Result();
            log.status = Result.Status.LOG;
            log.expect = "LOG";
            log.details = message;
            results.add(log);
        }
    }
    /**
     * Emits a logging message or statement to be sent out as a result.
     * This method will use the toString() of the subject.
     */
    public void log() {
        if (stage == Lifecycle.SETUP) throw new IllegalStateException("don't log inside setup");
        if (stage != Lifecycle.INIT && (passing || stepwise)) {
            Result log = new Result();
            log.status = Result.Status.LOG;
            log.expect = "LOG";
            // toString may span several lines; doTest indents the extra ones.
            log.details = subject.toString();
            results.add(log);
        }
    }

}
