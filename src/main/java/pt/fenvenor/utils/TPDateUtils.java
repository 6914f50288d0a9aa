/*
 * Parses and re-formats date text with SimpleDateFormat in the default locale and time zone,
 * returning null or "" instead of throwing on bad input.
 */
package pt.fenvenor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing and formatting with SimpleDateFormat patterns, in the device time zone.
 */
public class TPDateUtils {

    /**
     * Re-formats a date text from inputFormat to outputFormat; "" when it does not parse.
     */
    public static String formatDateFromString(String inputFormat, String outputFormat, String inputDate) {
        Date parsed = stringToDate(inputDate, inputFormat);
        return parsed == null ? "" : new SimpleDateFormat(outputFormat, Locale.getDefault()).format(parsed);
    }

    /**
     * @return the parsed date, or null when the text is missing or does not match the format
     */
    public static Date stringToDate(String date, String format) {
        if (date == null) return null;
        try {
            // DateFormat.parse(String) needs only a leading match. Text such as "2024-01-05 extra"
            // still parses against "yyyy-MM-dd", and the trailing part is ignored.
            return new SimpleDateFormat(format, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
