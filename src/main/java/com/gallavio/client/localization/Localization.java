/*
 * Contract for turning string keys into localized text, with variants that also take a source,
 * number, second key, service, media type, error code, tag or suffixes. It also formats long
 * timestamps as dates, month-year, weekday, time, and date ranges, several of them following the
 * operating system's date settings. Implementations decide the lookup; only the key prefix
 * constant is given here.
 */
package com.gallavio.client.localization;

import java.util.List;

public interface Localization {

    /**
     * Prefix constant shared by every implementation and caller for keys of error messages shown
     * to the user.
     */
    String USER_MESSAGE_FOR_ERROR_PREFIX = "user_message_for_error__";

    String getLanguage(String key);
    
    String getLanguageWithSource(String key, String source);

    List<String> getLanguageList(String key);

    String getLanguageWithNumber (String key, int number);

    String getLanguageWithNumber (String key, String secondKey, int number);

    String getLanguageWithService (String key, String service);

    String getLanguageWithMediaType(String key, String mediaType);

    String getLanguageWithErrorCode(String key, String errorCode);

    String getLanguageWithErrorCode(String errorCode);

    String getLanguageWithTag(String key, String tag);

    String getLanguageWithSuffixes(String key, String... suffixes);
    
    String getLanguageGenericErrorWithContext(String key);

    /**
     * Returns true is the localized string is available, false otherwise.
     * @param key the key to look for
     * @return true is the localized string is available, false otherwise.
     */
    boolean isKeyPresent(String key);

    /**
     * Deprecated; the getDateFormattedLikeOSSettings variants cover the same purpose.
     */
    @Deprecated
    String getDate(long timestamp);

    String getDateFormattedLikeOSSettings(long timestamp);

    String getDateFormattedLikeOSSettingsForLink(long timestamp);

    String getDateFormattedLikeOSSettingsForCover(long timestamp);

    String getMonthYear(long timestamp);

    String getWeekDay(long timestamp);

    String getTime(long timestamp);

    /**
     * The range variants take separate start and end timestamps and return one formatted string.
     */
    String getRangeDateFormattedLikeOSSettingsForLink(long startTimestamp, long endTimestamp);

    String getRangeDateFormattedLikeOSSettingsForCover(long startTimestamp, long endTimestamp);
}
