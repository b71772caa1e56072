/*
 * Groups integer constants used as attribute ids and state or kind values. Each array lists its
 * ids in ascending numeric order, and several arrays share entries.
 */
package app.resources;

/**
 * 属性样式表常量
 */
public final class StyleableAttrs {

    /**
     * Values are unique only within a group: KIND_DEFAULT equals STATE_DEFAULT, and KIND_ALTERNATE
     * equals STATE_FIRST, so a state and a kind cannot be told apart by value alone.
     */
    public static final int STATE_DEFAULT = 0;
    public static final int KIND_DEFAULT = 0;

    public static final int STATE_FIRST = 1;
    public static final int STATE_SECOND = 2;
    public static final int KIND_ALTERNATE = 1;

    /**
     * The first entry here is also the first entry of PADDING_ATTRS. Reordering any array shifts
     * the position of every later id.
     */
    public static final int[] ITEM_ATTRS = new int[]{
            16843173,
            16843551,
            16844359,
            2130903086,
            2130903614
    };

    public static final int[] BUTTON_ATTRS = new int[]{
            2130903492,
            2130903493,
            2130903494,
            2130903495,
            2130903496,
            2130903497,
            2130903498
    };

    public static final int[] CARD_ATTRS = new int[]{
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130903490,
            2130903499,
            2130903500,
            2130903501,
            2130904160
    };
    public static final int[] TEXT_ATTRS = new int[]{
            16842755,
            16842960,
            16842961
    };

    /**
     * Holds the first and third entries of TEXT_ATTRS, with the middle one dropped.
     */
    public static final int[] SHORT_TEXT_ATTRS = new int[]{
            16842755,
            16842961
    };
    public static final int[] LAYOUT_ATTRS = new int[]{
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };

    public static final int[] PADDING_ATTRS = new int[]{
            16843173,
            16844052
    };

    /**
     * Written in hex, unlike the decimal arrays above. The two ids sit next to each other
     * numerically, as do the two in pairedIdAttrsSecond.
     */
    public static final int[] pairedIdAttrs = {
            0x7f0300c1, 0x7f0300c2
    };

    public static final int[] singleIdAttr = {
            0x7f03015d
    };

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
