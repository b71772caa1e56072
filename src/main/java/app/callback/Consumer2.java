package app.callback;

/**
 * Represents an operation that accepts two input arguments and returns no
 * result.
 *
 * @param <T1> the type of the first argument
 * @param <T2> the type of the second argument
 */
public interface Consumer2<T1, T2> {

    /**
     * Performs this operation on the given two arguments.
     *
     * @param first  the first argument
     * @param second the second argument
     */
    void accept(T1 first, T2 second);
}
