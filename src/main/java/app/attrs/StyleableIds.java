package app.attrs;

/**
 * Attribute id arrays used for styleable lookups.
 */
public final class StyleableIds {
    public static final int[] pairedIdAttrs = {
            0x7f0300c1, 0x7f0300c2
    };

    public static final int[] singleIdAttr = {
            0x7f03015d
    };

    /**
     * Attributes are read by their position in the array, so changing the order changes what each
     * index means.
     */
    public static final int[] multiStateAttrs = {
            0x1010095,
            0x1010098,
            0x7f030385,
            0x7f030386,
            0x7f030387,
            0x7f030388
    };

    public static final int[] pairedIdAttrsSecond = {
            0x7f0303da, 0x7f0303db
    };
}
