/*
 * Static date helpers built on SimpleDateFormat with the default locale. Parsing returns null
 * instead of throwing, and formatting fails into an empty string. Day counts truncate both dates
 * to local midnight before subtracting, so the time of day never affects them.
 */
package pt.android.fcporto.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import pt.fenvenor.utils.TPDateUtils;

/**
 * Date parsing and formatting with SimpleDateFormat patterns, in the device time zone unless given.
 */
public class DateUtils {

    /**
     * @return the parsed date, or null when the text is empty or does not match the pattern
     */
    public static Date stringToDate(String date, String pattern) {
        // Parsing here is lenient, so out-of-range fields roll over; month 13 of a year, for
        // example, parses as January of the next year.
        return stringToDate(date, pattern, TimeZone.getDefault(), true);
    }

    public static Date stringToDate(String date, String pattern, TimeZone timeZone, boolean lenient) {
        if (TextUtils.isEmpty(date)) return null;

        // A new formatter is made on every call, so no formatter state is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(timeZone);
        format.setLenient(lenient);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static Calendar dateToCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Re-formats a date text from inputPattern to outputPattern; "" when it does not parse.
     */
    public static String formatDateFromString(String inputPattern, String outputPattern, String date) {
        // Delegates to TPDateUtils, which parses in the default time zone with the formatter's
        // default leniency.
        return TPDateUtils.formatDateFromString(inputPattern, outputPattern, date);
    }

    /**
     * @return the number of whole days from today to the game's day (negative once past), or ""
     * when the date does not parse
     */
    public static String getGameDate(String date, String pattern) {
        Date gameDate = stringToDate(date, pattern);
        if (gameDate == null) return "";

        Calendar today = startOfDay(new Date());
        Calendar gameDay = startOfDay(gameDate);
        // Dividing by a double and rounding absorbs clock changes. A 23-hour or 25-hour day gives
        // about 0.96 or 1.04, and both round to 1. Example: today at midnight and a game two
        // midnights later differ by 172,800,000 ms, which gives "2".
        long days = Math.round((gameDay.getTimeInMillis() - today.getTimeInMillis())
                / (double) TimeUnit.DAYS.toMillis(1));
        return String.valueOf(days);
    }

    /**
     * Relative time since the date, e.g. "5 minutes ago" or "2 days ago", in the device language.
     */
    public static String getTimePassed(Context context, Date date) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(),
                System.currentTimeMillis(), android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Elapsed time since the date as "HH:mm:ss" (hours may pass 24), or null without a date.
     */
    public static String getExactTimePassed(Date date) {
        if (date == null) return null;

        // A date in the future is clamped to zero elapsed, which gives "00:00:00".
        long elapsed = Math.max(0, System.currentTimeMillis() - date.getTime());
        // Hours are not taken modulo 24. For example, 90,061,000 ms is 25 h 1 min 1 s, which gives
        // "25:01:01".
        long hours = TimeUnit.MILLISECONDS.toHours(elapsed);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(elapsed) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(elapsed) % 60;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = dateToCalendar(date);
        // The calendar is cleared to midnight in the default time zone, the zone used by
        // getGameDate.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
