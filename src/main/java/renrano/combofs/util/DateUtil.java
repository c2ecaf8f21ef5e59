/*
 * Gives the Date a number of minutes after now; a null argument fails when it is unboxed.
 */
package renrano.combofs.util;

import java.util.Date;

public class DateUtil {

    /**
     * 当前时间之后若干分钟的时间
     */
    public static Date expiredMinutes(Long minutes) {
        return new Date(System.currentTimeMillis() + minutes * 60_000L);
    }
}
