package app.callback;

/**
 * Something that can be cancelled.
 */
public interface Cancellable {
    /**
     * Call to cancel.
     */
    void cancel();
}
