package com.gallavio.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Wraps a Calendar in the default zone. toTZ changes that zone in place and returns this for
 * chaining.
 */
public class DateUtil {

    private Calendar cal;


    public DateUtil() {
        this(new Date());
    }

    public DateUtil(Date date) {
        cal = Calendar.getInstance();
        cal.setTime(date);

    }

    public void setTime(Date date) {
        cal.setTime(date);
    }

    public Date getTime() {
        return cal.getTime();
    }

    public DateUtil toTZ(String timezoneId){
        // An unknown zone ID falls back to GMT rather than failing.
        cal.setTimeZone(TimeZone.getTimeZone(timezoneId));
        return this;
    }

    /**
     * Format a date/time in UTC following the format:
     * <dateexpression> ::= <year><month><day>T<hour><minute><second>Z
     * e.g. 19971201T191133Z
     *
     * @param calendar the Calendar to format
     * @return a String representing the date being formatted as:
     * <dateexpression> ::= <year><month><day>T<hour><minute><second>Z
     */
    public static String formatDateTimeUTC(Calendar calendar) {
        // Fields are read in the calendar's own zone, but 'Z' is appended anyway. Pass a GMT
        // calendar to get a true UTC string. The year is not zero-padded.
        StringBuilder sb = new StringBuilder();
        sb.append(calendar.get(Calendar.YEAR));

        // Calendar months are zero-based, so +1 gives 01 to 12. A December calendar yields "12".
        int v = calendar.get(Calendar.MONTH) + 1;
        sb.append(v < 10 ? "0" + v : "" + v);

        v = calendar.get(Calendar.DATE);
        sb.append(v < 10 ? "0" + v : "" + v);

        sb.append('T');

        v = calendar.get(Calendar.HOUR_OF_DAY);
        sb.append(v < 10 ? "0" + v : "" + v);

        v = calendar.get(Calendar.MINUTE);
        sb.append(v < 10 ? "0" + v : "" + v);

        v = calendar.get(Calendar.SECOND);
        sb.append(v < 10 ? "0" + v : "" + v);

        sb.append('Z');

        return sb.toString();
    }

    /**
     * Format a date/time in UTC following the format:
     * <dateexpression> ::= <year><month><day>T<hour><minute><second>Z
     * e.g. 19971201T191133Z
     *
     * @param date the Date to format
     * @return a String representing the date being formatted as:
     *         <dateexpression> ::= <year><month><day>T<hour><minute><second>Z
     */
    public static String formatDateTimeUTC(Date date) {
        // A GMT calendar makes the fields UTC before they are formatted.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(date);
        return formatDateTimeUTC(calendar);
    }

    /**
     * Same layout as formatDateTimeUTC but without the 'Z', with fields in the calendar's zone,
     * for example 19971201T191133.
     */
    public static String formatDateTimeFloating(Calendar calendar) {
        StringBuilder sb = new StringBuilder();
        sb.append(calendar.get(Calendar.YEAR));

        int v = calendar.get(Calendar.MONTH) + 1;
        sb.append(v < 10 ? "0" + v : "" + v);

        v = calendar.get(Calendar.DATE);
        sb.append(v < 10 ? "0" + v : "" + v);

        sb.append('T');

        v = calendar.get(Calendar.HOUR_OF_DAY);
        sb.append(v < 10 ? "0" + v : "" + v);

        v = calendar.get(Calendar.MINUTE);
        sb.append(v < 10 ? "0" + v : "" + v);

        v = calendar.get(Calendar.SECOND);
        sb.append(v < 10 ? "0" + v : "" + v);

        return sb.toString();
    }

