// Stand-in for the host platform: message centre utilities.
package kd.bos.message.utils;

public class MessageUtils {

    /** A text that is not null and not blank. */
    public static boolean isNotEmpty(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
