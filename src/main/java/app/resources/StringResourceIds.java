/*
 * Holds two integer constants, each assigned once in a static initializer when the class loads.
 */
package app.resources;

public final class StringResourceIds {
    public static final int resourceId;

    static {
        resourceId = 2131821568;
    }

    public static final int resId;

    static {
        resId = 2131820820;
    }
}