    /**
     * Parses the ISO8601 string into a Calendar.
     * Only the part <dateexpression> ::= <year><month><day>T<hour><minute><second> is supported in the
     * current implementation.
     * Supports both the float and UTC time specifications
     *
     * @param datetime the string to parse
     * @return a Calendar initialized to the information contained in the input string
     */
    public static Calendar parseDateTime(String datetime) {
        // Null or empty input is rejected. Non-digit fields throw NumberFormatException from
        // parseDateField.
        if(datetime == null || datetime.length() == 0) {
            throw new IllegalArgumentException("Invalid date");
        }

        int index = 0;

        Calendar result = null;

        // Check if the date has either the float or the UTC format
        if(datetime.charAt(datetime.length() - 1) == 'Z') { // UTC time
            result = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

            // Get the year
            index = parseDateField(datetime, index, 4, '-', Calendar.YEAR, result);

            // Get the month
            index = parseDateField(datetime, index, 2, '-', Calendar.MONTH, result);

            // Get the day
            index = parseDateField(datetime, index, 2, '-', Calendar.DATE, result);

            // A date-only string leaves hour, minute and second at the current time.
            if(index < datetime.length()) {
                if(datetime.charAt(index) == 'T') {
                    // Get the hour
                    index = parseDateField(datetime, index + 1, 2, ':', Calendar.HOUR_OF_DAY, result);

                    // Get minutes
                    index = parseDateField(datetime, index, 2, ':', Calendar.MINUTE, result);

                    // Get seconds
                    index = parseDateField(datetime, index, 2, ':', Calendar.SECOND, result);
                }
            }
        } else { // Floating format
            result = Calendar.getInstance(TimeZone.getDefault());

            // Get the year
            index = parseDateField(datetime, index, 4, '-', Calendar.YEAR, result);

            // Get the month
            index = parseDateField(datetime, index, 2, '-', Calendar.MONTH, result);

            // Get the day
            index = parseDateField(datetime, index, 2, '-', Calendar.DATE, result);

            if(index < datetime.length()) {
                if(datetime.charAt(index) == 'T') {
                    // Get the hour
                    index = parseDateField(datetime, index + 1, 2, ':', Calendar.HOUR_OF_DAY, result);

                    // Get minutes
                    index = parseDateField(datetime, index, 2, ':', Calendar.MINUTE, result);

                    // Get seconds
                    index = parseDateField(datetime, index, 2, ':', Calendar.SECOND, result);
                }
            }
        }
        return result;
    }

    /**
     * Reads length digits starting at from, stores them in field and returns the index past the
     * field plus one optional separator. Values are not range-checked here.
     */
    private static int parseDateField(String text, int from, int length, char separator,
                                      int field, Calendar c) {
        int end = from + length;
        int value;

        // A string too short for the field is rejected before substring can throw.
        if(end > text.length()) {
            throw new IllegalArgumentException("Invalid date");
        }

        value = Integer.parseInt(text.substring(from, end));
        if(end < text.length() && text.charAt(end) == separator) {
            end += 1;
        }
        // The text holds months 1 to 12 but Calendar uses 0 to 11, so "12" is stored as 11.
        if(field == Calendar.MONTH) {
            value--;
            c.set(field, value);
        } else {
            c.set(field, value);
        }
        return end;
    }

    /**
     * Returns fractional days, negative when finish precedes start. A 36-hour span gives 1.5.
     */
    public static double getDaysBetweenTimeStamps(long startTimeStamp, long finishTimeStamp) {
        long diff = finishTimeStamp - startTimeStamp;
        return ((double) diff) / (24 * 60 * 60 * 1000);
    }

    /**
     * Input must be yyyyMMdd'T'HHmmss with no trailing 'Z', otherwise Joda throws
     * IllegalArgumentException. Output uses the default locale's long date style.
     */
    public static String getLongFormatDate(String date) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMdd'T'HHmmss");
        DateTime dateTime = formatter.parseDateTime(date);
        DateTimeFormatter longDateTimeFormatter = DateTimeFormat.longDate();
        return longDateTimeFormatter.print(dateTime);
    }


    /**
     * Gets the day difference between the date and the fromMillis.
     *
     * If date is before the value of fromMillis, it returns 0
     */
    public static long getTimeDifferenceInDays(String date, long fromMillis) {
        // A null date counts as no difference.
        if (date == null) {
            return Long.valueOf(0);
        }
        Calendar dateCalendar = DateUtil.parseDateTime(date);
        long dateTimeMillis = dateCalendar.getTimeInMillis();
        // negative differences are clamped to 0
        long diffInMillis = (dateTimeMillis - fromMillis < 0 ? 0 : dateTimeMillis - fromMillis);
        // toDays truncates, so 47 hours gives 1.
        return TimeUnit.MILLISECONDS.toDays(diffInMillis);
    }

    /**
     * Returns the lowercase English name of the given zero-based month, or null if out of range.
     */
    public static String getMonth(int monthOfTheItem) {
        String month = null;

        switch (monthOfTheItem) {
            case 0:
                month = "january";
                break;
            case 1:
                month = "february";
                break;
            case 2:
                month = "march";
                break;
            case 3:
                month = "april";
                break;
            case 4:
                month = "may";
                break;
            case 5:
                month = "june";
                break;
            case 6:
                month = "july";
                break;
            case 7:
                month = "august";
                break;
            case 8:
                month = "september";
                break;
            case 9:
                month = "october";
                break;
            case 10:
                month = "november";
                break;
            case 11:
                month = "december";
                break;
        }

        return month;

    }
}
