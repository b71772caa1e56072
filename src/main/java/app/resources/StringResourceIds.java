package app.resources;

public final class StringResourceIds {
    public static final int resourceId;

    static {
        // Set in a static block, so it is not a compile-time constant and is not inlined into
        // callers.
        resourceId = 2131821568;
    }
}
