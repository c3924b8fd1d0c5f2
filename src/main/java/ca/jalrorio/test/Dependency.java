/*
 * Describes a test outcome that later tests can build on: whether it failed, a label, and a seed
 * subject; and() fails when either part fails.
 */
package ca.jalrorio.test;

public interface Dependency<T> {
    public boolean failed();
    public String description();
    public T seed();
    public default Dependency<T> and(Dependency<T> depB) {
        final Dependency<T> source = this;
        return new Dependency<>() {
            @Override
            public boolean failed() {return source.failed() || depB.failed();}

            @Override
            public String description() {return source.description() + " and " + depB.description();}

            // Only the first dependency supplies the subject; depB adds only to the failure check
            // and the description.
            @Override
            public T seed() {return source.seed();}
        };
    }
}
