/*
 * Declares a static reporting hook taking a light-sensor listener and lux value.
 */
package app.shake;

public final class ShakeUtils {

	public static void reportShake(ShakeDetector.ShakeListener listener, float lux) {
	}
}
