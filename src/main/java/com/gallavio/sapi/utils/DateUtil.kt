package com.gallavio.sapi.utils

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class DateUtil {

    companion object {

        /**
         * Format date as a String in ISO 8601 format
         *
         *
         * The date-time pattern to used for this format is: yyyyMMddTHHmmssZ
         * The time is assumed to be in UTC.
         *
         * @param date the date in milliseconds
         * @return the formatted date-time in ISO 8601 format
         */
        fun formatDateTimeUTC(date: Long): String {
            // The value is taken as milliseconds since the epoch.
            return DateUtil.formatDateTimeUTC(Date(date))
        }

        /**
         * Format date as a String in ISO 8601 format
         *
         *
         * The date-time pattern to used for this format is: yyyyMMddTHHmmssZ
         * The time is assumed to be in UTC.
         *
         * @param dateTime the Date
         * @return the formatted date-time in ISO 8601 format
         */
        private fun formatDateTimeUTC(dateTime: Date): String {
            // A GMT calendar makes the fields read in UTC whatever the default zone is; the
            // trailing Z depends on this.
            val formater = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
            formater.time = dateTime
            return DateUtil.formatDateTimeUTC(formater)
        }

        /**
         * Format date as a String in ISO 8601 format using a Calendar object.
         *
         *
         * The date-time pattern to used for this format is: yyyyMMddTHHmmssZ
         * The time is assumed to be in UTC.
         *
         * @param datetime the Calendar
         * @return the formatted date-time in ISO 8601 format
         */
        private fun formatDateTimeUTC(datetime: Calendar): String {
            // Month, day and time fields are zero-padded to two digits. The year is not padded, so
            // years below 1000 give fewer digits.
            var s = "" + datetime.get(Calendar.YEAR)
            // Calendar.MONTH is zero-based, so January (0) is written as 01.
            val month = datetime.get(Calendar.MONTH) + 1
            s += (if (month < 10) '0' else "").toString() + "" + month
            val day = datetime.get(Calendar.DAY_OF_MONTH)
            s += (if (day < 10) '0' else "").toString() + "" + day + "T"
            val hour = datetime.get(Calendar.HOUR_OF_DAY)
            s += (if (hour < 10) '0' else "").toString() + "" + hour
            val minute = datetime.get(Calendar.MINUTE)
            s += (if (minute < 10) '0' else "").toString() + "" + minute
            val second = datetime.get(Calendar.SECOND)
            // This is the same two-digit padding as the fields above, written another way.
            s += if (second < 10) "0$second" else "" + second
            s += "Z"
            return s
        }
    }

}
