// Stand-in for the host platform: date formats in the user's time zone (this stand-in keeps one
// zone, the system's).
package kd.bos.service;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class KDDateFormatUtils {

    public static DateFormat getUserZoneDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getDefault());
        return format;
    }
}
