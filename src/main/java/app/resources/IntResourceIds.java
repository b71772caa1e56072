/*
 * Holds integer resource identifiers as constants, each assigned once in a static initializer when
 * the class loads.
 */
package app.resources;

public final class IntResourceIds {
    public static final int resourceId;

    static {
        resourceId = 2130903326;
    }

    public static final int resId;

    static {
        resId = 2130903181;
    }

    public static final int firstResId;
    public static final int secondResId;

    static {
        firstResId = 2131034155;
        secondResId = 2131034156;
    }
}
