package app.resourceids;

// Final non-inherited class, and a number of final fields.
public final class ResIdHolderThree {
    /**
     * Holds a single resource identifier assigned once in the static block.
     */
    public static final int resId;

    static {
        // Assigned at class initialization and never changed afterwards.
        resId = 2131820820;
    }
}
