package app.resources;

public final class IntResourceIds {
    public static final int resourceId;

    static {
        // Set in a static block, so it is not a compile-time constant and is not inlined into
        // callers.
        resourceId = 2130903326;
    }
}
