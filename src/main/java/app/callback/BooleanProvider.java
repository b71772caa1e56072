package app.callback;

/**
 * Represents a boolean provider interface.
 */
public interface BooleanProvider {
    /**
     * Returns the current value; each call may give a different result.
     */
    boolean getAsBoolean();
}
