package app.callback;

/**
 * Represents a predicate (boolean-valued function) of two arguments. This is a functional
 * interface whose functional method is {@link #test(Object, Object)}.
 *
 * @param <T1> the type of the first argument to the predicate
 * @param <T2> the type of the second argument the predicate
 */
public interface TwoArgPredicate<T1, T2> {
    /**
     * Applies this predicate to the given arguments.
     *
     * @param t1 the first function argument
     * @param t2 the second function argument
     * @return the predicate result
     */
    boolean test(T1 t1, T2 t2);
}
