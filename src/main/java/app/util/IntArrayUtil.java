/*
 * Checks whether an int array is non-empty and holds one value throughout; a null or empty array
 * gives false, so {} is neither all zero nor all minus one, while {-1,-1} is all minus one.
 */
package app.util;

public class IntArrayUtil {
    public static boolean isAllMinusOne(int[] arr) {return allEqualTo(arr, -1);}

    public static boolean isAllZero(int[] arr) {return allEqualTo(arr, 0);}

    private static boolean allEqualTo(int[] arr, int target) {
        boolean isNotEmpty = (arr != null && arr.length > 0);
        if (isNotEmpty) {
            for (int i : arr) {
                if (i != target) return false;
            }
        }
        return isNotEmpty;
    }
}
