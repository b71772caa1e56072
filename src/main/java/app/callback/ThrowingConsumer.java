package app.callback;

import com.zy.elecyc.common.api.ElecycException;

import java.lang.reflect.InvocationTargetException;

/**
 * Represents an operation that accepts a single input argument and returns no result. Unlike other
 * consumers, implementations may throw checked exceptions when failed.
 *
 * @param <T> the type of input to the operation
 */
public interface ThrowingConsumer<T> extends io.reactivex.functions.Consumer<T> {

    /**
     * Performs this operation on the given argument.
     *
     * @param t the input argument
     */
    void accept(T t) throws ElecycException, IllegalAccessException, InvocationTargetException;
}
