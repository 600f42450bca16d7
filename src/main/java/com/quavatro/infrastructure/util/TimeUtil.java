package com.quavatro.infrastructure.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class TimeUtil {

    /**
     * Message time from seconds since the epoch: "HH:mm" for today, else "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(long seconds) {
        Date date = new Date(seconds * 1000);
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        boolean today = then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(today ? "HH:mm" : "yyyy-MM-dd HH:mm").format(date);
    }

    /**
     * A length in milliseconds as mm:ss, e.g. 215000 gives "03:35".
     */
    public static String formatTimestamp(long millis) {
        long totalSeconds = millis / 1000;
        return String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    public static String format(Date date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).format(date);
    }
}
