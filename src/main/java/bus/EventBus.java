/*
 * register finds an object's @Subscribe methods once by reflection and stores them in the
 * subscribers map, which is guarded by this instance's lock. post hands the event to deliver,
 * directly on the main thread or through a main-looper Handler from other threads. deliver walks a
 * snapshot of the map and invokes each stored method whose parameter type accepts the event.
 */
package bus;

import android.os.Handler;
import android.os.Looper;

import annotation.Subscribe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's one event bus. Objects register themselves; every method annotated with
 * {@link Subscribe} (of the object's class or a superclass, whatever its access) receives the
 * posted events its single parameter accepts, on the main thread.
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    /**
     * LinkedHashMap keeps registration order, so earlier registrants get each event first.
     */
    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return subscribers.containsKey(subscriber);
    }

    public synchronized void register(Object subscriber) {
        // A second register of the same object changes nothing; its method list is not rebuilt.
        if (subscribers.containsKey(subscriber)) {
            return;
        }
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Methods with zero or several parameters are skipped without error.
                if (m.isAnnotationPresent(Subscribe.class) && m.getParameterTypes().length == 1) {
                    // Needed so private and package-private subscriber methods can be invoked.
                    m.setAccessible(true);
                    methods.add(m);
                }
            }
        }
        subscribers.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * From a background thread this returns before delivery; on the main thread delivery finishes
     * before it returns.
     */
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(Object event) {
        List<Map.Entry<Object, List<Method>>> targets;
        // The copy lets subscribers register or unregister during delivery without breaking the
        // iteration, and the lock is not held while they run.
        synchronized (this) {
            targets = new ArrayList<>(subscribers.entrySet());
        }
        for (Map.Entry<Object, List<Method>> target : targets) {
            for (Method m : target.getValue()) {
                // A subscriber unregistered by an earlier receiver of this event gets no more calls.
                if (!m.getParameterTypes()[0].isInstance(event) || !isRegistered(target.getKey())) {
                    continue;
                }
                try {
                    m.invoke(target.getKey(), event);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    // The subscriber's own exception is rethrown with its type, and the remaining
                    // receivers of this event are not called.
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                    if (cause instanceof Error) throw (Error) cause;
                    throw new IllegalStateException(cause);
                }
            }
        }
    }
}
