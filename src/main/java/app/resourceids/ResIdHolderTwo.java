package app.resourceids;

// Final non-inherited class, and a number of final fields.
public final class ResIdHolderTwo {
    /**
     * Two resource identifiers; the second is one above the first.
     */
    public static final int firstResId;
    public static final int secondResId;

    static {
        // Both values are set once when the class initializes.
        firstResId = 2131034155;
        secondResId = 2131034156;
    }
}
