package app.resourceids;

// Final non-inherited class, and a number of final fields.
public final class ResIdHolderOne {
    /**
     * Holds a single resource identifier; the value is assigned once in the static block.
     */
    public static final int resId;

    static {
        // Assigned at class initialization, so every reader sees this fixed value.
        resId = 2130903181;
    }
}
