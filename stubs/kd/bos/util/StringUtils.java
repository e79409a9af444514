// Stand-in for the host platform: text utilities.
package kd.bos.util;

public class StringUtils {

    /** Null or "" (blanks are text). */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
