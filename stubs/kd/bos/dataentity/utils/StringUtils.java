// Stand-in for the host platform: text utilities of the data entities.
package kd.bos.dataentity.utils;

public class StringUtils {

    /** Not null and not only blanks. */
    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
