package app.callback;

/**
 * Represents a function that accepts two arguments and produces a result. This is a functional
 * interface whose functional method is {@link #apply(Object, Object)}.
 *
 * @param <T> the type of the {@code t} input to the function
 * @param <U> the type of the {@code u} input to the function
 * @param <R> the type of the result of the function
 */
public interface TwoArgFunction<T, U, R> {
    /**
     * Applies this function to the given arguments.
     *
     * @param t the first function argument
     * @param u the second function argument
     * @return the function result
     */
    R apply(T t, U u);
}
