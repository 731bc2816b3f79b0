/*
 * Static date helpers that compare dates by calendar day or month, ignoring the time of day, and
 * decide whether a payment date must roll forward past a daily cutoff read in New York time. The
 * day, month and age checks return false for null input instead of throwing. The two
 * SimpleDateFormat fields are shared statics used for month-year labels and for MM/dd/yyyy
 * parsing.
 */
package com.obrito.plugin;

import com.obrito.plugin.utility.SypiLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateHelper {
    public static SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
    public static SimpleDateFormat slashDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    /**
     * Returns true when today, read from the New York clock, is already a later calendar day than
     * testDate; otherwise returns true only once the current New York time of day is past the
     * fixed HH:mm cutoff.
     */
    public static boolean isPastCutoff(Calendar testDate) {
        Calendar now = Calendar.getInstance();
        now.setTime(toEasternTime(Calendar.getInstance()));
        String timeString = now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
        // Both times are parsed from HH:mm text alone, so only the time of day takes part in the
        // comparison.
        Date currentTime = ViewAccessibility.parseDateWithLocale(timeString, "HH:mm", Locale.US);
        Date cutoffTime = ViewAccessibility.parseDateWithLocale("11:58", "HH:mm", Locale.US);

        if (isAfter(now.getTime(), testDate.getTime())) {
            return true;
        }

        return currentTime.after(cutoffTime);
    }

    /**
     * Compares year first, then day of year: the last day of one year is before day 1 of the next
     * year, even though its day number is larger.
     */
    public static boolean isBefore(Date dateA, Date dateB) {
        if (dateA != null && dateB != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(dateA);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(dateB);
            if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) {
                return cal1.get(Calendar.DAY_OF_YEAR) < cal2.get(Calendar.DAY_OF_YEAR);
            } else {
                return cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR);
            }
        } else {
            return false;
        }
    }

    public static boolean isAfter(Date dateA, Date dateB) {
        if (dateA != null && dateB != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(dateA);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(dateB);
            if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) {
                return cal1.get(Calendar.DAY_OF_YEAR) > cal2.get(Calendar.DAY_OF_YEAR);
            } else {
                return cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR);
            }
        } else {
            return false;
        }
    }

    public static boolean isSameDay(Date dateA, Date dateB) {
        if (dateA != null && dateB != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(dateA);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(dateB);
            boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
            return sameDay && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        } else {
            return false;
        }
    }

    public static boolean isSameMonth(Date dateA, Date dateB) {
        if (dateA != null && dateB != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(dateA);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(dateB);
            boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
            return sameDay && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        } else {
            return false;
        }
    }

    /**
     * A birth date exactly 18 years before today counts, because the check uses <=; any earlier
     * year counts as well.
     */
    public static boolean isOlderThan18(Date date) {
        if (date == null) {
            return false;
        }

        // Selected date
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(date);

        // Get eighteen years agos date
        Calendar eighteenYearsAgoDate = Calendar.getInstance();
        eighteenYearsAgoDate.add(Calendar.YEAR, -18);

        // Compare years and day of year between the dates
        if (selectedDate.get(Calendar.YEAR) == eighteenYearsAgoDate.get(Calendar.YEAR)) {
            return selectedDate.get(Calendar.DAY_OF_YEAR) <= eighteenYearsAgoDate.get(Calendar.DAY_OF_YEAR);
        } else {
            return selectedDate.get(Calendar.YEAR) < eighteenYearsAgoDate.get(Calendar.YEAR);
        }
    }

    /**
     * Shifts by index months (negative goes back) and formats the result as the full month name
     * and a four-digit year.
     */
    public static String formatMonthOffset(Date date, int index) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        calendar.add(Calendar.MONTH, index);
        return monthYearFormat.format(calendar.getTime());
    }

    /**
     * Changes the Calendar passed in and returns that same object.
     */
    public static Calendar rollToNextDayIfLate(Calendar day) {
        if (isPastCutoff(day)) {
            day.add(Calendar.DATE, 1);
        }
        return day;
    }

    public static boolean isSameDateString(String other, Date today) {
        Date parsed = null;
        try {
            parsed = slashDateFormat.parse(other);
        } catch (ParseException e) {
            // On a parse failure parsed stays null, so the result is false.
            SypiLog.d("", "Error: Failed to parse String date");
        }
        return isSameDay(parsed, today);
    }

    /**
     * Formats the instant as New York wall-clock text and parses it back, so the result is built
     * from New York clock fields rather than being the same instant.
     */
    public static Date toEasternTime(Calendar today) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        String dateString = formatter.format(today.getTime());
        return ViewAccessibility.parseDateWithLocale(dateString, "yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    /**
     * Counts whole calendar months from date1 to date2: January of one year to March of the next
     * gives 12 + 2 = 14, and an earlier date2 gives 0.
     */
    public static int monthsBetween(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return 0;
        }

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        cal1.set(Calendar.DAY_OF_MONTH, 1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        cal2.set(Calendar.DAY_OF_MONTH, 1);
        int diff = (cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR)) * 12 +
                cal2.get(Calendar.MONTH) - cal1.get(Calendar.MONTH);
        if (diff < 0) {
            diff = 0;
        }
        return diff;
    }
}
