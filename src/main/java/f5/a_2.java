package f5;

import io.reactivex.Scheduler;

import io.reactivex.functions.Function;

import io.reactivex.exceptions.Exceptions;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class a_2 {
    private static volatile Function<Callable<Scheduler>, Scheduler> a;
    private static volatile Function<Scheduler, Scheduler> b;

    static <T, R> R a(Function<T, R> f, T t) {
        try {
            return f.apply(t);
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
    }

    static Scheduler b(Function<Callable<Scheduler>, Scheduler> f, Callable<Scheduler> s) {
        Scheduler scheduleResult = a(f, s);
        return Objects.requireNonNull(scheduleResult, "Scheduler Callable returned null");
    }

    /**
     * Used when no hook is set. A null scheduler becomes a NullPointerException, and checked
     * exceptions are rethrown unchecked through Exceptions.propagate.
     */
    static Scheduler c(Callable<Scheduler> scheduler) {
        try {
            Scheduler result = scheduler.call();
            if (result == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return result;
        } catch (Throwable ex) {
            throw Exceptions.propagate(ex);
        }
    }

    public static Scheduler d(Callable<Scheduler> wrappedScheduler) {
        Objects.requireNonNull(wrappedScheduler, "scheduler == null");
        // The volatile hook is read once so the null check and the call use the same handler.
        Function<Callable<Scheduler>, Scheduler> handler = a;
        if (handler == null) {
            return c(wrappedScheduler);
        }
        return b(handler, wrappedScheduler);
    }

    /**
     * Without a hook, the scheduler is returned unchanged.
     */
    public static Scheduler e(Scheduler actualScheduler) {
        Objects.requireNonNull(actualScheduler, "scheduler == null");
        Function<Scheduler, Scheduler> handler = b;
        if (handler == null) {
            return actualScheduler;
        }
        return a(handler, actualScheduler);
    }
}
