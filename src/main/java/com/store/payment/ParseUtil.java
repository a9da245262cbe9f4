/*
 * Lenient text converters that never throw. Each trims its input and returns a fallback (-1 for
 * numbers, null for URL and Date) when the text is null, blank or malformed. parseDate reads each
 * of its fields through parseInt.
 */
package com.store.payment;

import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

final class ParseUtil {

    /**
     * Every failure ends as -1, so a real -1 in the text can't be told apart from bad input; " 2.5
     * " gives 2.5.
     */
    static double parseDouble(String text) {
        double value = -1;
        if (text != null) {
            String trimmedText = text.trim();
            if (trimmedText.length() > 0) {
                try {
                    value = Double.parseDouble(trimmedText);
                } catch (Exception e) {
                }
            }
        }
        return value;
    }

    /**
     * Follows the same fallback rule as parseDouble: " 42 " gives 42, while "4x" or a value beyond
     * the int range gives -1.
     */
    static int parseInt(String text) {
        int value = -1;
        if (text != null) {
            String trimmedText = text.trim();
            if (trimmedText.length() > 0) {
                try {
                    value = Integer.parseInt(trimmedText);
                } catch (Exception e) {
                }
            }
        }
        return value;
    }

    static URL parseUrl(String text) {
        URL url = null;
        if (text != null) {
            String trimmedText = text.trim();
            if (trimmedText.length() > 0) {
                try {
                    url = new URL(trimmedText);
                } catch (Exception ue) {
                }
            }
        }
        return url;
    }

    // expects "year;month;day;hour;minute;second" with a 1-based month
    static Date parseDate(String text) {
        Date date = null;
        if (text != null) {
            String trimmedText = text.trim();
            if (trimmedText.length() > 0) {
                try {
                    // With fewer than six fields, nextToken throws and the catch returns null, so
                    // three fields alone yield null. A field that isn't a number becomes -1
                    // instead of failing.
                    StringTokenizer tokens = new StringTokenizer(trimmedText, ";");
                    int year = parseInt(tokens.nextToken());
                    int month = parseInt(tokens.nextToken()) - 1;
                    int day = parseInt(tokens.nextToken());
                    int hour = parseInt(tokens.nextToken());
                    int minute = parseInt(tokens.nextToken());
                    int second = parseInt(tokens.nextToken());
                    
                    // getInstance starts from the current time and set leaves milliseconds
                    // untouched, so the result keeps the current millisecond.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, day, hour, minute, second);
                    date = calendar.getTime();
                } catch (Exception e) {
                }
            }
        }
        return date;
    }

}
