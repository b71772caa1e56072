package f5;

import e5.r_2;

import app.callback.h_2;

import io.reactivex.exceptions.Exceptions;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class a_2 {
    private static volatile h_2<Callable<r_2>, r_2> a;
    private static volatile h_2<r_2, r_2> b;

    static <T, R> R a(h_2<T, R> f, T t) {
        try {
            return f.apply(t);
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
    }

    static r_2 b(h_2<Callable<r_2>, r_2> f, Callable<r_2> s) {
        r_2 scheduleResult = a(f, s);
        return Objects.requireNonNull(scheduleResult, "Scheduler Callable returned null");
    }

    /**
     * Used when no hook is set. A null scheduler becomes a NullPointerException, and checked
     * exceptions are rethrown unchecked through Exceptions.propagate.
     */
    static r_2 c(Callable<r_2> scheduler) {
        try {
            r_2 result = scheduler.call();
            if (result == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return result;
        } catch (Throwable ex) {
            throw Exceptions.propagate(ex);
        }
    }

    public static r_2 d(Callable<r_2> wrappedScheduler) {
        Objects.requireNonNull(wrappedScheduler, "scheduler == null");
        // The volatile hook is read once so the null check and the call use the same handler.
        h_2<Callable<r_2>, r_2> handler = a;
        if (handler == null) {
            return c(wrappedScheduler);
        }
        return b(handler, wrappedScheduler);
    }

    /**
     * Without a hook, the scheduler is returned unchanged.
     */
    public static r_2 e(r_2 actualScheduler) {
        Objects.requireNonNull(actualScheduler, "scheduler == null");
        h_2<r_2, r_2> handler = b;
        if (handler == null) {
            return actualScheduler;
        }
        return a(handler, actualScheduler);
    }
}
