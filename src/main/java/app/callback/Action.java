package app.callback;

/**
 * Represents an operation with no input and no output. Unlike many other functional
 * interfaces, {@code Action} is expected to operate via side effects.
 *
 * this is a functional interface whose functional method is {@link #run()}.
 *
 */
public interface Action {

    /**
     * Runs this operation.
     */
    void run();
}
