/*
 * Holds three fixed integer resource identifiers for image slots.
 */
package app.resources;

public final class ImageResIds {
    public static final int PLACEHOLDER_IMAGE = 2131230957;
    public static final int ERROR_IMAGE = 2131231237;
    public static final int FALLBACK_IMAGE = 2131231377;
}
