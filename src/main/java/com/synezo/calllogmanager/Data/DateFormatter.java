package com.synezo.calllogmanager.Data;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and number helpers for the traffic screens. The Traffic table keys each row by the start
 * of its local day in millis, as returned by getDate.
 */
public class DateFormatter {

    /**
     * Returns the start (00:00:00.000) of the local day holding millis, so every time of one day
     * gives the same key, and a key maps to itself.
     */
    public static long getDate(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static boolean isToday(long millis) {
        return getDate(millis) == getDate(System.currentTimeMillis());
    }

    public static String formatDate(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(millis));
    }

    /**
     * Rounds half-up to the given number of decimal places; round(1.55, 1) gives 1.6. The decimal
     * string form of the value is used, so binary representation errors do not round it down.
     */
    public static double round(double value, int places) {
        BigDecimal decimal = new BigDecimal(Double.toString(value));
        return decimal.setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
