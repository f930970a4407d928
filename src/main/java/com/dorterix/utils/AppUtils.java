package com.dorterix.utils;

import android.util.Log;
import android.util.Patterns;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for form checks and for showing the server's dates. The server sends dates as
 * "yyyy-MM-dd" and date-times as "yyyy-MM-dd HH:mm:ss". No helper throws: null gives "", and a
 * value that does not parse is returned unchanged (getMonth and getDay give "").
 */
public class AppUtils {

    private static final String SERVER_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Patterns tried in order on a server date; a date-only pattern also reads the date part of a
     * date-time.
     */
    private static final String[] SERVER_PATTERNS = {SERVER_DATE_TIME_FORMAT, "yyyy-MM-dd HH:mm", SERVER_DATE_FORMAT};

    /**
     * True when the field holds nothing but whitespace.
     */
    public static boolean isEditTextEmpty(EditText editText) {
        if (editText == null || editText.getText() == null) {
            return true;
        }
        return editText.getText().toString().trim().length() == 0;
    }

    /**
     * Checks the trimmed text against Patterns.EMAIL_ADDRESS.
     */
    public static boolean isValidEmail(EditText editText) {
        if (isEditTextEmpty(editText)) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString().trim()).matches();
    }

    /**
     * Short month name of a server date, for example "2019-12-17" gives "Dec".
     */
    public static String getMonth(String date) {
        return formatServerDate(date, "MMM", "");
    }

    /**
     * Two-digit day of the month of a server date, for example "2019-12-17" gives "17".
     */
    public static String getDay(String date) {
        return formatServerDate(date, "dd", "");
    }

    /**
     * Banner date, for example "2019-12-17" gives "Dec 17, 2019".
     */
    public static String getDate(String date) {
        return formatServerDate(date, "MMM dd, yyyy", date);
    }

    /**
     * Event details date, for example "2019-12-17" gives "Dec 17, 2019".
     */
    public static String getEventDate(String date) {
        return formatServerDate(date, "MMM dd, yyyy", date);
    }

    /**
     * Month and year the user has been active since, for example "2019-12-17 10:30:00" gives
     * "Dec 2019".
     */
    public static String getEventActiveSince(String date) {
        return formatServerDate(date, "MMM yyyy", date);
    }

    /**
     * Re-formats value from inPattern to outPattern, for example ("2019-12-17", "yyyy-MM-dd",
     * "MMM dd, yyyy") gives "Dec 17, 2019".
     */
    public static String convertDateTime(String value, String inPattern, String outPattern) {
        return convert(value, inPattern, outPattern);
    }

    /**
     * Same as convertDateTime, for example ("02:30:15 PM", "hh:mm:ss a", "hh:mm a") gives
     * "02:30 PM".
     */
    public static String convertDate(String value, String inPattern, String outPattern) {
        return convert(value, inPattern, outPattern);
    }

    private static String convert(String value, String inPattern, String outPattern) {
        if (value == null) {
            return "";
        }
        try {
            SimpleDateFormat inFormat = new SimpleDateFormat(inPattern, Locale.ENGLISH);
            Date date = inFormat.parse(value.trim());
            if (date == null) {
                return value;
            }
            return new SimpleDateFormat(outPattern, Locale.ENGLISH).format(date);
        } catch (Exception e) {
            Log.e("convertDate}}", "convertDate}}" + value);
            return value;
        }
    }

    private static String formatServerDate(String value, String outPattern, String fallback) {
        if (value == null) {
            return "";
        }
        Date date = parseServerDate(value);
        if (date == null) {
            if (value.trim().length() > 0) {
                Log.e("formatServerDate}}", "formatServerDate}}" + value);
            }
            return fallback == null ? "" : fallback;
        }
        return new SimpleDateFormat(outPattern, Locale.ENGLISH).format(date);
    }

    private static Date parseServerDate(String value) {
        String text = value.trim();
        if (text.length() == 0) {
            return null;
        }
        for (String pattern : SERVER_PATTERNS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
                format.setLenient(false);
                Date date = format.parse(text);
                if (date != null) {
                    return date;
                }
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
